/*
 * Describes one delivery option: its sap-prefixed fields, title, description, type id, its time
 * intervals and a precise-type flag. Jackson fills the annotated public fields from JSON, skips
 * unknown properties and leaves out nulls when writing. Tariff groups options by sapDeliveryDate
 * and title and uses the first entry of mTimeIntervals for each.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TariffInfo implements Parcelable {
    @JsonIgnore
    public int id;
    @JsonProperty("sapId")
    public String sapId;
    @JsonProperty("title")
    public String title;
    @JsonProperty("description")
    public String description;
    @JsonProperty("typeId")
    public String typeId;
    @JsonProperty("sapDeliveryDate")
    public String sapDeliveryDate;
    @JsonProperty("sapDeliveryWarehouse")
    public String sapDeliveryWarehouse;
    @JsonProperty("sapHour")
    public String sapHour;
    @JsonProperty("sapMinutes")
    public String sapMinutes;
    @SerializedName("timeIntervals")
    @JsonProperty("timeIntervals")
    public TimeInterval[] mTimeIntervals;

    @JsonProperty("sapPreciseType")
    public Boolean sapPreciseType;

    @JsonIgnore
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Boolean isSapPreciseType() {
        return sapPreciseType;
    }

    public void setSapPreciseType(boolean sapPreciseType) {
        this.sapPreciseType = sapPreciseType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSapId() {
        return sapId;
    }

    public void setSapId(String sapId) {
        this.sapId = sapId;
    }

    public String getSapDeliveryDate() {
        return sapDeliveryDate;
    }

    public void setSapDeliveryDate(String sapDeliveryDate) {
        this.sapDeliveryDate = sapDeliveryDate;
    }

    public String getSapDeliveryWarehouse() {
        return sapDeliveryWarehouse;
    }

    public void setSapDeliveryWarehouse(String sapDeliveryWarehouse) {
        this.sapDeliveryWarehouse = sapDeliveryWarehouse;
    }

    public String getSapHour() {
        return sapHour;
    }

    public void setSapHour(String sapHour) {
        this.sapHour = sapHour;
    }

    public String getSapMinutes() {
        return sapMinutes;
    }

    public void setSapMinutes(String sapMinutes) {
        this.sapMinutes = sapMinutes;
    }

    public TimeInterval[] getIntervals() {
        return mTimeIntervals;
    }

    public void setIntervals(TimeInterval[] intervals) {
        mTimeIntervals = intervals;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor read for read, with the intervals
        // between typeId and sapDeliveryDate; id is left out.
        dest.writeString(sapId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(typeId);
        dest.writeParcelableArray(mTimeIntervals, flags);
        dest.writeString(sapDeliveryDate);
        dest.writeString(sapDeliveryWarehouse);
        dest.writeString(sapHour);
        dest.writeString(sapMinutes);
        // Written as one byte that is 1 only for TRUE.
        dest.writeByte((byte) (Boolean.TRUE.equals(sapPreciseType) ? 1 : 0));
    }

    public TariffInfo(Parcel in) {
        setSapId(in.readString());
        setTitle(in.readString());
        setDescription(in.readString());
        setTypeId(in.readString());
        Parcelable[] parcelables = in.readParcelableArray(TimeInterval.class.getClassLoader());
        // Copied into a TimeInterval[] because readParcelableArray returns Parcelable[]; a null
        // array stays null.
        setIntervals(parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, TimeInterval[].class));
        setSapDeliveryDate(in.readString());
        setSapDeliveryWarehouse(in.readString());
        setSapHour(in.readString());
        setSapMinutes(in.readString());
        setSapPreciseType(in.readByte() != 0);
    }

    public TariffInfo() {
    }

    public static final Parcelable.Creator<TariffInfo> CREATOR = new Parcelable.Creator<TariffInfo>() {
        public TariffInfo createFromParcel(Parcel parcel) {
            return new TariffInfo(parcel);
        }

        public TariffInfo[] newArray(int size) {
            return new TariffInfo[size];
        }
    };
}
