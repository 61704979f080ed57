/*
 * Holds one named group of product characteristics, filled from JSON by Jackson and passed between
 * Android components as a Parcelable. The group carries an id, a name and a list of
 * DescriptionUnit entries. Each entry is built from JSON by CharecteristicsDeserializer rather
 * than by field annotations, and parcels itself. Writing and reading a parcel must keep the same
 * field order in both the outer and the nested class, since Parcel stores values by position only.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import ru.galtavan.mobapp.util.deserialization.CharecteristicsDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ItemCharacteristicsUnit implements Parcelable {

    /**
     * Bound to the JSON key "characteristics" and exposed through getDescription rather than a
     * getter named after the field.
     */
    @JsonProperty("characteristics")
    private List<DescriptionUnit> mDescriptionUnitList;

    @JsonProperty("groupName")
	private String groupName;
    
    @JsonProperty("groupId")
    private int mGroupId;

    public ItemCharacteristicsUnit() {
    }
    
    public List<DescriptionUnit> getDescription() {
        return mDescriptionUnitList;
    }

    public void setDescriptionUnitList(List<DescriptionUnit> mDescriptionUnitList) {
        this.mDescriptionUnitList = mDescriptionUnitList;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    
    public int getGroupId() {
        return mGroupId;
    }
    
    public void setGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    /*
    *
    *   Realize Parcelable
    *
    * */


    public static final Creator<ItemCharacteristicsUnit> CREATOR = new Creator<ItemCharacteristicsUnit>() {
        @Override
        public ItemCharacteristicsUnit createFromParcel(Parcel in) {
            return new ItemCharacteristicsUnit(in);
        }

        @Override
        public ItemCharacteristicsUnit[] newArray(int size) {
            return new ItemCharacteristicsUnit[size];
        }
    };

    /**
     * Reads group id, group name, then the typed list, the same order writeToParcel writes them;
     * createTypedArrayList rebuilds each entry through DescriptionUnit.CREATOR.
     */
    public ItemCharacteristicsUnit(Parcel parcel) {
        setGroupId(parcel.readInt());
        setGroupName(parcel.readString());
        mDescriptionUnitList = parcel.createTypedArrayList(DescriptionUnit.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(getGroupId());
        parcel.writeString(getGroupName());
        // Written last; writeTypedList writes each entry through DescriptionUnit.writeToParcel.
        parcel.writeTypedList(getDescription());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One characteristic row: title, measure, value list and two flags. Jackson builds it with
     * CharecteristicsDeserializer, so the fields carry no JsonProperty keys of their own.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonDeserialize(using = CharecteristicsDeserializer.class)
    public static class DescriptionUnit implements Parcelable {

        private String mTitle;

        private boolean mMain;

        /**
         * A characteristic can have several values, kept in order; the parcel stores them with
         * writeStringList and rebuilds them with createStringArrayList.
         */
        private ArrayList<String> mValue;

        private String mMeasure;

        private boolean mHidden;

        public boolean isMain() {
            return mMain;
        }

        public void setMain(boolean mMain) {
            this.mMain = mMain;
        }

        public ArrayList<String> getValue() {
            return mValue;
        }

        public void setValue(ArrayList<String> mValue) {
            this.mValue = mValue;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getMeasure() {
            return mMeasure;
        }

        public void setMeasure(String mMeasure) {
            this.mMeasure = mMeasure;
        }

        public boolean isHidden() {
            return mHidden;
        }

        public void setHidden(boolean hidden) {
            this.mHidden = hidden;
        }

        /*
        *
        *   Realize Parcelable
        *
        * */
        public static final Creator<DescriptionUnit> CREATOR = new Creator<DescriptionUnit>() {
            @Override
            public DescriptionUnit createFromParcel(Parcel in) {
                return new DescriptionUnit(in);
            }

            @Override
            public DescriptionUnit[] newArray(int size) {
                return new DescriptionUnit[size];
            }
        };

        public DescriptionUnit() {
        }

        /**
         * Flags travel as ints: 1 reads as true and any other value as false. The order is main,
         * value, title, measure, hidden, matching writeToParcel.
         */
        public DescriptionUnit(Parcel parcel) {
            setMain(parcel.readInt() == 1);
            setValue(parcel.createStringArrayList());
            setTitle(parcel.readString());
            setMeasure(parcel.readString());
            setHidden(parcel.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Flags are encoded as 1 for true and 0 for false, which the parcel constructor
            // decodes by comparing with 1.
            parcel.writeInt(isMain() ? 1 : 0);
            parcel.writeStringList(getValue());
            parcel.writeString(getTitle());
            parcel.writeString(getMeasure());
            parcel.writeInt(isHidden() ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
