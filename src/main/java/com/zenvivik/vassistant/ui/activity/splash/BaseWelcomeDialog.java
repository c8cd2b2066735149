/*
 * Base for a consent dialog that cannot be cancelled, whose body is an HTML string resource with
 * links. A subclass sets its layout and then calls initContent. That method turns each link into a
 * colored, non-underlined click span that opens one of two web pages, and wires the agree and
 * disagree buttons. Each button dismisses the dialog before telling the Listener.
 */
package com.zenvivik.vassistant.ui.activity.splash;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.method.LinkMovementMethodCompat;

import com.zenvivik.ui.web.WebActivity;
import com.zenvivik.vassistant.R;
import com.ixnoria.widget.VButton;

public abstract class BaseWelcomeDialog extends Dialog {

    private static final String KEY_USER_AGREEMENT = "user_agreement";
    private static final String KEY_PRIVACY_POLICY = "privacy_policy";

    /**
     * Pages opened for the two link keys; the HTML links carry only the keys, not these addresses.
     */
    private static final String URL_USER_AGREEMENT = "https://static.vendor.example/terms-of-service/v1/zh-cn/index.html";
    private static final String URL_PRIVACY_POLICY = "https://static.vendor.example/privacy-policy/v1/zh-cn/index.html";

    private Listener mListener;

    public BaseWelcomeDialog(@NonNull Context context) {
        super(context, com.zenvivik.ui.R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With touch-outside and back cancelling both off, the dialog closes only through the
        // agree and disagree buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Must run after the subclass has set a layout containing tv_content, btn_agree and
     * btn_disagree, since each lookup result is used without a null check.
     */
    protected void initContent(int contentHtml) {
        AppCompatTextView tvContent = findViewById(R.id.tv_content);
        // Without a movement method the click spans never receive taps; the transparent highlight
        // hides the press tint on the tapped link.
        tvContent.setMovementMethod(LinkMovementMethodCompat.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);

        Spanned html = Html.fromHtml(getContext().getString(contentHtml), Html.FROM_HTML_MODE_LEGACY);
        // Copied into a mutable SpannableString so the parsed URLSpans can be removed and
        // replaced.
        SpannableString spannable = new SpannableString(html);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            final int start = spannable.getSpanStart(span);
            final int end = spannable.getSpanEnd(span);

            // Each URLSpan is swapped for a click span over the same start and end. The lambda
            // keeps the original span to read its href: "user_agreement" opens the user agreement
            // page, "privacy_policy" opens the privacy policy, and any other href does nothing
            // when tapped.
            spannable.removeSpan(span);
            int color = ContextCompat.getColor(getContext(), R.color.splash_welcome_link);
            NoUnderlineClickableSpan clickableSpan = new NoUnderlineClickableSpan(color) {
                @Override
                public void onClick(@NonNull View widget) {
                    super.onClick(widget);
                    String url = span.getURL();
                    if (KEY_USER_AGREEMENT.equals(url)) {
                        WebActivity.start(widget.getContext(), widget.getContext().getString(R.string.splash_user_agreement), URL_USER_AGREEMENT);
                    } else if (KEY_PRIVACY_POLICY.equals(url)) {
                        WebActivity.start(widget.getContext(), widget.getContext().getString(R.string.splash_privacy_policy), URL_PRIVACY_POLICY);
                    }
                }
            };
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvContent.setText(spannable);

        VButton agreeButton = findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(v -> {
            // The dialog is dismissed first, then the listener is read into a local and called
            // only if set.
            dismiss();
            Listener listener = mListener;
            if (listener != null) {
                listener.onAgree();
            }
        });

        VButton disagreeButton = findViewById(R.id.btn_disagree);
        disagreeButton.setOnClickListener(v -> {
            dismiss();
            Listener listener = mListener;
            if (listener != null) {
                listener.onDisagree();
            }
        });
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void onAgree();

        void onDisagree();
    }
}
