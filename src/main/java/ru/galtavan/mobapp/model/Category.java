/*
 * Parcelable catalog category that Jackson fills from JSON and that Android can pass between
 * components. It carries an id, names, a goods count, an alias and an image link, plus a separate
 * discount category id and discount goods count. Instances also come from the copy constructor,
 * from the not-found stub and from DiscountFactory, which turns a category's discount data into a
 * standalone discount category. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Категория
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Category implements Parcelable {
	/**
	 * Идентификатор категории
	 */
	private int id;
	/**
	 * Название категории
	 */
	private String name;
	/**
	 * Количество товаров в категории
	 */
	private int mGoodsCount;
	/**
	 * Алиас
	 */
	private String alias;
	/**
	 * Ссылка на изображение
	 */
	private String imageUrl;
	/**
	 * Название категории
	 */
	private String categoryName;
	/**
	 * Является ли категория скидочной
	 */
	public boolean isDiscount;
	/**
	 * Идентификатор скидочной категории
	 */
	@JsonProperty("discountCategoryId")
	private int mDiscountCategoryId;
	/**
	 * Количество скидочных товаров
	 */
	@JsonProperty("discountGoodsCount")
	private int mDiscountGoodsCount;

	/** Класс парсинга из parcel */
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	/**
	 * Leaves the discount flag, the discount category id and the discount goods count at false and
	 * zero.
	 */
	public Category(int id, String name, int mGoodsCount, String alias, String imageUrl, String categoryName) {
		super();
		this.id = id;
		this.name = name;
		this.mGoodsCount = mGoodsCount;
		this.alias = alias;
		this.imageUrl = imageUrl;
		this.categoryName = categoryName;
	}

	/**
	 * Copies all nine fields from the given category through its getters; a null argument throws
	 * NullPointerException.
	 */
	public Category(Category parent) {
		setId(parent.getId());
		setName(parent.getName());
		setGoodsCount(parent.getGoodsCount());
		setAlias(parent.getAlias());
		setImageUrl(parent.getImageUrl());
		setCategoryName(parent.getCategoryName());
		setDiscount(parent.isDiscount());
		setDiscountCategoryId(parent.getDiscountCategoryId());
		setDiscountGoodsCount(parent.getDiscountGoodsCount());
	}

	public Category() {
	}

	/**
	 * Returns a placeholder with id -1, alias "not_found", an empty image link and the given name
	 * as both name and categoryName, so it can be told apart by that id or alias.
	 */
	public static Category getNotFoundStub(final String name) {
		Category category = new Category();
		category.id = -1;
		category.name = name;
		category.mGoodsCount = 0;
		category.alias = "not_found";
		category.imageUrl = "";
		category.categoryName = name;
		return category;
	}

	public int getDiscountCategoryId() {
		return mDiscountCategoryId;
	}

	public void setDiscountCategoryId(int categoryId) {
		mDiscountCategoryId = categoryId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getGoodsCount() {
		return mGoodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		mGoodsCount = goodsCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isDiscount() {
		return isDiscount;
	}

	public void setDiscount(boolean isDiscount) {
		this.isDiscount = isDiscount;
	}

	public int getDiscountGoodsCount() {
		return mDiscountGoodsCount;
	}

	public void setDiscountGoodsCount(int goodsCount) {
		mDiscountGoodsCount = goodsCount;
	}

	/**
	 * Reads id, name, goods count, discount category id, alias, image URL, category name, the
	 * discount flag and the discount goods count in the order writeToParcel writes them.
	 */
	public Category(Parcel in) {
		setId(in.readInt());
		setName(in.readString());
		setGoodsCount(in.readInt());
		setDiscountCategoryId(in.readInt());
		setAlias(in.readString());
		setImageUrl(in.readString());
		setCategoryName(in.readString());
		setDiscount(in.readByte() != 0);
		setDiscountGoodsCount(in.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The discount flag is written as a single byte and read back with readByte, unlike the
		// int fields around it; any reordering here must be mirrored in the Parcel constructor.
		dest.writeInt(getId());
		dest.writeString(getName());
		dest.writeInt(getGoodsCount());
		dest.writeInt(getDiscountCategoryId());
		dest.writeString(getAlias());
		dest.writeString(getImageUrl());
		dest.writeString(getCategoryName());
		dest.writeByte((byte) (isDiscount() ? 1 : 0));
		dest.writeInt(getDiscountGoodsCount());
	}

	/**
	 * Builds discount categories: the discount category id becomes both the id and the discount
	 * category id, and the flag is set to true.
	 */
	public static class DiscountFactory {
		/**
		 * Example: a category with discountCategoryId 42 and discountGoodsCount 7 gives a category
		 * with id 42, goods count 7 and isDiscount true, with no alias or image; the source's own
		 * id and name are not used.
		 */
		public static Category newInstance(final Category category, final String name) {
			return newInstance(category.getDiscountCategoryId(), category.getDiscountGoodsCount(), name);
		}
		public static Category newInstance(final int categoryId, final int goodsCount, final String name) {
			final Category discountCategory = new Category();
			discountCategory.setId(categoryId);
			discountCategory.setDiscountCategoryId(categoryId);
			discountCategory.setName(name);
			// The discount count goes into goodsCount, while the new object's discount goods count
			// stays 0.
			discountCategory.setGoodsCount(goodsCount);
			discountCategory.setDiscount(true);
			return discountCategory;
		}
	}
}
