/*
 * An autocomplete text field that shows a clear icon at its right edge while it has focus and
 * holds text; tapping the icon empties the field and removes any error shown on it. The
 * constructor registers the view as its own touch, focus and text listener. The overridden setters
 * only store outside listeners, which are then called after the view's own handling instead of
 * replacing it. Icon visibility is recomputed on every focus change and, while the field is
 * focused, on every text change.
 */
package com.velnotec.daedalus.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.velnotec.pingbooster.R;


public class ClearAutoCompleteTextView extends AppCompatAutoCompleteTextView
        implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    public Drawable clearIcon;
    public View.OnTouchListener touchListener;
    public View.OnFocusChangeListener focusChangeListener;

    @SuppressLint("UseCompatLoadingForDrawables")
    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The icon takes the hint text colour as its tint, and its bounds are square because the
        // intrinsic height is used for both width and height.
        clearIcon = DrawableCompat.wrap(context.getDrawable(R.drawable.ic_clear));
        clearIcon.setTint(getCurrentHintTextColor());
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        // The super setters are called because this class's own overrides only store the listener
        // in a field and would never attach the view itself.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        // setVisible records the state that onTouch checks before hit-testing, so a hidden icon
        // cannot be tapped.
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        // The left, top and bottom drawables are kept as they are; only the right slot is swapped
        // between the icon and null.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = false;
        // The hit area is everything right of width minus right padding minus icon width: with
        // width 400, padding 16 and icon 48, any x above 336 counts as the icon.
        if (clearIcon.isVisible() && (int) motionEvent.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            // Every event inside the icon area is consumed so the outer listener never sees it,
            // but the text is cleared only once, on ACTION_UP.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setError(null);
                setText("");
            }
            result = true;
        } else if (touchListener != null) {
            result = touchListener.onTouch(view, motionEvent);
        }
        return result;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The length check applies on focus gain, so focusing an empty field keeps the icon
        // hidden.
        setClearIconVisible(hasFocus && getText().length() > 0);
        if (focusChangeListener != null)
            focusChangeListener.onFocusChange(view, hasFocus);
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes while the field is unfocused, such as setText from code, leave the icon as
        // it is.
        if (isFocused())
            setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable editable) {}
}
