/*
 * Holds the delivery options for an order as an array of TariffInfo and regroups them for display
 * by date and tariff title. createDates turns the options' delivery dates into a day-ordered list
 * whose positions serve as date indexes. mappingData maps each date index to titles sorted
 * alphabetically, each with a set of intervals ordered by start, and the public getters answer
 * costs, titles and intervals from that map. Formatted date labels add a bold today or tomorrow
 * line when the date matches the device clock.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import ru.galtavan.mobapp.util.TimeFormattingUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tariff implements Parcelable {
    private Boolean liftingAvailable;
    /**
     * Source for every derived view: each entry is one option with a delivery date, a title and
     * intervals. It must be non-null before any date or title getter runs.
     */
    public TariffInfo[] tariffInfoList;

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array is written before the flag, and the Parcel constructor reads them in the same
        // order; message is not written, so it is null after a round trip.
        dest.writeParcelableArray(tariffInfoList, flags);
        // A null flag is written as 0, so it comes back as false rather than null.
        dest.writeByte((byte) (Boolean.TRUE.equals(liftingAvailable) ? 1 : 0));
    }

    public TariffInfo[] getTariffInfo() {
        return tariffInfoList;
    }

    public void setTariffInfo(TariffInfo[] value) {
        this.tariffInfoList = value;
    }

    public Boolean getLiftingAvailable() {
        return liftingAvailable;
    }

    public void setLiftingAvailable(Boolean liftingAvailable) {
        this.liftingAvailable = liftingAvailable;
    }

    public Tariff(Parcel in) {
        Parcelable[] parcelables = in.readParcelableArray(TariffInfo.class.getClassLoader());
        // readParcelableArray returns Parcelable[], so it is copied into a TariffInfo[] of the
        // same length; a null array stays null.
        setTariffInfo(parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, TariffInfo[].class));
        setLiftingAvailable(in.readByte() != 0);
    }

    public Tariff() {
    }

    /**
     * These are caches derived from tariffInfoList and are not parceled. Only mFormattedDates is
     * ever stored here, so while mDates and mTitles are null the getters rebuild the dates and the
     * title map on each call.
     */
    private List<String> mDates;
    private List<SpannableStringBuilder> mFormattedDates;
    private HashMap<Integer, Map<String, TreeSet<TimeInterval>>> mTitles;

    public List<String> getDates() {
        // Dates are distinct and in day order, and index 0 is the first of them. Every date index
        // in this class refers to this list.
        return mDates == null ? createDates() : mDates;
    }

    /**
     * All labels are built on first use and reused afterwards; dateIndex is a position in
     * getDates, and an index out of range throws.
     */
    public SpannableStringBuilder getFormattedDate(int dateIndex) {
        List<SpannableStringBuilder> dates = mFormattedDates == null ? formatDates() : mFormattedDates;
        return dates.get(dateIndex);
    }

    public List<String> getTariffsTitles(int dateIndex) {
        // Titles come out in alphabetical order because each day's map is a TreeMap, and a title's
        // position in this list is the index getMinCost(int, int) takes.
        Map<String, TreeSet<TimeInterval>> tariffsMap = mTitles == null ? mappingData().get(dateIndex) : mTitles.get(dateIndex);
        return new ArrayList<String>(tariffsMap.keySet());
    }

    public Map<String, TreeSet<TimeInterval>> getTimeIntervals(int date) {
        return mTitles == null ? mappingData().get(date) : mTitles.get(date);
    }

    public List<TimeInterval> getTimeIntervals(int date, String tariffTitle) {
        return new ArrayList<TimeInterval>(((mTitles == null ? mappingData() : mTitles).get(date).get(tariffTitle)));
    }

    public TimeInterval getFirstInterval() {
        // Returns the first interval met, which is the earliest-starting interval of the
        // alphabetically first title on the first date.
        Map<String, TreeSet<TimeInterval>> listMap = getTimeIntervals(0);
        for (String title : listMap.keySet()) {
            for (TimeInterval interval : listMap.get(title)) return interval;
        }
        return null;
    }

    public String getFirstTitle() {
        return getTimeIntervals(0).keySet().iterator().next();
    }

    public int getMinCost(String date, String title) {
        // Both lookups use indexOf, so date must be one of getDates and title one of that day's
        // titles; otherwise -1 reaches the overload and its map lookup fails.
        int dateIndex = getDates().indexOf(date);
        int tarrifIndex = getTariffsTitles(dateIndex).indexOf(title);

        return getMinCost(dateIndex, tarrifIndex);
    }

    public int getMinCost(int date, int time) {
        String firstTitle = getTariffsTitles(date).get(time);
        Iterator<TimeInterval> iterator = getTimeIntervals(date).get(firstTitle).iterator();

        // The minimum starts at the first interval's cost, then the second loop lowers it; an
        // empty set gives 0. For costs 300, 150 and 200 in start order, the result is 150.
        int minCost = 0;
        while (iterator.hasNext()) {
            minCost = iterator.next().cost;
            break;
        }

        while (iterator.hasNext()) {
            TimeInterval interval = iterator.next();
            if (interval.cost < minCost) minCost = interval.cost;
        }

        return minCost;
    }

    /**
     * Counts titles per date, not intervals, and keeps the largest: for dates offering 2, 3 and 1
     * titles it returns 3, and with no dates it returns 0.
     */
    public int getMaxIntervals() {
        int maxCount = 0;
        int dateCount = getDates().size();
        for (int i = 0; i < dateCount; i++) {
            int count = getTariffsTitles(i).size();
            if (count > maxCount) {
                maxCount = count;
            }
        }

        return maxCount;
    }

    // Groups the first interval of each tariff by date index and tariff title
    private Map<Integer, Map<String, TreeSet<TimeInterval>>> mappingData() {
        HashMap<Integer, Map<String, TreeSet<TimeInterval>>> titles = new HashMap<Integer, Map<String, TreeSet<TimeInterval>>>();

        List<String> dates = getDates();

        int dateCount = dates.size();
        for (TariffInfo dateInfo : tariffInfoList) {
            Integer dateIndex = dates.indexOf(dateInfo.getSapDeliveryDate());
            Map<String, TreeSet<TimeInterval>> courierTypes;

            if (!titles.containsKey(dateIndex)) {
                titles.put(dateIndex, new TreeMap<String, TreeSet<TimeInterval>>());
            }

            courierTypes = titles.get(dateIndex);

            if (!courierTypes.containsKey(dateInfo.title)) {
                courierTypes.put(dateInfo.title, new TreeSet<TimeInterval>());
            }

            // Only the first interval of each option is stored, so mTimeIntervals needs at least
            // one entry. Options whose first intervals start at the same time collapse into one
            // element, because TreeSet compares intervals by start.
            courierTypes.get(dateInfo.title).add(dateInfo.mTimeIntervals[0]);
        }

        return titles;
    }

    private List<SpannableStringBuilder> formatDates() {
        mFormattedDates = new ArrayList<SpannableStringBuilder>(getDates().size());

        for (String date : getDates()) {
            mFormattedDates.add(getFormattedDate(date));
        }

        return mFormattedDates;
    }

    private List<String> createDates() {
        // Ordered by day, not as text ("dd-MM-yyyy" text puts 01-01 before 31-12).
        TreeSet<String> set = new TreeSet<String>(new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return dayFirst(a).compareTo(dayFirst(b));
            }

            private String dayFirst(String date) {
                // Rearranges dd-MM-yyyy into yyyyMMdd plus any trailing text, so comparing the
                // results as text orders by year, then month, then day; strings shorter than 10
                // characters are compared unchanged.
                return date.length() < 10 ? date : date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2) + date.substring(10);
            }
        });
        for (TariffInfo info : tariffInfoList) {
            String date = info.sapDeliveryDate;
            if (!set.contains(date)) {
                set.add(date);
            }
        }

        return new ArrayList<String>(set);
    }

    private SpannableStringBuilder getFormattedDate(String sapDeliveryDate) {
        Date date = new Date();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            // If parsing fails, the stack trace is printed and date keeps the current time, so the
            // label shows today's day and weekday.
            date = new SimpleDateFormat("dd-MM-yyyy").parse(sapDeliveryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Spanned firstDesc = setFirst(sapDeliveryDate);
        if (firstDesc != null)
            builder.append(firstDesc).append('\n');

        return builder
                .append(new SimpleDateFormat("dd.MM ").format(date))
                .append(TimeFormattingUtils.getWeekDayCut(date));
    }

    private Spanned setFirst(String delevryDate) {
        // Today and tomorrow use the same dd-MM-yyyy pattern as the delivery dates, so a substring
        // test finds them; adding one DAY_OF_YEAR through Calendar rolls over month and year ends.
        String curDate = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        String nextDate;

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        nextDate = new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime());

        if (delevryDate.contains(curDate)) {
            return Html.fromHtml("<b>Сегодня<b>");
        } else if (delevryDate.contains(nextDate)) {
            return Html.fromHtml("<b>Завтра<b>");
        } else {
            return null;
        }
    }

    public TariffInfo getTariffInfo(String date, String title, TimeInterval timeInterval) {
        for (TariffInfo tariffInfo : tariffInfoList) {
            // TimeInterval does not override equals, so timeInterval must be the very object
            // stored in the option, such as one returned by getTimeIntervals; an equal-looking
            // copy does not match, and then null is returned.
            if (tariffInfo.getSapDeliveryDate().equals(date) && tariffInfo.getTitle().equals(title) && tariffInfo.getIntervals()[0].equals(timeInterval)) {
                return tariffInfo;
            }
        }

        return null;
    }

    public static final Parcelable.Creator<Tariff> CREATOR = new Parcelable.Creator<Tariff>() {
        public Tariff createFromParcel(Parcel parcel) {
            return new Tariff(parcel);
        }

        public Tariff[] newArray(int size) {
            return new Tariff[size];
        }
    };
}
