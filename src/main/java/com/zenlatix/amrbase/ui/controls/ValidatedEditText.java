/*
 * Extends a Material text field so that it checks its own text against a semicolon-separated rule
 * string read from XML attributes, and reports edits to field-changed listeners as FieldChanged
 * events carrying the field name and value. The updateOnDefocus attribute chooses the reporting
 * mode: with it, edits are reported when focus leaves; without it, a watcher added in the
 * constructor reports every text change. The suppressNextUpdate flag keeps values pushed in
 * through updateField from being reported back. Its own text watchers are tracked, so detaching
 * from the window can release them along with the field listeners, and attaching again can restore
 * them. A tap on the end drawable can clear the field after confirmation, and keyboard back and
 * tap events go to an optional InputStateListener.
 */
package com.zenlatix.amrbase.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenlatix.amrbase.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ValidatedEditText extends TextInputEditText implements ICustomComponent {

    /**
     * Also set as the view tag and used as the field name in every FieldChanged event.
     */
    private final String entityFieldName;
    /**
     * When non-empty, replaces any non-null error text passed to setError.
     */
    private final String validationMessage;
    /**
     * Minimum digit count for integral values in updateField; 0 turns off both the padding and the
     * caret shift for padded text.
     */
    private final int padZeros;
    /**
     * When false, updateField shows the values "0" and "0.0" as empty text.
     */
    private final boolean showZero;
    /**
     * True reports only on focus loss; false reports each text change through the constructor's
     * watcher.
     */
    private final boolean updateOnDefocus;
    private final boolean showClear;

    /**
     * Receives the events from fireFieldChangedEvent in registration order; the same listener may
     * be added more than once.
     */
    private final List<IFieldChangedListener> fieldChangedListeners = new ArrayList<>();
    /**
     * Set by updateField just before it calls setText, so that programmatic change does not echo
     * back to listeners. One text change after that setText, or one focus change, clears it.
     */
    private boolean suppressNextUpdate;
    /**
     * For example "required;digits4;max100"; parsed again on each validate call, so a new value
     * takes effect at the next validation.
     */
    private String validations;
    /**
     * Mirrors the watchers added through addTextChangedListener, since the base class gives no way
     * to list them; null when none were added since the last clear.
     */
    private List<TextWatcher> mListeners = null;
    /** What onDetachedFromWindow released, for onAttachedToWindow to add back. */
    private List<TextWatcher> mDetachedListeners = null;
    /**
     * Copy of fieldChangedListeners taken on detach; null while attached.
     */
    private List<IFieldChangedListener> detachedFieldChangedListeners = null;
    /**
     * At most one receiver; null turns the notifications off.
     */
    private InputStateListener mOnImeStateChange;

    /**
     * Reads every attribute once; the fields set here are final, so the behaviour they choose is
     * fixed for the life of the view.
     */
    public ValidatedEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.AmrControls, 0, 0);

        entityFieldName = a.getString(R.styleable.AmrControls_entityFieldName);
        validations = a.getString(R.styleable.AmrControls_validations);
        validationMessage = a.getString(R.styleable.AmrControls_validationMessage);
        padZeros = a.getInt(R.styleable.AmrControls_padZeros, 0);
        showZero = a.getBoolean(R.styleable.AmrControls_showZero, false);
        updateOnDefocus = a.getBoolean(R.styleable.AmrControls_updateOnDefocus, false);
        showClear = a.getBoolean(R.styleable.AmrControls_showClear, false);

        // Setup decimal control
        final String precision = a.getString(R.styleable.AmrControls_precision);
        // Precision is expected as two comma-separated integers, e.g. "5,2" gives
        // DecimalDigitsInputFilter(5, 2). setFilters replaces any filters already on the view,
        // such as a length limit from XML.
        if (precision != null && precision.length() > 0) {
            String[] parts = precision.split(",");
            setFilters(new InputFilter[]{new DecimalDigitsInputFilter(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]))});
        }

        // Recycled only after the last read, because a TypedArray cannot be used after recycle.
        a.recycle();

        setTag(entityFieldName);

        // Add listener
        if (!updateOnDefocus) {
            clearTextChangedListeners();
            // Added through the overridden method, so the watcher is recorded in mListeners and is
            // restored after a detach and attach.
            addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A change made by updateField's setText is not reported but is still
                    // validated; the flag is cleared afterwards, so the next user edit is
                    // reported.
                    if (!suppressNextUpdate)
                        fireFieldChangedEvent();

                    validate();
                    suppressNextUpdate = false;
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int end, int after) {
                }

                @Override
                public void afterTextChanged(Editable text) {
                }
            });
        }

    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of the back key notifies, so each press notifies once, and it does so
        // before the keyboard handles the key; the event is then dispatched as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeStateChange != null) {
                mOnImeStateChange.onImeBack(this);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setInputStateListener(InputStateListener listener) {
        mOnImeStateChange = listener;
    }

    public boolean isClearable() {
        return showClear;
    }

    @Override
    public String getEntityFieldName() {
        return entityFieldName;
    }

    public String getValidations() {
        return validations;
    }

    public void setValidations(String value) {
        validations = value;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Only ACTION_UP is checked. A release inside the clear zone opens the confirmation dialog and
     * consumes the event; any other release notifies onImeRequested and goes on to the base
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean userClickedClear = false;

            if (showClear) {
                // Index 2 is the right compound drawable; when it is absent there is no clear
                // zone.
                Drawable x = getCompoundDrawables()[2];
                if (x != null) {
                    int tapX = (int) event.getX();
                    int tapY = (int) event.getY();

                    // The zone runs from the drawable's left edge to the right edge of the view,
                    // over its full height. For example, width 400, right padding 16 and icon
                    // width 48 give x from 336 to 400.
                    int start = getWidth() - getPaddingRight() - getCompoundDrawables()[2].getIntrinsicWidth();
                    int end = getWidth();

                    userClickedClear = tapX >= start && tapX <= end && tapY >= 0 && tapY <= (getBottom() - getTop());

                    if (userClickedClear) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        // When the grandparent is a TextInputLayout, the dialog takes that
                        // layout's hint as its title; otherwise it uses the field's own hint.
                        if (getParent().getParent() instanceof TextInputLayout) {
                            TextInputLayout inputLayout = (TextInputLayout) getParent().getParent();
                            alertDialog.setTitle(inputLayout.getHint());
                        } else {
                            alertDialog.setTitle(getHint());
                        }
                        alertDialog.setMessage(R.string.clearfield);
                        alertDialog.setCancelable(true);
                        alertDialog.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            // updateField sets the flag, so the watcher does not report the
                            // cleared text, and the event is fired here explicitly. For a number
                            // field the empty text is reported as "0".
                            updateField("");
                            fireFieldChangedEvent();
                        });

                        alertDialog.setNegativeButton(android.R.string.no, null);
                        alertDialog.show();
                    }
                }
            }

            if (!userClickedClear) {
                if (mOnImeStateChange != null) {
                    mOnImeStateChange.onImeRequested(this);
                }
            }

            if (userClickedClear)
                return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Any focus change, gained or lost, clears the flag; only a loss reports, and only when
        // the last change was not made by updateField.
        if (updateOnDefocus) {
            if (!focused && !suppressNextUpdate) {
                fireFieldChangedEvent();
            }
            suppressNextUpdate = false;
        }
    }

    /**
     * Applies the rules in order and stops at the first failure, showing its error and returning
     * false. Rule names match without regard to case, and unknown rules are skipped. If parsing
     * throws, for example non-numeric text under "max", the exception is logged, the error is
     * cleared and true is returned.
     */
    public boolean validate() {
        try {
            if (validations != null) {
                String[] items = validations.split(";");
                for (String s : items) {
                    // "required" fails on empty text. For number inputs it also fails on zero:
                    // "0.00" is parsed as a double when the decimal flag is set, and "0" as an int
                    // otherwise.
                    if (s.toLowerCase(Locale.getDefault()).equals("required")) {
                        if (getText().length() == 0) {
                            setError(getResources().getString(R.string.err_required));
                            return false;
                        }

                        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER && (getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) > 0) {
                            if (Double.parseDouble(getText().toString()) == 0) {
                                setError(getResources().getString(R.string.err_required));
                                return false;
                            }
                        } else if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER &&
                                Integer.parseInt(getText().toString()) == 0) {
                            setError(getResources().getString(R.string.err_required));
                            return false;
                        }
                    } else if (s.toLowerCase(Locale.getDefault()).startsWith("digits")) {
                        // Several lengths: substring(6) drops "digits", and empty text or any
                        // listed length passes. For example, "digits4,6" accepts "1234" and
                        // "123456" but rejects "12345".
                        if (s.contains(",")) {
                            String[] lengths = s.substring(6).split(",");
                            boolean ok = false;
                            for (String l : lengths) {
                                Integer length = Integer.parseInt(l);
                                if (getText().length() == 0 || getText().length() == length)
                                    ok = true;
                            }
                            if (!ok) {
                                setError("incorrect length");
                                return false;
                            }
                        } else {
                            // With a single length such as "digits4", the text must have exactly 4
                            // characters unless it is empty.
                            Integer length = Integer.parseInt(s.substring(6));
                            if (getText().length() > 0 && getText().length() != length) {
                                setError(getResources().getString(R.string.err_digits, "" + length));
                                return false;
                            }
                        }
                    } else if (getText().length() > 0 && s.toLowerCase(Locale.getDefault()).startsWith("max")) {
                        // "maxN" is skipped for empty text and compares as a double when the
                        // decimal flag is set, otherwise as an int. For example, "max100" rejects
                        // "101".
                        if ((getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) > 0) {
                            double l = Double.parseDouble(s.substring(3));
                            if (Double.parseDouble(getText().toString()) > l) {
                                setError(getResources().getString(R.string.err_max, "" + l));
                                return false;
                            }
                        } else {
                            int l = Integer.parseInt(s.substring(3));
                            if (Integer.parseInt(getText().toString()) > l) {
                                setError(getResources().getString(R.string.err_max, "" + l));
                                return false;
                            }
                        }
                    } else if (getText().length() > 0 && s.toLowerCase(Locale.getDefault()).startsWith("closestquarter")) {
                        // The value must be a whole number of quarters: 1.75 passes and 1.3 fails.
                        // Quarters are exact binary fractions, so the remainder is exactly 0 for
                        // them.
                        if (Double.parseDouble(getText().toString()) % 0.25 != 0) {
                            setError(getResources().getString(R.string.err_closestquarter));
                            return false;
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.d("ValidatedEditText", "validate: " + entityFieldName, e);
        }

        setError(null);
        return true;
    }

    /**
     * A null error clears the message. The message goes to an enclosing TextInputLayout when the
     * grandparent is one, otherwise to the TextView's own error popup.
     */
    @Override
    public void setError(CharSequence error) {
        CharSequence errorMessage = error;
        if ((error != null && validationMessage != null && validationMessage.length() > 0)) {
            errorMessage = validationMessage;
        }

        if (getParent().getParent() instanceof TextInputLayout) {
            ((TextInputLayout) getParent().getParent()).setError(errorMessage);
        } else {
            super.setError(errorMessage);
        }
    }

    @Override
    public void updateField(Object newValue) {
        if (newValue != null) {
            // HACK: avoids changing text on partially filled decimals
            if (newValue instanceof Double && (getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) > 0
                    && getText() != null && getText().length() > 0 && !getText().toString().equals(".")
                    && (Double) newValue == Double.parseDouble(getText().toString())) {
                return;
            }

            // Padding zeros
            String text = newValue.toString();
            // For example, padZeros 5 with 42 gives "00042". The %d format needs an integral
            // newValue, so the clear dialog's "" is not padded.
            if (padZeros > text.length() && (newValue instanceof Integer || newValue instanceof Long))
                text = String.format("%0" + padZeros + "d", newValue);

            // HACK HACK: Set decimal numbers when they should be ints
            if (newValue.getClass() == Double.class && this.getInputType() == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                if (text.contains(".")) {
                    text = text.substring(0, text.indexOf('.'));
                }
            }

            // The caret and the old text are read before setText, which moves the caret.
            int selection = getSelectionStart();
            String previousValue = getText().toString();
            if (!text.equals(getText().toString())) {
                suppressNextUpdate = true;
                // With showZero false, updateField(0) or updateField(0.0) leaves the field empty.
                if (!(text.equals("0") || text.equals("0.0")) || showZero)
                    setText(text);
                else
                    setText("");
                // In defocus mode onTextChanged has just cleared the flag; it is set again so
                // that only a later edit clears it.
                if (updateOnDefocus)
                    suppressNextUpdate = true;
            }

            // With padding, the caret moves by the change in length: "42" becoming "00042" with
            // the caret at 2 puts it at 5. Shorter text moves it back one, never below 0; longer
            // text keeps its index; equal lengths leave it where setText put it. An out-of-range
            // setSelection throws, which is caught and logged.
            if (hasFocus()) {
                try {
                    if (padZeros > 0) {
                        setSelection(selection + text.length() - previousValue.length());
                    } else if (previousValue.length() > text.length())
                        setSelection(Math.max(
                                0,
                                selection - 1));
                    else if (previousValue.length() < text.length())
                        setSelection(selection);
                } catch (Exception e) {
                    Log.e("ValidatedTextEdit", "updateField", e);
                }

            }

        }

        validate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // In defocus mode no watcher clears the flag, so each text change does it here.
        if (updateOnDefocus)
            suppressNextUpdate = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Kept, so that a view attached again (a list reuses it, a dialog shows again) gets them
        // back.
        mDetachedListeners = mListeners == null ? null : new ArrayList<>(mListeners);
        // Copied before clearFieldChangedListeners empties the live list.
        detachedFieldChangedListeners = new ArrayList<>(fieldChangedListeners);
        // Removes every tracked watcher from the base view and sets mListeners to null.
        clearTextChangedListeners();

        clearFieldChangedListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Field listeners registered while the view was detached replace the released ones.
        if (mDetachedListeners != null)
            for (TextWatcher watcher : mDetachedListeners)
                if (mListeners == null || !mListeners.contains(watcher))
                    addTextChangedListener(watcher);
        if (detachedFieldChangedListeners != null && fieldChangedListeners.isEmpty())
            fieldChangedListeners.addAll(detachedFieldChangedListeners);
        // Clearing the saved copies means another attach without a detach in between restores
        // nothing.
        mDetachedListeners = null;
        detachedFieldChangedListeners = null;
    }

    @Override
    public void addFieldChangedListener(IFieldChangedListener listener) {
        fieldChangedListeners.add(listener);
    }

    @Override
    public void removeFieldChangedListener(IFieldChangedListener listener) {
        fieldChangedListeners.remove(listener);
    }

    @Override
    public void clearFieldChangedListeners() {
        fieldChangedListeners.clear();
    }

    /**
     * Reports the current text after making numeric text whole. For a number field, empty text is
     * reported as "0". For a decimal field, empty text is also replaced in the view by "0.0",
     * which is fully selected so that typing overwrites it. Each listener gets its own
     * FieldChanged object.
     */
    private void fireFieldChangedEvent() {
        String value = getText().toString();
        if ((getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
            int positionOfDecimal = value.indexOf('.');
            if ((getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
                // A leading '.' gets a "0" prefix. In per-edit mode the setText call re-enters
                // through the watcher, which then reports the corrected value, for example "0.5",
                // and the method returns; in defocus mode no watcher runs, so it is reported here.
                if (positionOfDecimal == 0) {
                    int selection = getSelectionStart();
                    setText("0" + value);
                    setSelection(selection + 1);
                    if (!updateOnDefocus)
                        return;
                    value = "0" + value;
                }
                if (value.length() == 0) {
                    setText("0.0");
                    setSelection(0, 3);
                }
            }
            if (value.length() == 0) {
                value = "0";
            }
        }

        for (IFieldChangedListener listener : fieldChangedListeners) {
            listener.fieldChanged(
                    new FieldChanged(this, entityFieldName, value)
            );
        }
    }

    /**
     * Records each watcher before registering it with the base class, so that
     * clearTextChangedListeners and onDetachedFromWindow can find it.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(watcher);

        super.addTextChangedListener(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // Only the first matching entry leaves the mirror; the base removal runs even for a
        // watcher that was never tracked.
        if (mListeners != null) {
            int i = mListeners.indexOf(watcher);

            if (i >= 0) {
                mListeners.remove(i);
            }
        }

        super.removeTextChangedListener(watcher);
    }

    /**
     * Removes only the watchers added through this class, then sets the mirror to null.
     */
    public void clearTextChangedListeners() {
        if (mListeners != null) {
            for (TextWatcher watcher : mListeners) {
                super.removeTextChangedListener(watcher);
            }
            mListeners.clear();
            mListeners = null;
        }
    }

    /**
     * onImeBack runs on back key release before the keyboard sees it; onImeRequested runs on a tap
     * release outside the clear zone.
     */
    public interface InputStateListener {
        void onImeBack(ValidatedEditText ctrl);

        void onImeRequested(ValidatedEditText ctrl);
    }

}
