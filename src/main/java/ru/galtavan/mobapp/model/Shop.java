/*
 * Holds one shop or pickup point as Jackson binds it through the setters, skipping unknown keys.
 * Latitude and longitude have no setters of their own: setYandexCoords derives them from a
 * comma-separated string, and a parcel restores them directly. The parcel methods share one
 * sequence that ends with the three hours strings. isPartnerPickupPoint classifies the shop by
 * searching the basket address for a marker string.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Shop implements Parcelable {

    /**
     * Lower-case marker that isPartnerPickupPoint searches for inside the lower-cased basket
     * address.
     */
    private static final String PRIVATE_PICKUP_POINT_TEXT = "ппвз";

    private int id;
	private int cityId;
	private String alias;
	private String catalogAddress;
	private String basketAddress;
	private String phone;
	private String description;
	private String metro;
	private String mMetroColor;
	private String mapUrl;
	private String yandexCoords;
	/**
	 * Boxed Doubles, so null means no coordinate was parsed; they are filled only by
	 * setYandexCoords or from a parcel.
	 */
	private Double mLatitude;
	private Double mLongitude;
	/**
	 * Parcelled as the int 1 or 0, like dayAndNight; only 1 reads back as true.
	 */
	private boolean outpost;
	private boolean dayAndNight;
	private String sapShopId;

    //время работы магазина
    private String businessHours;

    //еще одно поле времени работы
    private String hoursCustomers;

    //еще одно поле времени работы
    private String hoursCompanies;

	public Shop() {
		super();
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getCityId() {
		return cityId;
	}
	
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getCatalogAddress() {
		return catalogAddress;
	}
	
	public void setCatalogAddress(String catalogAddress) {
		this.catalogAddress = catalogAddress;
	}
	
	public String getBasketAddress() {
		return basketAddress;
	}
	
	public void setBasketAddress(String basketAddress) {
		this.basketAddress = basketAddress;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getMetro() {
		return metro;
	}
	
	public void setMetro(String metro) {
		this.metro = metro;
	}


	public String getMetroColor() {
		return mMetroColor;
	}

	public void setMetroColor(String metroColor) {
		this.mMetroColor = metroColor;
	}
	
	public String getMapUrl() {
		return mapUrl;
	}
	
	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}
	
	public String getYandexCoords() {
		return yandexCoords;
	}
	
	/**
	 * Stores the raw string, then derives the coordinates. For 37.617635,55.755814, the split
	 * gives 37.617635 as the longitude and 55.755814 as the latitude, each nine characters long. A
	 * longer part leaves its coordinate at the earlier value, which is null on a new shop. A
	 * string that does not split into exactly two parts changes neither coordinate. A null
	 * argument throws NullPointerException, and a part that is not a number throws
	 * NumberFormatException.
	 */
	public void setYandexCoords(String yandexCoords) {
		this.yandexCoords = yandexCoords;
		// "longitude,latitude"; overly long values are skipped
		final String[] coords = yandexCoords.split(",");
		if(coords.length == 2){
			if (coords[1].length() <= 9) {
				mLatitude = Double.parseDouble(coords[1]);
			}
			if (coords[0].length() <= 9) {
				mLongitude = Double.parseDouble(coords[0]);
			}
		}
	}
	
	public Double getLatitude() {
		return mLatitude;
	}

	public Double getLongitude() {
		return mLongitude;
	}

	public boolean isOutpost() {
		return outpost;
	}
	
	public void setOutpost(boolean outpost) {
		this.outpost = outpost;
	}

	public boolean isDayAndNight() {
		return dayAndNight;
	}
	
	public void setDayAndNight(boolean dayAndNight) {
		this.dayAndNight = dayAndNight;
	}

	public String getSapShopId() {
		return sapShopId;
	}
	
	public void setSapShopId(String sapShopId) {
		this.sapShopId = sapShopId;
	}

    /**
     * Lower-cases the basket address with the default locale and looks for the marker anywhere in
     * it, so upper-case occurrences in the address also match; basketAddress must be non-null.
     */
    public boolean isPartnerPickupPoint() {
        return basketAddress.toLowerCase().contains(PRIVATE_PICKUP_POINT_TEXT);
    }

    @Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads in the sequence writeToParcel writes, with the three hours strings last: customers,
	 * then companies, then business hours.
	 */
	public Shop(Parcel parcel) {
		setId(parcel.readInt());
		setCityId(parcel.readInt());
		setAlias(parcel.readString());
		setCatalogAddress(parcel.readString());
		setBasketAddress(parcel.readString());
		setPhone(parcel.readString());
		setDescription(parcel.readString());
		setMetro(parcel.readString());
		setMetroColor(parcel.readString());
		setMapUrl(parcel.readString());
		this.yandexCoords = parcel.readString();
		// The parcelled coordinates are taken as they are rather than derived from yandexCoords, so
		// latitude and longitude arrive exactly as sent. readValue keeps null distinct from a number.
		mLatitude = (Double) parcel.readValue(null);
		mLongitude = (Double) parcel.readValue(null);
		// Only 1 gives true, and writeToParcel writes 1 or 0.
		setOutpost(parcel.readInt()==1);
		setDayAndNight(parcel.readInt()==1);
		setSapShopId(parcel.readString());

        setHoursCustomers(parcel.readString());
        setHoursCompanies(parcel.readString());

        // writeToParcel sends businessHours through getBusinessHours, which turns null into an
        // empty string, so after a round trip this field holds an empty string and not null.
        setBusinessHours(parcel.readString());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());
		dest.writeInt(getCityId());
		dest.writeString(getAlias());
		dest.writeString(getCatalogAddress());
		dest.writeString(getBasketAddress());
		dest.writeString(getPhone());
		dest.writeString(getDescription());
		dest.writeString(getMetro());
		dest.writeString(getMetroColor());
		dest.writeString(getMapUrl());
		// The raw string and both parsed coordinates are written, so the reader restores the
		// coordinates without parsing the string again.
		dest.writeString(getYandexCoords());
		dest.writeValue(getLatitude());
		dest.writeValue(getLongitude());
		dest.writeInt(isOutpost() ? 1 : 0);
		dest.writeInt(isDayAndNight() ? 1 : 0);
		dest.writeString(getSapShopId());
        // The hours strings follow the sequence customers, companies, business hours, matching the
        // constructor's reads.
        dest.writeString(getHoursCustomers());
        dest.writeString(getHoursCompanies());
        dest.writeString(getBusinessHours());
	}

	public static final Parcelable.Creator<Shop> CREATOR = new Parcelable.Creator<Shop>() {
		@Override
		public Shop createFromParcel(Parcel in) {
			return new Shop(in);
		}

		@Override
		public Shop[] newArray(int size) {
			return new Shop[size];
		}
	};

    /**
     * получение времени работы магазина
     * @return время работы магазина или пустая строка
     */
    public String getBusinessHours() {
        return businessHours == null ? "" : businessHours;
    }

    /**
     * установка времени работы магазина
     * @param businessHours время работы магазина
     */
    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    /**
     * получение времени работы магазина
     * @return время работы магазина
     */
    public String getHoursCustomers() {
        return hoursCustomers;
    }

    /**
     * установка времени работы магазина
     * @param hoursCustomers время работы магазина
     */
    public void setHoursCustomers(String hoursCustomers) {
        this.hoursCustomers = hoursCustomers;
    }

    /**
     * получение еще одного времени работы магазина
     * @return время работы магазина. Может быть null.
     */
    public String getHoursCompanies() {
        return hoursCompanies;
    }

    /**
     * установка времени работы магазина
     * @param hoursCompanies время работы магазина
     */
    public void setHoursCompanies(String hoursCompanies) {
        this.hoursCompanies = hoursCompanies;
    }
}
