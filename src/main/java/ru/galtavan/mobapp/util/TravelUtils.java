/*
 * Builds display text for a traveller count and for CalendarDay values, and compares two
 * CalendarDays by date.
 */
package ru.galtavan.mobapp.util;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public class TravelUtils {

    public static String makeSelectedPeopleString(int countAdult, int countChild, int countBaby) {
        // Each non-zero group is appended, joined by ", ", with the singular phrase for a count of
        // 1 and the plural phrase otherwise. Counts (2, 1, 0) give the plural adult phrase, then
        // the singular 2–12 child phrase, and no infant part. All zeros give an empty string.
        String result = "";

        if (countAdult > 0) {
            if (countAdult == 1) {
                result = countAdult + " взрослый";
            } else {
                result = countAdult + " взрослыx";
            }
        }

        if (countChild > 0) {
            if (!result.isEmpty()) {
                result += ", ";
            }
            if (countChild == 1) {
                result += countChild + " ребенок 2-12 лет";
            } else {
                result += countChild + " детей 2-12 лет";
            }
        }

        if (countBaby > 0) {
            if (!result.isEmpty()) {
                result += ", ";
            }
            if (countBaby == 1) {
                result += countBaby + " ребенок до 2 лет";
            } else {
                result += countBaby + " детей до 2 лет";
            }
        }
        return result;
    }

    public static String getDateString(CalendarDay day) {
        // The month field is zero-based here, so 1 is added. Nothing is zero-padded: day 5 of
        // month index 0 prints as "5.1." followed by the year.
        return day.getDay() + "." + (day.getMonth() + 1) + "." + day.getYear();
    }

    public static boolean compareDate(CalendarDay day1, CalendarDay day2) {
        // true если 1 раньше 2
        if (day1.getYear() < day2.getYear()) {
            return true;
        } else if (day1.getYear() == day2.getYear() && day1.getMonth() < day2.getMonth()) {
            return true;
        } else if (day1.getYear() == day2.getYear() && day1.getMonth() == day2.getMonth() && day1.getDay() < day2.getDay()) {
            return true;
        }
        return false;
    }
}
