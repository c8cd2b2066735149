/*
 * A text view that finds text wrapped in <gradient>…</gradient> markers, removes the markers and
 * draws each enclosed run with a vertical linear gradient. The colors come from the gradientColors
 * style attribute, or the gradient_colors array resource when it is absent. Every setText call is
 * intercepted; text without the opening marker, or set before colors exist, passes through
 * unchanged. processGradientText rewrites a SpannableStringBuilder in place and attaches a
 * GradientSpan per marked run, and each span paints its own stored text with the shared color
 * array.
 */
package com.zenvivik.vassistant.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenvivik.vassistant.R;

public class GradientTextView extends AppCompatTextView {
    
    /**
     * 渐变色文本标签
     */
    private static final String GRADIENT_START = "<gradient>";
    private static final String GRADIENT_END = "</gradient>";
    /**
     * Read by setText on every call; null while the superclass constructor runs, which makes
     * setText take the plain path until this constructor loads the colors.
     */
    private int[] mColors;
    
    public GradientTextView(Context context) {
        this(context, null);
    }
    
    public GradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        TypedArray attribute = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView);
        // The attribute holds a reference to a color array rather than a single color, so it is
        // read as a resource id and resolved in a second TypedArray.
        final int gradientColorsRes = attribute.getResourceId(R.styleable.GradientTextView_gradientColors, R.array.gradient_colors);
        TypedArray taGradientColors = context.getResources().obtainTypedArray(gradientColorsRes);
        
        mColors = new int[taGradientColors.length()];
        for (int i = 0; i < taGradientColors.length(); i++) {
            // Entries that cannot be read as a color fall back to white.
            mColors[i] = taGradientColors.getColor(i, Color.WHITE);
        }
        taGradientColors.recycle();
        attribute.recycle();
        
        // Reapplies the text that the superclass constructor already set while mColors was null,
        // so markers in XML text become gradient spans.
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text) && text.toString().contains(GRADIENT_START) && mColors != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            processGradientText(ssb, mColors);
            super.setText(ssb, BufferType.SPANNABLE);
        }
        else {
            super.setText(text, type);
        }
    }
    
    public void setGradientColors(int[] colors) {
        // Only stores the array; text already shown keeps its old spans until setText is called
        // again.
        mColors = colors;
    }
    
    /**
     * 处理文本标签，构建渐变色对象
     */
    private void processGradientText(SpannableStringBuilder style, int[] colors) {
        String source = style.toString();
        int index = 0;
        while (true) {
            int start = source.indexOf(GRADIENT_START, index);
            if (start == -1) break;
            // The search for the closing marker starts at the opening one, so an opening marker
            // with no close stops the loop and stays in the text as written.
            int end = source.indexOf(GRADIENT_END, start);
            if (end == -1) break;
            // Captured before the markers are removed, so it is exactly the text the span will
            // draw.
            String substring = source.substring(start + GRADIENT_START.length(), end);
            
            // The closing marker is removed first so that start, which lies before it, still
            // points at the opening marker for the next removal.
            style.replace(end, end + GRADIENT_END.length(), "");
            style.replace(start, start + GRADIENT_START.length(), "");
            source = style.toString();

            // Moves the search point back by both marker lengths; the result can be negative,
            // which indexOf treats as zero. Example: "a<gradient>bc</gradient>d" gives start 1,
            // end 13, index -8, and the text becomes "abcd".
            index = end - GRADIENT_START.length() - GRADIENT_END.length();
            // Skips empty runs such as "<gradient></gradient>"; otherwise the span covers the run,
            // e.g. 1 to 3 over "bc" in "abcd".
            if (start < start + substring.length()) {
                style.setSpan(new GradientSpan(substring, colors), start, start + substring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    /**
     * 渐变色字体
     */
    private static class GradientSpan extends ReplacementSpan {
        
        private final int[] colors;
        private final String text;
        
        public GradientSpan(String text, int[] colors) {
            this.colors = colors;
            this.text = text;
        }
        
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Measures the stored text rather than the range passed in, and leaves fm untouched so
            // line height comes from the surrounding text.
            return (int) paint.measureText(this.text, 0, this.text.length());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            int color = paint.getColor();
            // The gradient spans the line from top to bottom at this x, with colors spaced evenly
            // because positions are null.
            paint.setShader(new LinearGradient(
                    x, top, x, bottom,
                    colors, null,
                    Shader.TileMode.CLAMP
            ));
            canvas.drawText(this.text, 0, this.text.length(), x, y, paint);
            // The paint is shared with the rest of the text layout, so the shader is cleared and
            // the color restored after drawing.
            paint.setShader(null);
            paint.setColor(color);
        }
    }
}
