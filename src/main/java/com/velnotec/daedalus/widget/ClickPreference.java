package com.velnotec.daedalus.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * A ListPreference whose onClick() is overridden with an empty body.
 */
public class ClickPreference extends ListPreference {
    public ClickPreference(Context context) {
        super(context);
    }
    public ClickPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public ClickPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs,defStyle);
    }

    /**
     * The empty body replaces the inherited onClick(), which opens the list dialog.
     */
    @Override
    public void onClick()
    {

    }
}
