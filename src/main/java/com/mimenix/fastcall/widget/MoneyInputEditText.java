/*
 * Numeric text field for money amounts. Every constructor runs init, which sets a decimal number
 * keyboard, attaches a formatting watcher and caps input at MAX_LENGTH characters; getMoney reads
 * the formatted text back as a long.
 */
package com.mimenix.fastcall.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class MoneyInputEditText extends TextInputEditText {

    /**
     * The same limit goes to the formatting watcher and to the length filter, so both stop at 19
     * characters.
     */
    private int MAX_LENGTH = 19;

    /* constructor */
    public MoneyInputEditText(Context context) {
        super(context);
        init();
    }

    public MoneyInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoneyInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /* Public Method */

    public long getMoney() {
        // Strips dollar signs, commas and periods before parsing. For example, "$1,234.50" becomes
        // "123450" and returns 123450.
        String digits = super.getText().toString().replaceAll("[$,.]", "");
        long value = 0;
        try {
            value = Long.parseLong(digits);
        } catch (NumberFormatException ex) {
            // unparsable or empty text yields 0
        }
        return value;
    }

    /* Private Method */

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(new MoneyNumberFormattingTextWatcher(this, MAX_LENGTH));
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MAX_LENGTH);
        // setFilters replaces any filters set from layout attributes and leaves only this length
        // cap.
        setFilters(filters);
    }
}
