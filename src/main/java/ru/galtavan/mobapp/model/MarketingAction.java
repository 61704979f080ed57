package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A marketing action (promotion) an item takes part in; Item only checks whether there are any.
 * Parcelable, because Item writes its list with writeList. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketingAction implements Parcelable {

    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;

    public MarketingAction() {
    }

    protected MarketingAction(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MarketingAction> CREATOR = new Parcelable.Creator<MarketingAction>() {
        @Override
        public MarketingAction createFromParcel(Parcel in) {
            return new MarketingAction(in);
        }

        @Override
        public MarketingAction[] newArray(int size) {
            return new MarketingAction[size];
        }
    };
}
