/*
 * Draws one cell of a verification-code entry: a 56 dp square whose background drawable marks its
 * state, a centered TextView, and a thin cursor to the right of the text that can blink.
 * applyStyle builds these child views from a CodeViewStyle and must run before focus() or
 * showCursor(), which read the style without a null check; the other state methods skip views not
 * yet built. focus, showError, setText and clear each set text, background and cursor visibility
 * together. The single cursorAnimator is started or cancelled only through setCursorFlicker and is
 * cancelled again on detach.
 */
package com.bd.ad.game.union.login.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bd.ad.game.union.R;

public class CodeView extends RelativeLayout {

    private RelativeLayout container;
    private TextView textView;
    private View cursor;
    /**
     * One animator per view, created in the constructor and reused by every later start and
     * cancel.
     */
    private ValueAnimator cursorAnimator;

    private CodeViewStyle style;

    public CodeView(Context context) {
        this(context, null);
    }

    public CodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCursorAnimator();
    }

    /**
     * With a linear interpolator and reversing repeats, the fraction sweeps 0 to 1 over 600 ms and
     * back again, endlessly.
     */
    private void initCursorAnimator() {
        cursorAnimator = ValueAnimator.ofFloat(1, 0);
        cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cursorAnimator.setRepeatMode(ValueAnimator.REVERSE);
        cursorAnimator.setDuration(600);
        cursorAnimator.setInterpolator(new LinearInterpolator());
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: 150 ms into the first pass the fraction is 0.25, so the cursor is
                // transparent; at 450 ms it is 0.75, so it takes the cursor color.
                if (animation.getAnimatedFraction() < 0.5) {
                    cursor.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    cursor.setBackgroundColor(style.cursorColor);
                }
            }
        });
    }

    public void applyStyle(CodeViewStyle style) {
        // A null style is ignored and leaves any earlier views and style in place.
        if (style == null) {
            return;
        }

        // Drops views from an earlier call, so restyling replaces the cell rather than stacking a
        // second one.
        removeAllViews();

        this.style = style;

        container = new RelativeLayout(getContext());
        // LayoutParams here is RelativeLayout.LayoutParams; at density 3.0, 56 dp becomes 168 px.
        LayoutParams containerLayoutParams = new LayoutParams(dpToPx(56), dpToPx(56));
        container.setLayoutParams(containerLayoutParams);
        container.setBackgroundResource(R.drawable.lg_code_view_gray);
        addView(container);

        textView = new TextView(getContext());
        LayoutParams textViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        textViewLayoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textView.setTextColor(style.textColor);
        // TextView.setTextSize(float) takes scaled pixels, so the default 17 means 17 sp.
        textView.setTextSize(style.textSize);
        textView.setGravity(Gravity.CENTER);
        textView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // The cursor's RIGHT_OF rule below resolves against this id.
        textView.setId(R.id.lg_cv_text_id);
        textView.setInputType(style.inputType);
        container.addView(textView, textViewLayoutParams);

        cursor = new View(getContext());
        LayoutParams cursorLayoutParams = new LayoutParams(dpToPx(1.5f), ViewGroup.LayoutParams.FILL_PARENT);
        // Because the text is wrap-content and centered, the cursor sits right after the last
        // character.
        cursorLayoutParams.addRule(RIGHT_OF, R.id.lg_cv_text_id);
        cursorLayoutParams.bottomMargin = dpToPx(12);
        cursorLayoutParams.topMargin = dpToPx(12);
        cursor.setBackgroundColor(style.cursorColor);
        container.addView(cursor, cursorLayoutParams);

        // A freshly styled cell starts empty, gray and without a cursor.
        clear();
    }

    /**
     * Puts the cell in its input state: blue background, empty text, and the cursor only if the
     * style allows it.
     */
    public void focus() {
        if (style.cursorVisible) {
            if (cursor != null) {
                cursor.setVisibility(View.VISIBLE);
                setCursorFlicker(style.cursorFlicker);
            }
        }
        if (textView != null) {
            textView.setText("");
        }
        if (container != null) {
            container.setBackgroundResource(R.drawable.lg_code_view_blue);
        }
    }

    /**
     * Keeps the text and swaps in the error background, hiding the cursor.
     */
    public void showError() {
        if (container != null) {
            container.setBackgroundResource(R.drawable.lg_code_view_error);
        }
        if (cursor != null) {
            cursor.setVisibility(View.GONE);
            setCursorFlicker(false);
        }
    }

    /**
     * Changes only the cursor; text and background stay as they are.
     */
    public void showCursor() {
        if (style.cursorVisible) {
            if (cursor != null) {
                cursor.setVisibility(View.VISIBLE);
                setCursorFlicker(style.cursorFlicker);
            }
        }
    }

    public String getText() {
        if (textView != null) {
            return textView.getText().toString();
        } else {
            return "";
        }
    }

    /**
     * Shows a filled cell: the new text on a blue background, with the cursor hidden.
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        if (container != null) {
            container.setBackgroundResource(R.drawable.lg_code_view_blue);
        }
        if (cursor != null) {
            cursor.setVisibility(View.GONE);
            setCursorFlicker(false);
        }
    }

    public void reset(){
        clear();
    }

    public void clear() {
        if (textView != null) {
            textView.setText("");
        }
        if (container != null) {
            container.setBackgroundResource(R.drawable.lg_code_view_gray);
        }
        if (cursor != null) {
            cursor.setVisibility(View.GONE);
            setCursorFlicker(false);
        }
    }

    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 1.5 dp at
        // density 2.75 is 4.125 + 0.5 = 4.625, giving 4 px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cursor left showing blinks again once the cell is back on a window.
        if (cursor != null && cursor.getVisibility() == View.VISIBLE) {
            setCursorFlicker(style.cursorFlicker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling keeps the update listener from recoloring a cursor that is no longer on a
        // window.
        cursorAnimator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Cancel stops on the current frame, so the cursor keeps whichever color the last update set;
     * clear, showError and setText also hide it with GONE.
     */
    private void setCursorFlicker(boolean flicker) {
        if (flicker) {
            cursorAnimator.start();
        } else {
            cursorAnimator.cancel();
        }
    }

    /**
     * Settings read by applyStyle; each setter returns this so calls can be chained.
     */
    public static class CodeViewStyle {
        /**
         * By default the cursor is shown but does not blink unless setCursorFlicker(true) is
         * called.
         */
        private boolean cursorVisible = true, cursorFlicker;
        private int cursorColor;
        private int textSize;
        private int textColor;
        private int grayBackgroundColor;
        private int accentColor;
        private int errorColor;
        private int inputType;

        {
            cursorColor = Color.rgb(0x33, 0x77, 0xFF);
            textSize = 17;
            // Alpha 0 makes the default text fully transparent, so entered characters do not show
            // unless setTextColor is called.
            textColor = Color.argb(0, 0, 0, 0);
            grayBackgroundColor = Color.rgb(0xED, 0xED, 0xF0);
            accentColor = Color.rgb(0x33, 0x77, 0xFF);
            errorColor = Color.rgb(0xFF, 0x5B, 0x4C);
            // By default the input is a numeric keyboard with password masking.
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        }


        public CodeViewStyle setCursorVisible(boolean cursorVisible) {
            this.cursorVisible = cursorVisible;
            return this;
        }

        public CodeViewStyle setCursorFlicker(boolean cursorFlicker) {
            this.cursorFlicker = cursorFlicker;
            return this;
        }

        public CodeViewStyle setCursorColor(int color) {
            this.cursorColor = color;
            return this;
        }

        public CodeViewStyle setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public CodeViewStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public CodeViewStyle setGrayBackgroundColor(int grayBackgroundColor) {
            this.grayBackgroundColor = grayBackgroundColor;
            return this;
        }

        public CodeViewStyle setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public CodeViewStyle setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public CodeViewStyle setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }
    }
}
