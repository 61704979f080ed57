/*
 * Holds one delivery time window: a title, start and end text in the dd-MM-yyyy HH:mm:ss pattern,
 * and a cost. The hour and minute getters parse both ends on first use and cache the results.
 * compareTo orders windows by their start text, and Tariff's sorted sets rely on that order. Only
 * title, from, to and cost travel through a Parcel.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class TimeInterval implements Parcelable, Comparable {
    @JsonIgnore
    public int id;
    public String title;
    public String from;
    public String to;
    public int cost;

    /**
     * Filled by findMaxMin; they read 0 until it runs, or after a failed parse.
     */
    private int minHour;
    private int minMinute;
    private int maxHour;
    private int maxMinute;

    /**
     * Guards findMaxMin so parsing happens at most once per instance.
     */
    boolean findMaxMin = false;

    public TimeInterval() {

    }

    public TimeInterval(Parcel in) {
        setTitle(in.readString());
        setFrom(in.readString());
        setTo(in.readString());
        setCost(in.readInt());
    }

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; id and the cached hour and minute values
        // are not written.
        dest.writeString(title);
        dest.writeString(from);
        dest.writeString(to);
        dest.writeInt(cost);
    }

    public int getMinHour() {
        findMaxMin();
        return minHour;
    }

    public int getMaxHour() {
        findMaxMin();
        return maxHour;
    }

    public int getMinMinute() {
        findMaxMin();
        return minMinute;
    }

    public int getMaxMinute() {
        findMaxMin();
        return maxMinute;
    }

    private void findMaxMin() {
        if (!findMaxMin) {
            // Set before parsing, so a parse failure is not retried and the cached fields keep 0.
            findMaxMin = true;

            Date fromTime;
            Date toTime;
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            try {
                fromTime = sdf.parse(from);
                toTime = sdf.parse(to);

                // A from ending in 09:30:00 gives minHour 9 and minMinute 30.
                minHour = fromTime.getHours();
                minMinute = fromTime.getMinutes();

                maxHour = toTime.getHours();
                maxMinute = toTime.getMinutes();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        return "С " + from + " до " + to;
    }

    @Override
    public int compareTo(Object o) {
        TimeInterval that = (TimeInterval) o;
        // Compares start text as plain strings: within one day 10:00:00 sorts before 14:00:00, but
        // across days the dd-MM-yyyy prefix orders by day of month first. Equal starts count as
        // equal, so a TreeSet keeps only one of them.
        return from.compareTo(that.from);
    }

    public static final Creator<TimeInterval> CREATOR = new Creator<TimeInterval>() {
        public TimeInterval createFromParcel(Parcel parcel) {
            return new TimeInterval(parcel);
        }

        public TimeInterval[] newArray(int size) {
            return new TimeInterval[size];
        }
    };
}
