/*
 * Describes a numeric range filter with an id, title, measure and a from/to Range, filled from
 * JSON and passed between components as a Parcelable. Two filters are equal when their ids and
 * ranges match; title and measure are ignored. The range is parcelled as a nested Parcelable and
 * read back with its class loader.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NumericFilter implements Parcelable {

	@JsonProperty("id")
	private int mId;

	@JsonProperty("title")
	private String mTitle;
	
	@JsonProperty("measure")
	private String mMeasure;

	@JsonProperty("range")
	private Range mRange;

	public NumericFilter() {
	}

	public NumericFilter(int id, Range range) {
		mId = id;
		mRange = range;
	}

	@Override
	public boolean equals(Object o) {
		// Calls mRange.equals, so the left-hand filter must have a range. Equal ranges have the
		// same from and to: 10..50 equals 10..50 but not 10..60.
		return o instanceof NumericFilter && mId == ((NumericFilter) o).mId && mRange.equals(((NumericFilter) o).mRange);
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setRange(Range range) {
		mRange = range;
	}

	/**
	 * Delegates to the range, so getFrom and getTo need setRange, the two-argument constructor,
	 * JSON or a parcel to have supplied one.
	 */
	public int getFrom() {
		return mRange.getFrom();
	}

	public int getTo() {
		return mRange.getTo();
	}
        
    public String getMeasure() {
        return mMeasure;
    }

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Range implements Parcelable {

		@JsonProperty("from")
		private int mFrom;

		@JsonProperty("to")
		private int mTo;

		public Range() {
		}

		public Range(int from, int to) {
			mFrom = from;
			mTo = to;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Range && mFrom == ((Range) o).mFrom && mTo == ((Range) o).mTo;
		}

		public int getFrom() {
			return mFrom;
		}

		public int getTo() {
			return mTo;
		}

		/**
		 * Private, so after construction the bounds change only through the parcel constructor or
		 * Jackson's field binding.
		 */
		private void setFrom(int from) {
			mFrom = from;
		}

		private void setTo(int to) {
			mTo = to;
		}

		/*
		 * Realize Parcelable
		 */

		public static final Creator<Range> CREATOR = new Creator<Range>() {
			@Override
			public Range createFromParcel(Parcel in) {
				return new Range(in);
			}

			@Override
			public Range[] newArray(int size) {
				return new Range[size];
			}
		};

		/**
		 * Reads from, then to, the order writeToParcel writes them.
		 */
		public Range(Parcel parcel) {
			setFrom(parcel.readInt());
			setTo(parcel.readInt());
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(getFrom());
			dest.writeInt(getTo());
		}

	}

	/*
	 * Realize Parcelable
	 */

	public static final Creator<NumericFilter> CREATOR = new Creator<NumericFilter>() {
		@Override
		public NumericFilter createFromParcel(Parcel in) {
			return new NumericFilter(in);
		}

		@Override
		public NumericFilter[] newArray(int size) {
			return new NumericFilter[size];
		}
	};

	/**
	 * Reads id, title, measure, then range, the order writeToParcel uses. Range's class loader lets the
	 * parcel resolve the nested type.
	 */
	public NumericFilter(Parcel parcel) {
		setId(parcel.readInt());
		setTitle(parcel.readString());
		mMeasure = parcel.readString();
		setRange(parcel.readParcelable(Range.class.getClassLoader()));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(getId());
		dest.writeString(getTitle());
		dest.writeString(getMeasure());
		// Written last, after id, title and measure, matching the read order in the parcel
		// constructor.
		dest.writeParcelable(mRange, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
