// Stand-in for GridPasswordView: a digit entry field that reports each change and, once the entry has
// its full length, the finished number.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class GridPasswordView extends LinearLayout {

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Digits in a finished entry; the layout may set another with android:maxLength.
     */
    private static final int DEFAULT_LENGTH = 9;

    private final EditText input;
    private final int passwordLength;
    private OnPasswordChangedListener listener;
    private String reported = "";

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The length comes from android:maxLength, with a default of 9, in this stub, unlike the
        // real GridPasswordView, which reads its own gpvPasswordLength attribute and defaults to
        // 6.
        passwordLength = attrs == null ? DEFAULT_LENGTH
                : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
        // One plain EditText stands in for the grid of digit boxes that the real view draws.
        input = new EditText(context);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        setPasswordVisibility(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                String psw = s.toString();
                // Changing the input type re-sets the same text: only real changes are reported.
                if (psw.equals(reported)) {
                    return;
                }
                reported = psw;
                listener.onTextChanged(psw);
                if (psw.length() == passwordLength) {
                    listener.onInputFinish(psw);
                }
            }
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void setPasswordVisibility(boolean visible) {
        input.setInputType(InputType.TYPE_CLASS_NUMBER
                | (visible ? InputType.TYPE_NUMBER_VARIATION_NORMAL : InputType.TYPE_NUMBER_VARIATION_PASSWORD));
    }

    /**
     * Types the given digits into the entry, as a person would.
     */
    public void setPassword(String password) {
        input.setText(password);
    }
}
