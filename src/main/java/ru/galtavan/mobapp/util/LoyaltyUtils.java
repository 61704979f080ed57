package ru.galtavan.mobapp.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.galtavan.mobapp.UApplication;
import ru.galtavan.mobapp.model.participation.Multipliers;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.util.model.ConjugationUtils;

/**
 * Loyalty programme helpers. Goods belong to one of three category colours (GREEN, ORANGE,
 * PURPLE, as the server names them in marketingProductColorType and in the participation
 * multipliers); each colour has its own discount rate: the participation's multipliers (the
 * loyalty screens show them as percent per colour) once the app holds one, else a standard rate.
 */
public class LoyaltyUtils {

    /**
     * Standard discount rates in percent per category colour, for users the app holds no
     * participation of (guests, users who never joined).
     */
    static final int GREEN_RATE = 3;
    static final int ORANGE_RATE = 5;
    static final int PURPLE_RATE = 10;

    private static final int GREEN_COLOR = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int ORANGE_COLOR = Color.rgb(0xFF, 0x98, 0x00);
    private static final int PURPLE_COLOR = Color.rgb(0x9C, 0x27, 0xB0);
    private static final int MARK_SIZE_DP = 12;

    /**
     * The potential loyalty discount in whole roubles: the colour's rate of the price, rounded
     * down. 1999 in an ORANGE category at the standard 5 % gives 99. An unknown or missing colour
     * gives 0.
     */
    public static int getLoyaltyDiscount(int price, String categoryColor) {
        return (int) (price * getRate(categoryColor) / 100);
    }

    public static int getLoyaltyDiscount(Integer price, String categoryColor) {
        return price == null ? 0 : getLoyaltyDiscount(price.intValue(), categoryColor);
    }

    /**
     * What is left of the programme's purchase limit: the total minus what has been released
     * (bought) so far, never below 0. A total of -1 means the programme has no limit, and -1 is
     * returned for it. A missing released value counts as 0.
     */
    public static int getBalanceLimit(int programTotalPrice, Integer releasedVal) {
        if (programTotalPrice == -1) {
            return -1;
        }
        int released = releasedVal == null ? 0 : releasedVal;
        return Math.max(programTotalPrice - released, 0);
    }

    /**
     * Whole days from today to the given end date ("dd-MM-yyyy HH:mm:ss" or "dd-MM-yyyy", the
     * server's formats), 0 once the date has passed or when it cannot be read.
     */
    public static int getLeaveDay(String date) {
        Date end = parseDate(date);
        if (end == null) {
            return 0;
        }
        long days = TimeUnit.MILLISECONDS.toDays(middayOf(end) - middayOf(new Date()));
        return (int) Math.max(days, 0);
    }

    /**
     * The count with the matching Russian noun: 1 gives "1 день", 3 gives "3 дня", 11 gives
     * "11 дней".
     */
    public static String getDays(Context context, int days) {
        return days + " " + ConjugationUtils.getPluralForDays(days);
    }

    /**
     * The count with the matching Russian noun: 1 gives "1 месяц", 3 gives "3 месяца", 12 gives
     * "12 месяцев".
     */
    public static String getMonth(Context context, int months) {
        String noun;
        int lastTwo = Math.abs(months) % 100;
        int last = lastTwo % 10;
        if (lastTwo > 10 && lastTwo < 20) {
            noun = "месяцев";
        } else if (last == 1) {
            noun = "месяц";
        } else if (last >= 2 && last <= 4) {
            noun = "месяца";
        } else {
            noun = "месяцев";
        }
        return months + " " + noun;
    }

    /**
     * Marks the item's category colour with a round mark in that colour. The view is hidden for an
     * item without a known colour.
     */
    public static void setSmileToView(String categoryColor, ImageView view) {
        if (view == null) {
            return;
        }
        Integer color = getColor(categoryColor);
        if (color == null) {
            view.setImageDrawable(null);
            view.setVisibility(View.GONE);
            return;
        }
        int size = (int) DimensionUtils.convertDpsToPx(MARK_SIZE_DP, view.getContext());
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(color);
        mark.setSize(size, size);
        view.setImageDrawable(mark);
        view.setVisibility(View.VISIBLE);
    }

    static double getRate(String categoryColor) {
        if (categoryColor == null) {
            return 0;
        }
        Multipliers rates = participationRates();
        switch (categoryColor.trim().toUpperCase(Locale.US)) {
            case "GREEN":
                return rates != null ? rates.getGREEN() : GREEN_RATE;
            case "ORANGE":
                return rates != null ? rates.getORANGE() : ORANGE_RATE;
            case "PURPLE":
                return rates != null ? rates.getPURPLE() : PURPLE_RATE;
            default:
                return 0;
        }
    }

    /**
     * The per-colour rates of the participation the app holds (user or contractor), or null while
     * it holds none.
     */
    private static Multipliers participationRates() {
        Context context = UApplication.getContext();
        if (!(context instanceof UApplication) || ((UApplication) context).getGlobalState() == null) {
            return null;
        }
        Participation participation = ((UApplication) context).getGlobalState().getLoyalty().getParticipation();
        return participation == null ? null : participation.getMultipliers();
    }

    private static Integer getColor(String categoryColor) {
        if (categoryColor == null) {
            return null;
        }
        switch (categoryColor.trim().toUpperCase(Locale.US)) {
            case "GREEN":
                return GREEN_COLOR;
            case "ORANGE":
                return ORANGE_COLOR;
            case "PURPLE":
                return PURPLE_COLOR;
            default:
                return null;
        }
    }

    private static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        for (String pattern : new String[]{"dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(date.trim());
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return null;
    }

    private static long middayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
