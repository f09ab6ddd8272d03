/*
 * One TextWatcher reformats the whole text after every edit. The formatting flag makes it ignore
 * the change caused by its own replace. The cursor is then moved so it stays behind the same count
 * of non-space characters.
 */
package com.bd.ad.game.union.login.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Phone number field shown as "138 1234 5678". getRealText() returns the digits without the
 * separator spaces.
 */
public class LGFormattedEditText extends EditText {

    /**
     * True only while format replaces the text, so the watcher skips the change format makes
     * itself.
     */
    private boolean formatting;

    public LGFormattedEditText(Context context) {
        this(context, null);
    }

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    format(s);
                }
            }
        });
    }

    public String getRealText() {
        return getText().toString().replace(" ", "");
    }

    private void format(Editable s) {
        // Only spaces are removed, so any other character counts toward the grouping. Past 11
        // characters no further spaces are added.
        String digits = s.toString().replace(" ", "");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Separators after the 3rd and the 7th digit.
            if (i == 3 || i == 7) {
                out.append(' ');
            }
            out.append(digits.charAt(i));
        }
        // Text already in this shape is left alone, so no replace or cursor move happens.
        if (out.toString().equals(s.toString())) {
            return;
        }
        // Keeps the cursor behind the same number of digits it was behind before.
        int cursor = getSelectionEnd();
        // With no selection (-1), the cursor goes after all characters.
        int digitsBefore = cursor < 0 ? digits.length()
                : s.subSequence(0, Math.min(cursor, s.length())).toString().replace(" ", "").length();
        int newCursor = 0;
        // E.g. typing 1381 with the cursor at 4 gives "138 1": the walk counts 1, 3 and 8, skips
        // the space and stops after the last 1, so the cursor lands at 5.
        for (int seen = 0; newCursor < out.length() && seen < digitsBefore; newCursor++) {
            if (out.charAt(newCursor) != ' ') {
                seen++;
            }
        }
        formatting = true;
        s.replace(0, s.length(), out.toString());
        formatting = false;
        setSelection(Math.min(newCursor, getText().length()));
    }
}
