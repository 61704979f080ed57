/*
 * Mutable cart or order details that can be filled from JSON and passed between Android components
 * as a Parcelable. Jackson creates instances with the no-argument constructor, fills the public
 * m-prefixed fields through their @JsonProperty keys and skips unknown keys. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because a Parcel is read back
 * by position. The CREATOR field lets the platform rebuild instances, and the getters and setters
 * read and write the same fields that the JSON and parcel code use.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartInfo implements Parcelable {

	/**
	 * Номер телефона
	 */
	@JsonProperty("phone")
	public String mPhone;
	/**
	 * Название склада
	 */
	@JsonProperty("warehouseName")
	public String mWarehouseName;
	/**
	 * Идентификатор магазина покупки
	 */
	@JsonProperty("shopId")
	public int mShopId;
	/**
	 * Идентификатор пользователя
	 */
	@JsonProperty("userId")
	public String mUserId;
	/**
	 * Код менеджера
	 */
	@JsonProperty("managerCode")
	public String mManagerCode;
	/**
	 * Рекламная кампания
	 */
	@JsonProperty("advertCampaign")
	public String mAdvertCampaign;
	/**
	 * Информация о доставке
	 */
	@JsonProperty("deliveryInfo")
	public DeliveryInfo mDeliveryInfo;
	/**
	 * Удаленный адрес
	 */
	@JsonProperty("remoteAddr")
	public String mRemoteAddr;
	/**
	 * Список товаров
	 */
	@JsonProperty("goods")
	public ItemInfoInOrderList mGoods;
	/**
	 * Дата доставки
	 */
	@JsonProperty("deliveryDate")
	public String mDeliveryDate;
	/**
	 * Идентификатор агента
	 */
	@JsonProperty("agentId")
	public String mAgentId;
	/**
	 * Имя покупателя
	 */
	@JsonProperty("name")
	public String mName;
	/**
	 * SAP идентификатор магазина покупки
	 */
	@JsonProperty("sapShopId")
	public String mSapShopId;
	/**
	 * Идентификатор контрагента
	 */
	@JsonProperty("contractorId")
	public String mContractorId;
	/**
	 * Количество XXL бонусов
	 */
	@JsonProperty("xxlBonus")
	public int mXxlBonus;
	/**
	 * Признак наличия сборки
	 */
	@JsonProperty("hasAssembly")
	public String mHasAssembly;
	/**
	 * Промокод
	 */
	@JsonProperty("promocode")
	public String mPromocode;
	/**
	 * Информация о терминале
	 */
	@JsonProperty("terminalInfo")
	public String mTerminalInfo;
	/**
	 * Номер телефона с форматированием
	 */
	@JsonProperty("formattedPhone")
	public String mFormattedPhone;

	/**
	 * The platform looks up this public static CREATOR by name when unparcelling; it hands each
	 * Parcel to the Parcel constructor.
	 */
	public static final Parcelable.Creator<CartInfo> CREATOR = new Parcelable.Creator<CartInfo>() {
		public CartInfo createFromParcel(Parcel in) {
			return new CartInfo(in);
		}

		public CartInfo[] newArray(int size) {
			return new CartInfo[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: phone, warehouse name, shop
	 * id, user id, manager code, advert campaign, delivery info, remote address, goods, then the
	 * remaining strings with xxlBonus as the second int. Adding or moving a field on one side
	 * without the other misaligns every later read.
	 */
	public CartInfo(Parcel in) {
		setPhone(in.readString());
		setWarehouseName(in.readString());
		setShopId(in.readInt());
		setUserId(in.readString());
		setManagerCode(in.readString());
		setAdvertCampaign(in.readString());
		// DeliveryInfo is read as a nested Parcelable; it has no setter, so it is assigned
		// directly.
		mDeliveryInfo = in.readParcelable(DeliveryInfo.class.getClassLoader());
		setRemoteAddr(in.readString());
		// The goods are read into a raw temporary list and then copied into a new
		// ItemInfoInOrderList, so mGoods is a fresh non-null list after unparcelling, even when no
		// goods were written.
		ArrayList array = new ArrayList();
		in.readList(array, ItemAvailabilityInShop.class.getClassLoader());
		mGoods = new ItemInfoInOrderList();
		mGoods.addAll(array);
		setDeliveryDate(in.readString());
		setAgentId(in.readString());
		setName(in.readString());
		setSapShopId(in.readString());
		setContractorId(in.readString());
		setXxlBonus(in.readInt());
		setHasAssembly(in.readString());
		setPromocode(in.readString());
		setTerminalInfo(in.readString());
		setFormattedPhone(in.readString());
	}

	/**
	 * Jackson uses this constructor during deserialization; every field starts as null or zero.
	 */
	public CartInfo() {
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mPhone);
		dest.writeString(mWarehouseName);
		dest.writeInt(mShopId);
		dest.writeString(mUserId);
		dest.writeString(mManagerCode);
		dest.writeString(mAdvertCampaign);
		// The write flags are passed on so that DeliveryInfo is written with the same flags as
		// this object.
		dest.writeParcelable(mDeliveryInfo, flags);
		dest.writeString(mRemoteAddr);
		// writeList stores a size prefix followed by each element, which readList in the Parcel
		// constructor consumes.
		dest.writeList(mGoods);
		dest.writeString(mDeliveryDate);
		dest.writeString(mAgentId);
		dest.writeString(mName);
		dest.writeString(mSapShopId);
		dest.writeString(mContractorId);
		dest.writeInt(mXxlBonus);
		dest.writeString(mHasAssembly);
		dest.writeString(mPromocode);
		dest.writeString(mTerminalInfo);
		dest.writeString(mFormattedPhone);
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getWarehouseName() {
		return mWarehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		mWarehouseName = warehouseName;
	}

	public int getShopId() {
		return mShopId;
	}

	public void setShopId(int shopId) {
		mShopId = shopId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getAdvertCampaign() {
		return mAdvertCampaign;
	}

	public void setAdvertCampaign(String advertCampaign) {
		mAdvertCampaign = advertCampaign;
	}

	public String getManagerCode() {
		return mManagerCode;
	}

	public void setManagerCode(String managerCode) {
		mManagerCode = managerCode;
	}

	/**
	 * Read-only accessor; mDeliveryInfo is set only by JSON, by the Parcel constructor or by
	 * direct field access.
	 */
	public DeliveryInfo getDeliveryInfo() {
		return mDeliveryInfo;
	}

	public String getRemoteAddr() {
		return mRemoteAddr;
	}

	public void setRemoteAddr(String remoteAddr) {
		mRemoteAddr = remoteAddr;
	}

	public ItemInfoInOrderList getGoods() {
		return mGoods;
	}

	public void setGoods(ItemInfoInOrderList goods) {
		mGoods = goods;
	}

	public String getDeliveryDate() {
		return mDeliveryDate;
	}

	public void setDeliveryDate(String deliveryDate) {
		mDeliveryDate = deliveryDate;
	}

	public String getAgentId() {
		return mAgentId;
	}

	public void setAgentId(String agentId) {
		mAgentId = agentId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getSapShopId() {
		return mSapShopId;
	}

	public void setSapShopId(String sapShopId) {
		mSapShopId = sapShopId;
	}

	public String getContractorId() {
		return mContractorId;
	}

	public void setContractorId(String contractorId) {
		mContractorId = contractorId;
	}

	public int getXxlBonus() {
		return mXxlBonus;
	}

	/**
	 * Returns the same mXxlBonus value as getXxlBonus; both names read one field.
	 */
	public int getXXLBonusSpent() {
		return mXxlBonus;
	}

	public void setXxlBonus(int xxlBonus) {
		mXxlBonus = xxlBonus;
	}

	public String getHasAssembly() {
		return mHasAssembly;
	}

	public void setHasAssembly(String hasAssembly) {
		mHasAssembly = hasAssembly;
	}

	public String getPromocode() {
		return mPromocode;
	}

	public void setPromocode(String promocode) {
		mPromocode = promocode;
	}

	public String getTerminalInfo() {
		return mTerminalInfo;
	}

	public void setTerminalInfo(String terminalInfo) {
		mTerminalInfo = terminalInfo;
	}

	public String getFormattedPhone() {
		return mFormattedPhone;
	}

	public void setFormattedPhone(String formattedPhone) {
		mFormattedPhone = formattedPhone;
	}
}
