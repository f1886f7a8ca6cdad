/*
 * Extends the app-compat edit text so the cursor shows only while the user is working in the
 * field, and can strip leading spaces or keep an amount-per-second format. Every constructor runs
 * init, except in the layout editor. init reads the allowFirstSpace attribute, adds the
 * leading-char watcher and installs the cursor listeners. onDetachedFromWindow removes these, and
 * onAttachedToWindow puts them back, using isDetached as the flag shared between the two.
 */
package com.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.library.R;
import com.library.util.common.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Extended editText for managing common properties and listener of Edit Text.
 *
 */

public class CustomEditText extends AppCompatEditText {
    /**
     * Filled in init from the filters already on the view; emptied on detach.
     */
    private List<InputFilter> inputFilters;
    private TextWatcher filterTextWatcher;
    /**
     * Set on detach so onAttachedToWindow reinstalls listeners only after a real detach, not on
     * the first attach.
     */
    private boolean isDetached;

    public CustomEditText(Context context) {
        super(context);
        // Edit mode is the layout editor preview; init is skipped there, so no attributes are read
        // and no listeners are added.
        if (!isInEditMode()) {
            init(null);
        }
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    private void init(AttributeSet attrs) {
        inputFilters = new ArrayList<>();
        if (attrs != null) {
            TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomEditText);
            // A missing attribute defaults to false, so a leading space is stripped; the
            // one-argument constructor passes no AttributeSet, so no watcher is added at all in
            // that case.
            boolean isAllowFirstSpace = attrArray.getBoolean(R.styleable.CustomEditText_allowFirstSpace, false);
            if (!isAllowFirstSpace) {
                filterFirstChars(' ');
            }
            attrArray.recycle();
        }
        // The list is filled from the view's current filters and then applied back, so the view
        // keeps exactly the filters it already had.
        InputFilter[] initFilterList = getFilters();
        Collections.addAll(inputFilters, initFilterList);
        InputFilter[] filtersArray = new InputFilter[inputFilters.size()];
        setFilters(inputFilters.toArray(filtersArray));
        changeCourserVisibilityAccordingFocus();
    }

    private void changeCourserVisibilityAccordingFocus() {
        // Returning false leaves the action to default handling, so Done still does its normal
        // work after the cursor is hidden.
        setOnEditorActionListener((TextView view, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                setCursorVisible(false);
            }
            return false;
        });
        // Any touch shows the cursor again; returning false lets the touch go on to the normal
        // editing handling.
        setOnTouchListener((View v, MotionEvent event) -> {
            setCursorVisible(true);
            return false;
        });
        setOnFocusChangeListener((View v, boolean hasFocus) -> setCursorVisible(hasFocus));
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees Back before the input method consumes it, so the cursor is hidden as
        // the keyboard closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setCursorVisible(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * The method is used to keep the given chars out of the first position.
     *
     * @param chars that need to be filtered
     */
    private void filterFirstChars(final Character... chars) {
        // Kept in a field so the detach and attach hooks remove and re-add this same instance.
        filterTextWatcher = getFilterTextWatcher(Arrays.asList(chars));
        addTextChangedListener(filterTextWatcher);
    }

    /**
     * On text change listener for get filter text.
     *
     * @param firstCharsList to be filtered first char
     * @return watcher that removes a leading char contained in the list
     */
    private TextWatcher getFilterTextWatcher(final List<Character> firstCharsList) {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below re-enters this method, so each pass strips one more leading char:
                // "  ab" becomes " ab", then "ab".
                if (s.length() > 0 && firstCharsList.contains(s.charAt(0))) {
                    String newString = s.toString().substring(1, s.length());
                    setText(newString);
                    // setText resets the cursor, so it is moved to the end of the shortened text.
                    setSelection(getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * With true, the field keeps its text as an amount per second, e.g. "$0.25/sec", with the
     * cursor before "/sec". Typed characters other than digits and '.' are dropped.
     */
    public void setAllowCurrencySign(boolean allowCurrencySign) {
        if (!allowCurrencySign) {
            return;
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = CommonUtils.getDigitsIncludingFractions(s.toString());
                // No digits, or a lone '.', clears the field instead of producing "$/sec" or
                // "$./sec".
                String formatted = amount.isEmpty() || amount.equals(".") ? "" : "$" + amount + "/sec";
                // setText re-runs this watcher; the equality check is what stops the loop once the
                // text already has the formatted form.
                if (!formatted.equals(s.toString())) {
                    setText(formatted);
                    // Subtracting 4, the length of "/sec", puts the cursor before it: "$0.25/sec"
                    // has length 9, so the selection is 5.
                    setSelection(Math.max(0, formatted.length() - 4));
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached field gets back the leading-char watcher and cursor listeners that
        // onDetachedFromWindow removed.
        if (isDetached) {
            isDetached = false;
            if (filterTextWatcher != null) {
                addTextChangedListener(filterTextWatcher);
            }
            // Each setOn...Listener call replaces the previous listener, so calling this again
            // does not stack duplicates.
            changeCourserVisibilityAccordingFocus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // onAttachedToWindow installs these again on reattach.
        isDetached = true;
        if (filterTextWatcher != null) {
            removeTextChangedListener(filterTextWatcher);
        }

        // Only the helper list is emptied; setFilters received an array copy, so the view's
        // filters stay in place.
        inputFilters.clear();
        setOnFocusChangeListener(null);
        setOnTouchListener(null);
        setOnEditorActionListener(null);
    }
}
