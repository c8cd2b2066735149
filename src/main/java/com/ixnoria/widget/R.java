package com.ixnoria.widget;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {
        }

        public static int highLight = 0x7f04022e;
        public static int animated = 0x7f040036;
        public static int backgroundColor = 0x7f04004b;
        public static int maxProgress = 0x7f04031b;
        public static int progress = 0x7f04039b;
        public static int progressBaseColor = 0x7f04039e;
        public static int progressEndColor = 0x7f04039f;
        public static int progressStartColor = 0x7f0403a0;
    }

    public static final class color {
        public static int main_text = 0x7f060238;
        public static int progress_background = 0x7f060317;
        public static int progress_base = 0x7f060318;
        public static int progress_end = 0x7f060319;
        public static int progress_start = 0x7f06031a;

        private color() {
        }
    }

    public static final class dimen {
        public static int btn_padding_hor = 0x7f070078;
        public static int btn_text = 0x7f070079;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int btn_bg_dark = 0x7f0800ce;
        public static int btn_bg_light = 0x7f0800cf;

        private drawable() {
        }
    }

    public static final class font {
        public static int outfit_family = 0x7f090000;
        public static int outfit_medium = 0x7f090001;
        public static int outfit_semibold = 0x7f090002;

        private font() {
        }
    }

    public static final class style {
        private style() {
        }

        public static int VButton = 0x7f13030d;
        public static int VProgressBar = 0x7f130310;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] VButton = {attr.highLight};

        public static int VButton_highLight = 0;

        public static int[] VProgressBar = {attr.animated, attr.backgroundColor, attr.maxProgress, attr.progress, attr.progressBaseColor, attr.progressEndColor, attr.progressStartColor};
        public static int VProgressBar_animated = 0;
        public static int VProgressBar_backgroundColor = 1;
        public static int VProgressBar_maxProgress = 2;
        public static int VProgressBar_progress = 3;
        public static int VProgressBar_progressBaseColor = 4;
        public static int VProgressBar_progressEndColor = 5;
        public static int VProgressBar_progressStartColor = 6;
    }
}
