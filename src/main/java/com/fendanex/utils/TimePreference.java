/*
 * Keeps a time of day in the hour and minute fields. onSetInitialValue parses the persisted or
 * default "HH:mm" string into them, and onBindDialogView copies them into a 24-hour TimePicker.
 * onDialogClosed reads the picker back and persists the result on OK.
 */
package com.fendanex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * A settings entry holding a time of day as "HH:mm", chosen with a TimePicker.
 */
public class TimePreference extends DialogPreference {
    private int hour = 0;
    private int minute = 0;
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText("Aceptar");
        setNegativeButtonText("Cancelar");
    }

    /** The time as "HH:mm". */
    public String getTime() {
        // Locale.US keeps ASCII digits, so hour 9 and minute 5 give "09:05", which is the form
        // onSetInitialValue parses back.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancel leaves the fields and the stored value as they were. On OK the string is stored
        // and shown as the summary only if the change listener accepts it.
        if (positiveResult) {
            hour = picker.getHour();
            minute = picker.getMinute();
            String time = getTime();
            if (callChangeListener(time)) {
                persistString(time);
                setSummary(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String time = restorePersistedValue ? getPersistedString("00:00")
                : (defaultValue == null ? "00:00" : defaultValue.toString());
        // The text must hold a colon: "07:30" gives 7 and 30.
        String[] parts = time.split(":");
        hour = Integer.parseInt(parts[0]);
        minute = Integer.parseInt(parts[1]);
    }
}
