/*
 * Identifies a catalog category either by numeric id or by string alias, carries a discount flag,
 * and can travel between Android components as a Parcelable. The Builder copies its three values
 * into a new object through the private no-argument constructor. is(Category) chooses which key to
 * match on: a non-null alias takes priority, otherwise the numeric id is compared. Writing and
 * reading the Parcel both follow the order id, alias, flag.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Промежуточная прослойка, чтобы работать и с ID, и с алиасами.
 */
public class CatalogIdentifier implements Parcelable {
	private int mCategoryId;
	private String mAlias;
	private boolean mIsDiscount;

	private CatalogIdentifier() {
	}

	/**
	 * @deprecated Не используйте конструктор напрямую, используйте Builder.
	 */
	@Deprecated
	public CatalogIdentifier(final int categoryId) {
		mCategoryId = categoryId;
		mAlias = null;
	}

	/**
	 * @deprecated Не используйте конструктор напрямую, используйте Builder.
	 */
	@Deprecated
	public CatalogIdentifier(final String alias) {
		mCategoryId = 0;
		mAlias = alias;
	}

	/**
	 * Example: with alias "sale", only the category alias is compared and the ids are ignored;
	 * with a null alias, id 12 matches a category whose getId() is 12.
	 */
	public boolean is(Category category) {
		if (hasAlias()) {
			return mAlias.equals(category.getAlias());
		} else {
			return mCategoryId == category.getId();
		}
	}

	public void setIsDiscount(final boolean isDiscount) {
		mIsDiscount = isDiscount;
	}

	public boolean isDiscount() {
		return mIsDiscount;
	}

	public int getId() {
		return mCategoryId;
	}

	public String getAlias() {
		return mAlias;
	}

	public boolean hasAlias() {
		return mAlias != null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(mCategoryId);
		dest.writeString(mAlias);
		// The boolean is stored as the int 1 or 0, and on reading only 1 becomes true.
		dest.writeInt(mIsDiscount ? 1 : 0);
	}

	public static final Parcelable.Creator<CatalogIdentifier> CREATOR
			= new Parcelable.Creator<CatalogIdentifier>() {
		@Override
		public CatalogIdentifier createFromParcel(final Parcel source) {
			return new CatalogIdentifier(source);
		}

		@Override
		public CatalogIdentifier[] newArray(final int size) {
			return new CatalogIdentifier[size];
		}
	};

	private CatalogIdentifier(final Parcel source) {
		mCategoryId = source.readInt();
		mAlias = source.readString();
		mIsDiscount = source.readInt() == 1;
	}

	public static class Builder {
		private int mCategoryId;
		private String mAlias;
		private boolean mIsDiscount;

		public Builder setCategoryId(int categoryId) {
			mCategoryId = categoryId;
			return this;
		}

		public Builder setAlias(String alias) {
			mAlias = alias;
			return this;
		}

		public Builder setIsDiscount(final boolean isDiscount) {
			mIsDiscount = isDiscount;
			return this;
		}

		public CatalogIdentifier build() {
			final CatalogIdentifier catalogIdentifier = new CatalogIdentifier();
			catalogIdentifier.setIsDiscount(mIsDiscount);
			catalogIdentifier.mCategoryId = mCategoryId;
			catalogIdentifier.mAlias = mAlias;
			return catalogIdentifier;
		}
	}
}
