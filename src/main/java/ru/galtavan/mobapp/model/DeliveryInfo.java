package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The delivery part of an order: where (address, city, postal code), when (tariff, date), lifting
 * to the floor and the costs. The delivery screens fill it step by step; it is sent with the order
 * and comes back inside the confirmed order's cart info. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeliveryInfo implements Parcelable {

    /**
     * The street address as text (Address.toString); the city is kept apart in city.
     */
    @JsonProperty("address")
    public String address;
    @JsonProperty("addressInfo")
    public Address addressInfo;
    @JsonProperty("city")
    private String city;
    @JsonProperty("zipCode")
    private String zipCode;
    /**
     * The chosen tariff, narrowed to the one chosen time interval.
     */
    @JsonProperty("tariff")
    private TariffInfo tariff;
    /**
     * "dd-MM-yyyy HH:mm" as the tariff screen builds it.
     */
    @JsonProperty("deliveryDate")
    private String deliveryDate;
    /**
     * The same date as shown to the user.
     */
    @JsonProperty("formattedDeliveryDate")
    private String formattedDeliveryDate;
    /**
     * Delivery cost in roubles.
     */
    @JsonProperty("cost")
    private int cost;
    /**
     * Whether the tariff offers lifting to the floor.
     */
    @JsonProperty("availableLifting")
    private boolean availableLifting;
    /**
     * Whether the house has a lift (lifting is cheaper then).
     */
    @JsonProperty("elevator")
    private boolean elevator;
    @JsonProperty("floorNumber")
    private int floorNumber;
    /**
     * Lifting service id from the lifting cost reply; null when no lifting is ordered.
     */
    @JsonProperty("liftingServiceId")
    private String liftingServiceId;
    /**
     * Lifting cost in roubles, 0 when no lifting is ordered.
     */
    @JsonProperty("liftingCost")
    public int liftingCost;
    /**
     * The recipient's note to the courier.
     */
    @JsonProperty("notes")
    private String notes;

    public DeliveryInfo() {
    }

    protected DeliveryInfo(Parcel in) {
        address = in.readString();
        addressInfo = in.readParcelable(Address.class.getClassLoader());
        city = in.readString();
        zipCode = in.readString();
        tariff = in.readParcelable(TariffInfo.class.getClassLoader());
        deliveryDate = in.readString();
        formattedDeliveryDate = in.readString();
        cost = in.readInt();
        availableLifting = in.readByte() != 0;
        elevator = in.readByte() != 0;
        floorNumber = in.readInt();
        liftingServiceId = in.readString();
        liftingCost = in.readInt();
        notes = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeParcelable(addressInfo, flags);
        dest.writeString(city);
        dest.writeString(zipCode);
        dest.writeParcelable(tariff, flags);
        dest.writeString(deliveryDate);
        dest.writeString(formattedDeliveryDate);
        dest.writeInt(cost);
        dest.writeByte((byte) (availableLifting ? 1 : 0));
        dest.writeByte((byte) (elevator ? 1 : 0));
        dest.writeInt(floorNumber);
        dest.writeString(liftingServiceId);
        dest.writeInt(liftingCost);
        dest.writeString(notes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DeliveryInfo> CREATOR = new Parcelable.Creator<DeliveryInfo>() {
        @Override
        public DeliveryInfo createFromParcel(Parcel in) {
            return new DeliveryInfo(in);
        }

        @Override
        public DeliveryInfo[] newArray(int size) {
            return new DeliveryInfo[size];
        }
    };

    @JsonProperty("address")
    public String getAddress() {
        return address;
    }

    @JsonProperty("address")
    public void setAddress(String address) {
        this.address = address;
    }

    @JsonProperty("addressInfo")
    public Address getAddressInfo() {
        return addressInfo;
    }

    @JsonProperty("addressInfo")
    public void setAddressInfo(Address addressInfo) {
        this.addressInfo = addressInfo;
    }

    @JsonProperty("city")
    public String getCity() {
        return city;
    }

    @JsonProperty("city")
    public void setCity(String city) {
        this.city = city;
    }

    @JsonProperty("zipCode")
    public String getZipCode() {
        return zipCode;
    }

    @JsonProperty("zipCode")
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    @JsonProperty("tariff")
    public TariffInfo getTariff() {
        return tariff;
    }

    @JsonProperty("tariff")
    public void setTariff(TariffInfo tariff) {
        this.tariff = tariff;
    }

    @JsonProperty("deliveryDate")
    public String getDeliveryDate() {
        return deliveryDate;
    }

    @JsonProperty("deliveryDate")
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    @JsonProperty("formattedDeliveryDate")
    public String getFormattedDeliveryDate() {
        return formattedDeliveryDate;
    }

    @JsonProperty("formattedDeliveryDate")
    public void setFormattedDeliveryDate(String formattedDeliveryDate) {
        this.formattedDeliveryDate = formattedDeliveryDate;
    }

    @JsonProperty("cost")
    public int getCost() {
        return cost;
    }

    @JsonProperty("cost")
    public void setCost(int cost) {
        this.cost = cost;
    }

    @JsonProperty("availableLifting")
    public boolean getAvailableLifting() {
        return availableLifting;
    }

    /**
     * A missing value (the tariff reply did not say) counts as no lifting.
     */
    @JsonProperty("availableLifting")
    public void setAvailableLifting(Boolean availableLifting) {
        this.availableLifting = availableLifting != null && availableLifting;
    }

    @JsonProperty("elevator")
    public boolean getElevator() {
        return elevator;
    }

    @JsonProperty("elevator")
    public void setElevator(boolean elevator) {
        this.elevator = elevator;
    }

    @JsonProperty("floorNumber")
    public int getFloorNumber() {
        return floorNumber;
    }

    @JsonProperty("floorNumber")
    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    @JsonProperty("liftingServiceId")
    public void setLiftingServiceId(String liftingServiceId) {
        this.liftingServiceId = liftingServiceId;
    }

    @JsonProperty("liftingCost")
    public int getLiftingCost() {
        return liftingCost;
    }

    @JsonProperty("liftingCost")
    public void setLiftingCost(int liftingCost) {
        this.liftingCost = liftingCost;
    }

    @JsonProperty("notes")
    public void setNotes(String notes) {
        this.notes = notes;
    }
}
