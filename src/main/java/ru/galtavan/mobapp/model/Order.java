/*
 * Holds one order as Jackson binds it from JSON, and passes it between Android components as a
 * Parcelable. Jackson fills the fields through the setters or through the annotated fields, and it
 * skips unknown keys. writeToParcel and the Parcel constructor flatten and rebuild every instance
 * field in one fixed sequence, and CREATOR calls that constructor. The two status checks compare
 * the raw status string, ignoring case, against two constants.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * ignoreUnknown lets the JSON carry keys that match no property here; those keys are dropped
 * instead of failing the whole order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable {

	private static final String CONFIRMED_STATUS = "confirmed";
	private static final String PAID_STATUS = "paid";
	@JsonProperty("cartInfo")
	private CartInfo mCartInfo;
	private String mId;
	private String mStatus;
	private int mInvoiceId;
	private String mOrderDate;
	private String mStorageDueToDate;
	private int mAcquiredXxlBonus;
	private boolean mComplete;
	private String mServiceType;
	private String mFormattedId;
	private String mFormattedStatus;
	private String mOrderInfoMsg;
	private String mStorageUntilDate;
	private String mInvoiceDate;
	private int mDocumentId;
	private int mPrice;
	private String mInvoiceNo;
	/**
	 * The JSON key named here fills mFormattedOrderDate, so getFormattedOrderDate returns the
	 * value sent under this key.
	 */
	@JsonProperty("shortFormattedStorageDueToDate")
	private String mFormattedOrderDate;
	private String formattedStorageDueToDate;
	private String formattedStorageUntilDate;
	private String shopPhone;
	private String basketAddress;

    @JsonProperty("bblFee")
    private int bblFee;

    @JsonProperty("bblDiscount")
    private int bblDiscount;

    @JsonProperty("npl")
    private boolean npl;

    public int getBblFee() {
        return bblFee;
    }

    public void setBblFee(int bblFee) {
        this.bblFee = bblFee;
    }

    public int getBblDiscount() {
        return bblDiscount;
    }

    public void setBblDiscount(int bblDiscount) {
        this.bblDiscount = bblDiscount;
    }

    public boolean isNpl() {
        return npl;
    }

    public void setNpl(boolean npl) {
        this.npl = npl;
    }


	public CartInfo getCartInfo() {
		return mCartInfo;
	}

	public void setCartInfo(CartInfo cartInfo) {
		this.mCartInfo = cartInfo;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	/**
	 * mStatus must be non-null because equalsIgnoreCase is called on it; a status of Confirmed or
	 * CONFIRMED also gives true.
	 */
	public boolean isConfirmed() {
		return mStatus.equalsIgnoreCase(CONFIRMED_STATUS);
	}

	/**
	 * Makes the same comparison as isConfirmed, against the paid constant; the two constants
	 * differ, so an order can pass at most one of the two checks.
	 */
	public boolean isPaid() {
		return mStatus.equalsIgnoreCase(PAID_STATUS);
	}

	public int getInvoiceId() {
		return mInvoiceId;
	}

	public void setInvoiceId(int invoiceId) {
		this.mInvoiceId = invoiceId;
	}

	public String getOrderDate() {
		return mOrderDate;
	}

	public void setOrderDate(String orderDate) {
		this.mOrderDate = orderDate;
	}

	public String getStorageDueToDate() {
		return mStorageDueToDate;
	}

	public void setStorageDueToDate(String storageDueToDate) {
		this.mStorageDueToDate = storageDueToDate;
	}

	public int getAcquiredXxlBonus() {
		return mAcquiredXxlBonus;
	}

	public void setAcquiredXxlBonus(int acquiredXxlBonus) {
		this.mAcquiredXxlBonus = acquiredXxlBonus;
	}

	public boolean getComplete() {
		return mComplete;
	}

	public void setComplete(boolean complete) {
		this.mComplete = complete;
	}

	public String getServiceType() {
		return mServiceType;
	}

	public void setServiceType(String serviceType) {
		this.mServiceType = serviceType;
	}

	public String getFormattedId() {
		return mFormattedId;
	}

	public void setFormattedId(String formattedId) {
		this.mFormattedId = formattedId;
	}

	public String getFormattedStatus() {
		return mFormattedStatus;
	}

	public void setFormattedStatus(String formattedStatus) {
		this.mFormattedStatus = formattedStatus;
	}

	public String getOrderInfoMsg() {
		return mOrderInfoMsg;
	}

	public void setOrderInfoMsg(String orderInfoMsg) {
		this.mOrderInfoMsg = orderInfoMsg;
	}

	public String getStorageUntilDate() {
		return mStorageUntilDate;
	}

	public void setStorageUntilDate(String storageUntilDate) {
		this.mStorageUntilDate = storageUntilDate;
	}

	public String getInvoiceDate() {
		return mInvoiceDate;
	}

	public void setInvoiceDate(String invoiceDate) {
		this.mInvoiceDate = invoiceDate;
	}

	public int getDocumentId() {
		return mDocumentId;
	}

	public void setDocumentId(int documentId) {
		this.mDocumentId = documentId;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		this.mPrice = price;
	}

	public String getInvoiceNo() {
		return mInvoiceNo;
	}

	public void setInvoiceNo(String invoiceNo) {
		this.mInvoiceNo = invoiceNo;
	}

	public String getFormattedOrderDate() {
		return mFormattedOrderDate;
	}

	public void setFormattedOrderDate(String mFormattedOrderDate) {
		this.mFormattedOrderDate = mFormattedOrderDate;
	}

	public String getFormattedStorageDueToDate() {
		return formattedStorageDueToDate;
	}

	public void setFormattedStorageDueToDate(String formattedStorageDueToDate) {
		this.formattedStorageDueToDate = formattedStorageDueToDate;
	}

	public String getFormattedStorageUntilDate() {
		return formattedStorageUntilDate;
	}

	public void setFormattedStorageUntilDate(String formattedStorageUntilDate) {
		this.formattedStorageUntilDate = formattedStorageUntilDate;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public String getBasketAddress() {
		return basketAddress;
	}

	public void setBasketAddress(String basketAddress) {
		this.basketAddress = basketAddress;
	}

	/**
	 * Zero tells Android that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CartInfo is nested as its own Parcelable, so it needs a CREATOR of its own to be read
		// back.
		dest.writeParcelable(mCartInfo, flags);
		dest.writeString(mId);
		dest.writeString(mStatus);
		dest.writeInt(mInvoiceId);
		dest.writeString(mOrderDate);
		dest.writeString(mStorageDueToDate);
		dest.writeInt(mAcquiredXxlBonus);
		// Booleans travel as the ints 1 or 0, and the reader treats any nonzero value as true.
		dest.writeInt(mComplete ? 1 : 0);
		dest.writeString(mServiceType);
		dest.writeString(mFormattedId);
		dest.writeString(mFormattedStatus);
		dest.writeString(mOrderInfoMsg);
		dest.writeString(mStorageUntilDate);
		dest.writeString(mInvoiceDate);
		dest.writeInt(mDocumentId);
		// The price goes out with writeFloat, so the reader must use readFloat and cast back to
		// int. Int prices up to 16777216 in magnitude come back unchanged.
		dest.writeFloat(mPrice);
		dest.writeString(mInvoiceNo);
		dest.writeString(mFormattedOrderDate);
		dest.writeString(formattedStorageDueToDate);
		dest.writeString(formattedStorageUntilDate);
		dest.writeString(shopPhone);
		dest.writeString(basketAddress);
		dest.writeInt(bblFee);
		dest.writeInt(bblDiscount);
		dest.writeInt(npl ? 1 : 0);
	}

	/**
	 * No-argument constructor for building an empty order that is then filled through setters,
	 * which is how Jackson creates instances.
	 */
	public Order() {
		super();
	}

	/**
	 * Rebuilds an order from a parcel written by writeToParcel; each read must match the write at
	 * the same position.
	 */
	public Order(Parcel parcel) {
		// Passing CartInfo's class loader lets the parcel find CartInfo's CREATOR when it unpacks
		// the nested object.
		mCartInfo = parcel.readParcelable(CartInfo.class.getClassLoader());
		mId = parcel.readString();
		mStatus = parcel.readString();
		mInvoiceId = parcel.readInt();
		mOrderDate = parcel.readString();
		mStorageDueToDate = parcel.readString();
		mAcquiredXxlBonus = parcel.readInt();
		// Any nonzero int becomes true, so the 1 that writeToParcel writes for a complete order
		// comes back as true.
		mComplete = parcel.readInt() == 0 ? false : true;
		mServiceType = parcel.readString();
		mFormattedId = parcel.readString();
		mFormattedStatus = parcel.readString();
		mOrderInfoMsg = parcel.readString();
		mStorageUntilDate = parcel.readString();
		mInvoiceDate = parcel.readString();
		mDocumentId = parcel.readInt();
		// the price is written as a float
		mPrice = (int) parcel.readFloat();
		mInvoiceNo = parcel.readString();
		mFormattedOrderDate = parcel.readString();
		formattedStorageDueToDate = parcel.readString();
		formattedStorageUntilDate = parcel.readString();
		shopPhone = parcel.readString();
		basketAddress = parcel.readString();
        bblFee = parcel.readInt();
        bblDiscount = parcel.readInt();
        npl = parcel.readInt() == 0 ? false : true;
	}

	/**
	 * Android looks up this static field by the name CREATOR to unparcel orders and to create
	 * typed arrays of a given size.
	 */
	public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
		@Override
		public Order createFromParcel(Parcel in) {
			return new Order(in);
		}

		@Override
		public Order[] newArray(int size) {
			return new Order[size];
		}
	};

}
