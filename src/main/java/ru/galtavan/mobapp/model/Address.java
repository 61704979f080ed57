package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery address saved for the user, or typed on the delivery screen. The JSON keys are those
 * of the order's address block (ConfirmedOrder.AddressInfo). Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Parcelable {

    /**
     * Server id of a saved address; 0 for an address not saved yet.
     */
    @JsonProperty("addressId")
    public int addressId;
    @JsonProperty("zipCode")
    public String zipCode;
    /**
     * Alias of the city (as in City.getAlias), used when the address is saved.
     */
    @JsonProperty("aliasCityName")
    public String cityAlias;
    @JsonProperty("town")
    public String town;
    @JsonProperty("street")
    public String street;
    @JsonProperty("home")
    public String home;
    @JsonProperty("flat")
    public String flat;

    public Address() {
    }

    /**
     * Reads the fields in writeToParcel's order. An empty parcel gives an empty address (id 0, all
     * texts null), which the delivery screen then fills through the setters.
     */
    public Address(Parcel in) {
        addressId = in.readInt();
        zipCode = in.readString();
        cityAlias = in.readString();
        town = in.readString();
        street = in.readString();
        home = in.readString();
        flat = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(addressId);
        dest.writeString(zipCode);
        dest.writeString(cityAlias);
        dest.writeString(town);
        dest.writeString(street);
        dest.writeString(home);
        dest.writeString(flat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @JsonProperty("zipCode")
    public String getZipCode() {
        return zipCode;
    }

    @JsonProperty("zipCode")
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @JsonProperty("aliasCityName")
    public void setCityAlias(String cityAlias) {
        this.cityAlias = cityAlias;
    }

    @JsonProperty("town")
    public void setTown(String town) {
        this.town = town;
    }

    @JsonProperty("street")
    public void setStreet(String street) {
        this.street = street;
    }

    @JsonProperty("home")
    public void setHome(String home) {
        this.home = home;
    }

    @JsonProperty("flat")
    public void setFlat(String flat) {
        this.flat = flat;
    }

    /**
     * First line of an address row: street, house and flat, e.g. "Ленина, д. 5, кв. 12". Empty
     * parts are left out.
     */
    @JsonIgnore
    public String getTitle() {
        List<String> parts = new ArrayList<>();
        addPart(parts, "", street);
        addPart(parts, "д. ", home);
        addPart(parts, "кв. ", flat);
        return join(parts);
    }

    /**
     * Second line of an address row: postal code and town, e.g. "620000, Екатеринбург".
     */
    @JsonIgnore
    public String getSubtitle() {
        List<String> parts = new ArrayList<>();
        addPart(parts, "", zipCode);
        addPart(parts, "", town);
        return join(parts);
    }

    /**
     * The street address without the town (getTitle); the town is shown next to it separately.
     */
    @Override
    public String toString() {
        return getTitle();
    }

    private static void addPart(List<String> parts, String prefix, String value) {
        if (value != null && !value.trim().isEmpty()) {
            parts.add(prefix + value.trim());
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
