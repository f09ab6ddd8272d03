/*
 * The real text stays in the EditText, but the view draws it itself. onDraw lays config.codeLength
 * cells across the padded width and paints characters, underlines and a cursor from the text,
 * errorState, focus and cursorOn. The TextWatcher clears errorState and reports start and
 * completion to the two listeners. onSelectionChanged pins the selection to the end, so edits only
 * append or delete at the tail. A Runnable posted while attached flips cursorOn every 500 ms.
 */
package com.bd.ad.game.union.login.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Code input drawn as codeLength cells side by side, each with its character above an underline.
 * The cell waiting for the next character shows a blinking cursor and the focused underline colour;
 * after showErrorState every underline takes the error colour until the text changes.
 */
public class VerifyCodeEditText extends EditText {

    /**
     * Held by reference: later changes to this Config alter drawing at the next onDraw. The length
     * filter, input type and background only follow a new setConfig call.
     */
    private Config config = new Config();
    private OnTextFinishListener onTextFinishListener;
    private OnTextEditorStartListener onTextEditorStartListener;
    /**
     * Set by showErrorState and cleared by every text change in the watcher.
     */
    private boolean errorState;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Flips cursorOn and redraws, then reposts itself 500 ms later; it is only scheduled between
     * attach and detach.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            cursorOn = !cursorOn;
            invalidate();
            postDelayed(this, 500);
        }
    };
    private boolean cursorOn = true;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The native cursor, long press and selection are switched off because onDraw paints text
        // and cursor itself and the selection is pinned to the end.
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing into an empty field starts a new code.
                if (start == 0 && before == 0 && count > 0 && onTextEditorStartListener != null) {
                    onTextEditorStartListener.onTextEditorStart();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                errorState = false;
                // Runs on every change that leaves exactly codeLength characters. With the length
                // filter, it fires when the last cell is filled, and again if the last character
                // is deleted and retyped.
                if (s.length() == config.codeLength && onTextFinishListener != null) {
                    onTextFinishListener.onTextFinish(s.toString());
                }
                invalidate();
            }
        });
        // Field initializers run only after the super constructor returns, so this call is the
        // first time the default Config's filter, input type and background are applied.
        setConfig(config);
    }

    public void setConfig(Config config) {
        this.config = config;
        // Replaces any filters already set with this single limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.codeLength)});
        setInputType(config.inputType == 0 ? InputType.TYPE_CLASS_NUMBER : config.inputType);
        setBackgroundColor(config.backgroundColor);
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.onTextFinishListener = listener;
    }

    public void setOnTextEditorStartListener(OnTextEditorStartListener listener) {
        this.onTextEditorStartListener = listener;
    }

    /**
     * Takes the focus and opens the soft keyboard for it.
     */
    public void focusInput() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    public void clearCode() {
        // Goes through the watcher, which clears errorState and redraws. The finish listener fires
        // here only when codeLength is 0.
        setText("");
    }

    public void showErrorState() {
        // Also hides the cursor, because onDraw skips it in the error state.
        errorState = true;
        invalidate();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Input always goes to the end.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // setSelection re-enters this method with both ends at the text end, and that call
            // reaches super.
            setSelection(getText().length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first so only one blink is pending; two pending copies would each flip cursorOn
        // and cancel each other out.
        removeCallbacks(blink);
        postDelayed(blink, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting blink once the view leaves the window.
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the EditText's own text is not drawn; only the cells
        // below appear.
        int n = config.codeLength;
        if (n <= 0) {
            return;
        }
        float spacing = dp(config.spacing);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // E.g. width 360 px, no padding, density 2 and 4 cells: spacing is 32 px and each cell is
        // (360 - 3 × 32) / 4 = 66 px, so cells start at 0, 98, 196 and 294, and the last ends at
        // 360.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (n - 1)) / n;
        float lineHeight = dp(config.underlineHeight);
        String text = getText() == null ? "" : getText().toString();

        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.textSize,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the glyphs in the band between the top padding and the underline: the band's
        // midpoint minus half of ascent plus descent, where ascent is negative.
        float baseline = (top + bottom - lineHeight) / 2 - (fm.ascent + fm.descent) / 2;

        for (int i = 0; i < n; i++) {
            float x = left + i * (cellWidth + spacing);
            float centerX = x + cellWidth / 2;
            if (i < text.length()) {
                paint.setColor(getCurrentTextColor());
                canvas.drawText(String.valueOf(text.charAt(i)), centerX, baseline, paint);
            }
            if (config.underlineVisible) {
                // Colour priority: the error colour for all cells; otherwise the focused colour
                // for filled cells and for the next empty cell while focused; otherwise the plain
                // colour.
                if (errorState) {
                    paint.setColor(config.errorUnderlineColor);
                } else if (i < text.length() || (i == text.length() && hasFocus())) {
                    paint.setColor(config.focusedUnderlineColor);
                } else {
                    paint.setColor(config.underlineColor);
                }
                canvas.drawRect(x, bottom - lineHeight, x + cellWidth, bottom, paint);
            }
            // Drawn only in the cell at index text.length(), so a full field shows no cursor. It
            // is 1 dp wide and spans half the inner height, centred like the text.
            if (config.cursorVisible && cursorOn && !errorState && hasFocus() && i == text.length()) {
                paint.setColor(config.cursorColor);
                float cursorHalf = (bottom - top) / 4;
                float cursorCenter = (top + bottom - lineHeight) / 2;
                canvas.drawRect(centerX - dp(1) / 2, cursorCenter - cursorHalf, centerX + dp(1) / 2,
                        cursorCenter + cursorHalf, paint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface OnTextFinishListener {
        void onTextFinish(String text);
    }

    public interface OnTextEditorStartListener {
        /**
         * Fires for an insertion at position 0 that replaces nothing; with the selection pinned to
         * the end, that only happens when the field is empty.
         */
        void onTextEditorStart();
    }

    /**
     * Chainable look and behaviour. textSize is in sp; spacing and underlineHeight are in dp.
     * inputType 0 means digits; any other value is an android.text.InputType value.
     */
    public static class Config {
        private boolean cursorVisible = true;
        private boolean underlineVisible = true;
        private int cursorColor = Color.rgb(0x33, 0x77, 0xFF);
        private int textSize = 17;
        private int backgroundColor = Color.TRANSPARENT;
        private int underlineColor = Color.rgb(0xED, 0xED, 0xF0);
        private int focusedUnderlineColor = Color.rgb(0x33, 0x77, 0xFF);
        private int errorUnderlineColor = Color.rgb(0xFF, 0x5B, 0x4C);
        private int spacing = 16;
        private int codeLength = 4;
        private int inputType = 0;
        private int underlineHeight = 2;

        public Config cursorVisible(boolean cursorVisible) {
            this.cursorVisible = cursorVisible;
            return this;
        }

        public Config underlineVisible(boolean underlineVisible) {
            this.underlineVisible = underlineVisible;
            return this;
        }

        public Config cursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public Config textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Config backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Config underlineColor(int underlineColor) {
            this.underlineColor = underlineColor;
            return this;
        }

        public Config focusedUnderlineColor(int focusedUnderlineColor) {
            this.focusedUnderlineColor = focusedUnderlineColor;
            return this;
        }

        public Config errorUnderlineColor(int errorUnderlineColor) {
            this.errorUnderlineColor = errorUnderlineColor;
            return this;
        }

        public Config spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * Sets the cell count, the input limit and the length that triggers OnTextFinishListener;
         * the limit itself only changes through setConfig.
         */
        public Config codeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public Config inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Config underlineHeight(int underlineHeight) {
            this.underlineHeight = underlineHeight;
            return this;
        }
    }
}
