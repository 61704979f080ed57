/*
 * Declares date formatting: a month from a date string, styled text for one date or a range, and
 * the weekday of a Date.
 */
package ru.galtavan.mobapp.util;

import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import java.util.Date;

public interface DateFormatter {
    String getMonth(String date);
    SpannableStringBuilder getFormattedDate(String date);
    SpannableStringBuilder getFormattedDate(String bDate, String eDate);
    SpannedString getWeekDay(Date date);
}
