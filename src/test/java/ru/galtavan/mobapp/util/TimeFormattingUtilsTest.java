/*
 * Checks the timetable helpers: the Russian label built from an interval or from a day plus hour
 * and minute, an exact timestamp made from a date string, full and short weekday names, and which
 * times of day count as deliverable.
 */
package ru.galtavan.mobapp.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The texts and times of the delivery timetable (days, intervals, the chosen hour). */
@RunWith(RobolectricTestRunner.class)
public class TimeFormattingUtilsTest {

    @Test
    public void intervalsAndExactTimesReadAsDayMonthAndHours() throws Exception {
        assertEquals("05 марта, с 10:00 по 14:00",
                TimeFormattingUtils.getFormattedDate("05-03-2016 10:00:00", "05-03-2016 14:00:00").toString());
        assertEquals("31 декабря, в 09:05", TimeFormattingUtils.getFormattedDate("31-12-2016 00:00:00", 9, 5).toString());
        // Only the hours and minutes are replaced: the date and the 30 seconds of the input
        // survive into 14:30:30.
        assertEquals("05-03-2016 14:30:30", TimeFormattingUtils.getExactDate("05-03-2016 00:00:30", 14, 30));
        assertEquals("воскресенье", TimeFormattingUtils.getWeekDay(new SimpleDateFormat("dd-MM-yyyy").parse("06-03-2016")).toString());
        assertEquals("пн", TimeFormattingUtils.getWeekDayCut(new SimpleDateFormat("dd-MM-yyyy").parse("07-03-2016")).toString());
    }

    @Test
    public void onlyHoursFromTenToTwentyOneAreDeliveryTimes() {
        // Both edges are probed, so 10:00 is the first accepted minute and 22:00 the first
        // rejected one.
        assertFalse(TimeFormattingUtils.isValidTime("05-03-2016 09:59:00"));
        assertTrue(TimeFormattingUtils.isValidTime("05-03-2016 10:00:00"));
        assertTrue(TimeFormattingUtils.isValidTime("05-03-2016 21:59:00"));
        assertFalse(TimeFormattingUtils.isValidTime("05-03-2016 22:00:00"));
    }
}
