/*
 * An EditText that marks itself as required and empty by showing an alert icon as its right
 * compound drawable, instead of the standard error popup. The icon appears when focus leaves a
 * field whose trimmed text is empty, or when isEmpty finds it empty. The text watcher removes it
 * as soon as any character is present. isErrorEnabled keeps the drawable from being reset on
 * repeated calls.
 */
package weldafen.com.fasttrackdriverbangalore.View;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import weldafen.com.fasttrackdriverbangalore.R;

public class MandatoryEditText extends EditText {
    private boolean isErrorEnabled = false;

    public MandatoryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // length() counts untrimmed characters, so typing only spaces removes the icon even
            // though getString would still return "".
            if (MandatoryEditText.this.length() > 0) {
                removeError();
            }
        }
    };

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused && getString().length() == 0) {
            setError("");
        }
    }

    @Override
    public void setError(CharSequence error) {
        if (!isErrorEnabled){
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_alert_empty_text, 0);
            isErrorEnabled = true;
        }
    }

    protected void removeError() {
        if (isErrorEnabled){
            // Clears all four drawables, not just the alert icon.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            isErrorEnabled = false;
        }
    }

    /**
     * As a side effect, an empty field gets the alert icon. For example, "   " trims to "",
     * returns true and shows the icon.
     */
    public boolean isEmpty(){
        boolean isEmpty = false;
        if (getString().length() == 0){
            setError("");
            isEmpty = true;
        }
        return isEmpty;
    }

    public String getString(){
        return getText().toString().trim();
    }

    public void clear(){
        getText().clear();
    }
}
