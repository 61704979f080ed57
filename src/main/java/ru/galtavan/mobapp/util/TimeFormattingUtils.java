/*
 * Turns order-time strings in the "dd-MM-yyyy HH:mm:ss" form into display text, and looks up
 * delivery tariffs by day and interval title. Month and weekday names come from resource arrays
 * loaded once, when the class initializes, through the application context, so that context must
 * exist before the first use. Every parsing method catches ParseException, prints it and carries
 * on with the current time, so unparsable input yields today's values rather than an error. The
 * two sorting comparators throw IllegalArgumentException instead. Tariff lookups either scan a
 * Tariff's entries in order for the first match, or read nested maps of Tariffs.
 */
package ru.galtavan.mobapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TimeZone;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UApplication;
import ru.galtavan.mobapp.fragment.order.shop.Tariffs;
import ru.galtavan.mobapp.model.Tariff;
import ru.galtavan.mobapp.model.TariffInfo;
import ru.galtavan.mobapp.model.TimeInterval;

public class TimeFormattingUtils {

    /**
     * Read when the class is first loaded, not per call.
     */
    private static Context mContext = UApplication.getContext();
    private static Resources mResources;

    static {
        try {
            // If the package can't be resolved, mResources stays null, and every method that reads
            // names from the arrays then fails with a NullPointerException.
            mResources = getResources("ru.galtavan.mobapp");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected static Resources getResources(final String packageName) throws PackageManager.NameNotFoundException {
        return mContext.getPackageManager().getResourcesForApplication(packageName);
    }


    public static SpannableStringBuilder getFormattedDate(String from, String to) {
        Date fromDate = new Date();
        Date toDate = new Date();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Both parses share one try. If from fails, to is never parsed and keeps the current time;
        // a null argument is skipped and also leaves the current time.
        try {
            if (from != null) fromDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(from);
            if (to != null) toDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(to);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Day and month come only from from; to supplies just its time, so the text always shows a
        // single day.
        return
                builder.append(new SimpleDateFormat("dd").format(fromDate))
                        .append(" ")
                        .append(getMonth((new SimpleDateFormat("MM").format(fromDate))))
                        .append(", с ")
                        .append(new SimpleDateFormat("HH:mm").format(fromDate))
                        .append(" по ")
                        .append(new SimpleDateFormat("HH:mm").format(toDate));
    }

    public static SpannableStringBuilder getFormattedDate(String from) {
        Date fromDate = new Date();

        SpannableStringBuilder builder = new SpannableStringBuilder();

        try {
            fromDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(from);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return
                builder.append(new SimpleDateFormat("dd").format(fromDate))
                        .append(" ")
                        .append(getMonth((new SimpleDateFormat("MM").format(fromDate))))
                        .append(", в ")
                        .append(new SimpleDateFormat("HH:mm").format(fromDate));
    }

    /**
     * The hour and minutes arguments replace the parsed time. Hour 9 and minutes 5 print as
     * "09:05", and the time inside date is ignored.
     */
    public static SpannableStringBuilder getFormattedDate(String date, int hour, int minutes) {
        Date fromDate = new Date();
        SpannableStringBuilder builder = new SpannableStringBuilder();

        try {
            fromDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return
                builder.append(new SimpleDateFormat("dd").format(fromDate))
                        .append(" ")
                        .append(getMonth((new SimpleDateFormat("MM").format(fromDate))))
                        .append(", в ")
                        .append(String.format("%02d", hour))
                        .append(':')
                        .append(String.format("%02d", minutes));
    }

    public static String getMonth(String month) {
        // The "MM" text, for example "04", parses to 4 and reads index 3, so the months array must
        // hold twelve names in calendar order.
        return mResources.getStringArray(R.array.months)[Integer.parseInt(month) - 1];
    }

    public static SpannedString getWeekDay(Date calendarDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(calendarDate);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday whatever setFirstDayOfWeek says, so
        // index 0 of the week array is read for Sunday. The cast needs each entry to come back as
        // a SpannedString.
        return (SpannedString) mResources.getTextArray(R.array.week)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static SpannedString getWeekDayCut(Date calendarDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(calendarDate);
        // Same Sunday-first indexing as getWeekDay, over the short-name array.
        return (SpannedString) mResources.getTextArray(R.array.week_cut)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static ArrayList<String> getDaysFromIntervals(ArrayList<TimeInterval> tariff) {
        // The LinkedHashSet keeps one entry per day when several intervals fall on the same date.
        LinkedHashSet<String> days = new LinkedHashSet<>();

        for (TimeInterval interval : tariff) {
            days.add(TimeFormattingUtils.cropDate(interval.getFrom()));
        }
        ArrayList<String> list = new ArrayList<>(days);
        // The days are sorted by their parsed dates, because string order compares the day field
        // first and would put day 02 of a later month before day 10 of an earlier one.
        Collections.sort(list, new Comparator<String>() {
            DateFormat f = new SimpleDateFormat("dd-MM-yyyy");

            @Override
            public int compare(String o1, String o2) {
                try {
                    return f.parse(o1).compareTo(f.parse(o2));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        return list;
    }

    public static String cropDate(String date) {
        Date cropped = new Date();
        try {
            // An unparsable input gives the current day.
            cropped = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new SimpleDateFormat("dd-MM-yyyy").format(cropped);
    }

    public static String getImmediateTime() {
        // Sets 21:00:00 of the current day on a Moscow-zone calendar; the resulting instant is
        // then printed by a formatter in the default zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Moscow"));
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(calendar.getTime());
    }

    public static boolean isValidTime(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Allowed hours are 10 through 21. 09:59 gives false, 21:59 true, 22:00 false. On a parse
        // failure the calendar still holds the current time, so the current hour decides.
        return calendar.get(Calendar.HOUR_OF_DAY) > 9 && calendar.get(Calendar.HOUR_OF_DAY) < 22;
    }

    public static String cropTime(String date) {
        Date cropped = new Date();
        try {
            cropped = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new SimpleDateFormat("HH:mm:ss").format(cropped);
    }

    public static String getCost(String date, String title, Tariff tariff) {

        for (TariffInfo info : tariff.getTariffInfo()) {

            // Compares only the day part of the delivery date, so date must be in "dd-MM-yyyy"
            // form.
            if (date.equals(cropDate(info.getSapDeliveryDate()))) {

                for (TimeInterval interval : info.getIntervals()) {

                    // The non-short-circuit | evaluates both sides, and equals implies contains,
                    // so contains alone decides. The first matching interval's cost is returned.
                    if (interval.getTitle().contains(title) | interval.getTitle().equals(title)) {
                        return Integer.toString(interval.getCost());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the lowest first-interval cost among the entries for this date and title. A missing
     * date or title, or an empty entry, ends as null through the caught exceptions.
     */
    public static String getCost(String date, String title, Map<String, Tariffs> tariff) {

        try {
            // The first entry's interval seeds the minimum, and the loop then checks every entry
            // including that one. Costs 300, 250 and 400 give "250".
            int minCost = tariff.get(date).get(title).get(0).mTimeIntervals[0].getCost();

            for (TariffInfo info : tariff.get(date).get(title)) {
                if (info.getIntervals()[0].getCost() < minCost) {
                    minCost = info.getIntervals()[0].getCost();
                }
            }
            return Integer.toString(minCost);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    public static String getFrom(String date, String title, Tariff tariff) {

        for (TariffInfo info : tariff.getTariffInfo()) {

            // Unlike getCost, the stored delivery date is not cropped here, so date must equal the
            // stored text exactly, time included.
            if (date.equals(info.getSapDeliveryDate())) {

                for (TimeInterval interval : info.getIntervals()) {

                    if (interval.getTitle().contains(title)) {
                        return interval.getFrom();
                    }

                }
            }
        }

        return null;
    }

    public static String getTo(String date, String title, Tariff tariff) {

        for (TariffInfo info : tariff.getTariffInfo()) {

            // Same exact, uncropped date comparison as getFrom.
            if (date.equals(info.getSapDeliveryDate())) {

                for (TimeInterval interval : info.getIntervals()) {

                    if (interval.getTitle().contains(title)) {
                        return interval.getTo();
                    }

                }
            }
        }

        return null;
    }


    public static TariffInfo getTariffInfo(String date, String title, Tariff tariff) {
        // Both sides are cropped to the day, so any time in date or in the stored delivery date is
        // ignored.
        String fromDate = cropDate(date);

        for (TariffInfo info : tariff.getTariffInfo()) {

            if (fromDate.equals(cropDate(info.getSapDeliveryDate()))) {

                for (TimeInterval interval : info.getIntervals()) {

                    if (interval.getTitle().contains(title)) {
                        // The new object holds only the one matched interval plus warehouse, hour,
                        // minutes and id; no delivery date is set on it.
                        TariffInfo tariffInfo = new TariffInfo();
                        tariffInfo.setIntervals(new TimeInterval[]{interval});
                        tariffInfo.setSapDeliveryWarehouse(info.getSapDeliveryWarehouse());
                        tariffInfo.setSapHour(info.getSapHour());
                        tariffInfo.setSapMinutes(info.getSapMinutes());
                        tariffInfo.setSapId(info.getSapId());
                        return tariffInfo;
                    }

                }
            }
        }

        return null;
    }


    public static TariffInfo getTariffInfo(String date, TimeInterval interval, Tariff tariff) {
        String fromDate = cropDate(date);

        for (TariffInfo info : tariff.getTariffInfo()) {

            // The first entry for the day is used, and the caller's interval is attached without
            // checking it against that entry.
            if (fromDate.equals(cropDate(info.getSapDeliveryDate()))) {

                TariffInfo tariffInfo = new TariffInfo();
                tariffInfo.setIntervals(new TimeInterval[]{interval});
                tariffInfo.setSapDeliveryWarehouse(info.getSapDeliveryWarehouse());
                tariffInfo.setSapHour(info.getSapHour());
                tariffInfo.setSapMinutes(info.getSapMinutes());
                tariffInfo.setSapId(info.getSapId());
                return tariffInfo;

            }
        }

        return null;
    }

    public static boolean getAvailability(String from, String title, Map<String, Tariffs> tariff) {
        Tariffs tariffs = tariff.get(from);

        // Gives false for a missing day or a missing title rather than throwing.
        return tariffs != null && tariffs.containsKey(title);
    }

    public static ArrayList<TimeInterval> getIntervalsByDate(String date, String title, Map<String, Tariffs> tariff) {
        LinkedHashSet<TimeInterval> intervals = new LinkedHashSet<>();

        // Here the outer map is looked up by title and the inner one by date, the reverse of
        // getCost and getAvailability. A missing key throws a NullPointerException.
        for (TariffInfo info : tariff.get(title).get(date)) {
            // Only the first interval of each entry is taken. Removing duplicates relies on
            // TimeInterval's equals and hashCode.
            intervals.add(info.getIntervals()[0]);
        }

        ArrayList<TimeInterval> result = new ArrayList<>(intervals);
        // The intervals are sorted by their parsed start times.
        Collections.sort(result, new Comparator<TimeInterval>() {
            DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

            @Override
            public int compare(TimeInterval o1, TimeInterval o2) {
                try {
                    return f.parse(o1.getFrom()).compareTo(f.parse(o2.getFrom()));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        return result;
    }

    public static String getExactDate(String from, int hour, int minutes) {
        Date date = new Date();

        try {
            date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(from);
            // The deprecated setters work in the default time zone and keep the seconds:
            // "…10:15:30" with 18 and 0 gives "…18:00:30". If parsing fails, both setters are
            // skipped and the current time is returned unchanged.
            date.setHours(hour);
            date.setMinutes(minutes);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(date);
    }
}
