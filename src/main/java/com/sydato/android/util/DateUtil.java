/*
 * Formats only the date part, with the year and an abbreviated month, in the device's locale and
 * time zone. Only the DateTime's instant is used, not its own zone.
 */
package com.sydato.android.util;

import android.content.Context;
import android.text.format.DateUtils;

import org.joda.time.DateTime;

public class DateUtil {
    /** The date in the device's locale, e.g. "Mar 2, 2026". */
    public static String formatDateTime(Context context, DateTime date) {
        return DateUtils.formatDateTime(context, date.getMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
