package com.dorriren.BluPoint.Utilities;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Preference holding a date and time as text "dd-MM-yyyy HH:mm:ss"; edited through
 * DateTimeChooserFragmentCompat. The summary shows the stored text.
 */
public class DateTimeChooserDialog extends DateTextPreference {

    private static final String PATTERN = "dd-MM-yyyy HH:mm:ss";

    public DateTimeChooserDialog(Context context, AttributeSet attrs) {
        super(context, attrs, PATTERN);
    }

    public static SimpleDateFormat formatter() {
        return new SimpleDateFormat(PATTERN, Locale.ENGLISH);
    }

    public static String dateToString(Calendar calendar) {
        return formatter().format(calendar.getTime());
    }
}
