/*
 * Holds one product review as Jackson binds it from JSON, including a nested author object, and
 * carries it as a Parcelable. In the parcel, the nested UserInfo is flattened to its name string.
 * The Parcel constructor creates a new UserInfo before it restores the name through setName. Read
 * and write sequences must stay identical.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import ru.galtavan.mobapp.bl.UsageDuration;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Review implements Parcelable{

	private int mId;
	private float mMark;
	private String mDate;
	private String mResume;
	private String mPros;
	@JsonProperty("contras")
	private String mCons;
	/**
	 * The JSON nests the author under userInfo; only the name is kept, through the private
	 * UserInfo class.
	 */
	@JsonProperty("userInfo")
	private UserInfo mUserInfo;
	private int mRating;
	/**
	 * The JSON key durationOfUsage maps to a UsageDuration, which the parcel carries with
	 * writeSerializable and readSerializable.
	 */
	@JsonProperty("durationOfUsage")
	private UsageDuration mUsageDuration;

	public Review() {
		super();
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public float getMark() {
		return mMark;
	}

	public void setMark(float mark) {
		this.mMark = mark;
	}

	public String getDate() {
		return mDate;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String getResume() {
		return mResume;
	}

	public void setResume(String resume) {
		this.mResume = resume;
	}

	public String getPros() {
		return mPros;
	}

	public void setPros(String pros) {
		this.mPros = pros;
	}

	public String getCons() {
		return mCons;
	}

	public void setCons(String cons) {
		this.mCons = cons;
	}

	/**
	 * A JSON review without userInfo leaves mUserInfo null, and this then returns null.
	 * writeToParcel calls this too.
	 */
	public String getUserName() {
		return mUserInfo == null ? null : mUserInfo.getName();
	}

	/**
	 * Writes into the nested UserInfo, so mUserInfo must exist first; the Parcel constructor
	 * creates it before calling this.
	 */
	public void setName(String name) {
		this.mUserInfo.setName(name);
	}

	public int getRating() {
		return mRating;
	}

	public void setRating(int rating) {
		this.mRating = rating;
	}

	public UsageDuration getUsageDuration() {
		return mUsageDuration;
	}

	public void setUsageDuration(UsageDuration usageDuration) {
		this.mUsageDuration = usageDuration;
	}

	/**
	 * Creates a fresh UserInfo first so that setName has an object to write to. A review with no
	 * userInfo is written with a null name and comes back with a UserInfo holding null, so
	 * getUserName still returns null.
	 */
	public Review(Parcel parcel) {
		mUserInfo = new UserInfo();
		setId(parcel.readInt());
		setName(parcel.readString());
		setMark(parcel.readFloat());
		setDate(parcel.readString());
		setUsageDuration((UsageDuration)parcel.readSerializable());
		setResume(parcel.readString());
		setPros(parcel.readString());
		setCons(parcel.readString());
		setRating(parcel.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The author travels as a single string instead of a nested object, and the sequence must
	 * match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(getUserName());
		dest.writeFloat(getMark());
		dest.writeString(getDate());
		dest.writeSerializable(getUsageDuration());
		dest.writeString(getResume());
		dest.writeString(getPros());
		dest.writeString(getCons());
		dest.writeInt(getRating());
	}

	public static final Parcelable.Creator<Review> CREATOR = new Parcelable.Creator<Review>() {
		@Override
		public Review createFromParcel(Parcel in) {
			return new Review(in);
		}

		@Override
		public Review[] newArray(int size) {
			return new Review[size];
		}
	};

	/**
	 * Keeps only the author's name from the userInfo JSON object; other keys inside it are
	 * ignored.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	private static class UserInfo {

		@JsonProperty("name")
		private String mName;
		private UserInfo() {
			super();
		}

		private String getName() {
			return mName;
		}

		private void setName(String name) {
			this.mName = name;
		}
	}
}
