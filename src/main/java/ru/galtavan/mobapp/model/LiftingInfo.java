/*
 * Holds a service id and cost read from JSON and passed between components as a Parcelable,
 * writing the id then the cost and reading them back in that order.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LiftingInfo implements Parcelable {
	@JsonProperty("serviceId")
	public String serviceId;
	@JsonProperty("cost")
	public Integer cost;

	public LiftingInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(serviceId);
		// A null cost is written as 0, so after a parcel round trip it comes back as 0, not null.
		dest.writeInt(cost != null ? cost : 0);
	}

	public static final Parcelable.Creator<LiftingInfo> CREATOR = new Parcelable.Creator<LiftingInfo>() {

		@Override
		public LiftingInfo createFromParcel(Parcel source) {
			return new LiftingInfo(source);
		}

		@Override
		public LiftingInfo[] newArray(int size) {
			return new LiftingInfo[size];
		}
	};

	public LiftingInfo(Parcel in) {
		this.serviceId = in.readString();
		this.cost = in.readInt();
	}
}
