/*
 * Holds one line of an order or cart as Jackson binds it from JSON, with most fields taking the
 * key named in their annotation. The same values also travel as a Parcelable. The Parcel
 * constructor reads through the setters, and writeToParcel writes through the getters, in one
 * shared sequence.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown JSON keys are skipped, so extra server fields do not stop the item from binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderInfo implements Parcelable {

	/**
	 * The JSON key goodId fills mItemId; each other annotated field likewise takes the key given
	 * in its own annotation.
	 */
	@JsonProperty("goodId")
	private int mItemId;
	@JsonProperty("amount")
	private int mAmount;
	/**
	 * This field is public and has no annotation, so Jackson binds it under its own name. It is
	 * separate from mAvailabilityDateString, which comes from strAvailabilityDate.
	 */
	public String availabilityDate;
	@JsonProperty("amountInCart")
	private int mAmountInCart;
	@JsonProperty("price")
	private int mPrice;
	@JsonProperty("name")
	private String mName;
	@JsonProperty("strAvailabilityDate")
	private String mAvailabilityDateString;
	/**
	 * Marked deprecated but still read and written in the parcel, so removing it means changing
	 * both parcel methods together.
	 */
	@Deprecated
	@JsonProperty("availableAmount")
	private int mAvailableAmount;
	@JsonProperty("loyaltyPrice")
	private int loyaltyPrice;
	@JsonProperty("bblTotalDiscount")
	private int mBblTotalDiscount;
	@JsonProperty("xxlBonus")
	private int mXxlBonus;

	public int getmXxlBonus() {
		return mXxlBonus;
	}

	public void setmXxlBonus(int xxlbonus) {
		this.mXxlBonus = xxlbonus;
	}

	public int getLoyaltyPrice() {
		return loyaltyPrice;
	}

	public void setLoyaltyPrice(int loyaltyPrice) {
		this.loyaltyPrice = loyaltyPrice;
	}

	public int getBblTotalDiscount() {
		return mBblTotalDiscount;
	}

	public void setBblTotalDiscount(int mBblDiscount) {
		this.mBblTotalDiscount = mBblDiscount;
	}

	public void setAvailabilityDate(String availabilityDate) {
		this.availabilityDate = availabilityDate;
	}

	public String getAvailabilityDate() {
		return availabilityDate;

	}

	public String getAvailabilityDateString() {
		return mAvailabilityDateString;
	}

	public void setAvailabilityDateString(String availabilityDateString) {
		this.mAvailabilityDateString = availabilityDateString;
	}

	public int getItemId() {
		return mItemId;
	}

	public void setItemId(int itemId) {
		this.mItemId = itemId;
	}

	public int getAvailableAmount() {
		return mAvailableAmount;
	}

	public void setAvailableAmount(int availableAmount) {
		this.mAvailableAmount = availableAmount;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		this.mAmount = amount;
	}
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getPrice() {
		return mPrice;
	}

	public void setPrice(int price) {
		this.mPrice = price;
	}


	public int getAmountInCart() {
		return mAmountInCart;
	}

	public void setAmountInCart(int amountInCart) {
		this.mAmountInCart = amountInCart;
	}

	public OrderInfo() {
		super();
	}

	/**
	 * Reads the values in the sequence writeToParcel writes them, which is not the field
	 * declaration order. The availability date comes first, then the item id, amount and available
	 * amount, and the bonus and discount come last.
	 */
	public OrderInfo(Parcel parcel) {
		setAvailabilityDate(parcel.readString());
		setItemId(parcel.readInt());
		setAmount(parcel.readInt());
		setAvailableAmount(parcel.readInt());
		setAvailabilityDateString(parcel.readString());
		setAmountInCart(parcel.readInt());
		setPrice(parcel.readInt());
		setName(parcel.readString());
		setLoyaltyPrice(parcel.readInt());
		setmXxlBonus(parcel.readInt());
		setBblTotalDiscount(parcel.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getAvailabilityDate());
		dest.writeInt(getItemId());
		dest.writeInt(getAmount());
		dest.writeInt(getAvailableAmount());
		dest.writeString(getAvailabilityDateString());
		dest.writeInt(getAmountInCart());
		dest.writeInt(getPrice());
		dest.writeString(getName());
		dest.writeInt(getLoyaltyPrice());
		dest.writeInt(getmXxlBonus());
		dest.writeInt(getBblTotalDiscount());
	}

	public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel in) {
			return new OrderInfo(in);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

}
