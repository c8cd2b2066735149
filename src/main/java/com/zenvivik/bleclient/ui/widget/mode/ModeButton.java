/*
 * Shows the current pad mode as a label with an arrow and opens a drop-down ModeMenu of
 * PadModeItem entries beneath itself. Opening and closing run the base class animation forward or
 * backward, and onAnimUpdate turns its progress into the arrow's rotation. Picking an entry calls
 * setMode, which notifies the Listener and relabels the button from the menu's list, then closes
 * the menu. The menu's dismiss listener also reverses the animation, so closing it by an outside
 * tap or the back key turns the arrow back too. setList must be called before setMode can find a
 * label.
 */
package com.zenvivik.bleclient.ui.widget.mode;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.zenvivik.bleclient.R;
import com.zenvivik.bleclient.bean.item.PadModeItem;
import com.zenvivik.bleclient.bean.mode.PadMode;
import com.zenvivik.ui.widget.anim.BaseAnimLinearLayout;
import com.zenvivik.ui.widget.anim.preset.CubicBezierPreset;

import java.util.List;

public class ModeButton extends BaseAnimLinearLayout {

    public interface Listener {
        void onModeChanged(@NonNull PadMode mode);
    }

    private final AppCompatTextView mTextView;
    private final AppCompatImageView mImageView;
    private final ModeMenu mModeMenu;

    private Listener mListener;

    public ModeButton(Context context) {
        this(context, null);
    }

    public ModeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFocusable(true);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackground(ContextCompat.getDrawable(context, R.drawable.blec_bg_mode_btn));
        mTextView = new AppCompatTextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                context.getResources().getDimensionPixelSize(R.dimen.blec_mode_btn_text));
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.blec_mode_btn_text));
        // Zero width with weight 1 lets the label take all the space the fixed-size arrow leaves,
        // so long text cannot push the arrow off the end.
        LinearLayoutCompat.LayoutParams llp = new LinearLayoutCompat.LayoutParams(
                0, LinearLayoutCompat.LayoutParams.WRAP_CONTENT, 1.0f
        );
        llp.leftMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.blec_mode_btn_tv_margin_start);
        addView(mTextView, llp);
        mImageView = new AppCompatImageView(context);
        mImageView.setImageResource(R.drawable.blec_ic_mode_btn_arrow);
        int side = context.getResources().getDimensionPixelSize(R.dimen.blec_mode_btn_iv_side);
        LinearLayoutCompat.LayoutParams rlp = new LinearLayoutCompat.LayoutParams(side, side);
        rlp.rightMargin = context.getResources()
                .getDimensionPixelSize(R.dimen.blec_mode_btn_iv_margin_end);
        addView(mImageView, rlp);
        mModeMenu = new ModeMenu(context);
        mModeMenu.setWidth(getResources().getDimensionPixelOffset(R.dimen.blec_mode_menu_width));
        // Runs on every dismissal, including ones started by dismissMenu, so anim(false) can be
        // called twice in a row.
        mModeMenu.setOnDismissListener(() -> anim(false));
        mModeMenu.setOnItemClickListener((item, position) -> {
            setMode(item.getMode());
            mModeMenu.dismiss();
        });
    }

    @Override
    protected TimeInterpolator interpolator() {
        return CubicBezierPreset.getBezierInterpolator(CubicBezierPreset.CurveType.EASE_IN_OUT);
    }

    @Override
    public void onAnimUpdate(float percent) {
        super.onAnimUpdate(percent);
        // Maps progress 0..1 to 0..180 degrees: at 0.5 the arrow is turned 90 degrees, and at 1 it
        // points the opposite way.
        mImageView.setRotation(percent * 180f);
    }

    @Override
    public long animDuration() {
        return 100;
    }

    public void setText(@StringRes int res) {
        mTextView.setText(res);
    }

    public void setText(@NonNull String text) {
        mTextView.setText(text);
    }

    public void toggle() {
        // The forward animation state stands for "menu is open", so toggle closes the menu when it
        // is set and opens it otherwise.
        if (isAnimForward()) {
            dismissMenu();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        anim(true);
        // Anchors the popup below this button, centred horizontally and pushed down by the menu
        // offset dimension.
        mModeMenu.showAsDropDown(
                this,
                0,
                getResources().getDimensionPixelOffset(R.dimen.blec_mode_menu_offset_y),
                Gravity.CENTER_HORIZONTAL
        );
    }

    public void dismissMenu() {
        anim(false);
        mModeMenu.dismiss();
    }

    public void setList(List<PadModeItem> list) {
        mModeMenu.setList(list);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * The listener is told first, even when no item has this mode; the label then takes the name
     * of the first item with the same mode and stays unchanged if none matches.
     */
    public void setMode(@NonNull PadMode mode) {
        if (mListener != null) {
            mListener.onModeChanged(mode);
        }
        for (PadModeItem item : mModeMenu.getList()) {
            if (item.getMode() == mode) {
                setText(item.getName());
                break;
            }
        }
    }
}
