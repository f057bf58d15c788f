/*
 * Reformats the field on every edit. afterTextChanged strips everything but digits, groups them
 * with US-style commas, trims the result to maxLength and writes it back with the cursor at the
 * end. selfChange stops that write from re-entering the formatter.
 */
package com.mimenix.fastcall.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Groups the digits of a money amount with commas as the user types (1234567 -> 1,234,567),
 * keeping the text within maxLength.
 */
public class MoneyNumberFormattingTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;
    private boolean selfChange = false;

    public MoneyNumberFormattingTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChange) {
            return;
        }
        String digits = s.toString().replaceAll("[^0-9]", "");
        String formatted = digits;
        if (!digits.isEmpty()) {
            try {
                DecimalFormat format = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
                formatted = format.format(Long.parseLong(digits));
            } catch (NumberFormatException e) {
                formatted = digits;
            }
        }
        if (formatted.length() > maxLength) {
            // The cut comes after grouping, so the limit counts commas: "1,234,567" with maxLength
            // 5 becomes "1,234".
            formatted = formatted.substring(0, maxLength);
        }
        // Text already in its final form is left alone, which keeps the cursor where the user put
        // it.
        if (!formatted.equals(s.toString())) {
            selfChange = true;
            editText.setText(formatted);
            editText.setSelection(formatted.length());
            selfChange = false;
        }
    }
}
