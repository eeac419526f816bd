package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Can be built by Jackson through the no-argument constructor, and can also be passed across
 * Android components as a Parcelable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LPRewardList implements Parcelable {

	public String reward_code;
	public String description;
	public String reward_string;
	public String ref_data;
	public int order;

	/**
	 * Jackson needs this empty constructor to create the object before it fills the public fields.
	 */
	public LPRewardList() {

	}

	/**
	 * It reads fields in exactly the order writeToParcel writes them: four strings, then the int
	 * order. Adding a field means changing both methods in step.
	 */
	public LPRewardList(Parcel in) {
		reward_code = in.readString();
		description = in.readString();
		reward_string = in.readString();
		ref_data = in.readString();
		order = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(reward_code);
		parcel.writeString(description);
		parcel.writeString(reward_string);
		parcel.writeString(ref_data);
		parcel.writeInt(order);
	}

	/**
	 * Android calls CREATOR to rebuild instances, and arrays of them, from a Parcel.
	 */
	public static final Creator<LPRewardList> CREATOR = new Creator<LPRewardList>() {
		@Override
		public LPRewardList createFromParcel(Parcel in) {
			return new LPRewardList(in);
		}

		@Override
		public LPRewardList[] newArray(int size) {
			return new LPRewardList[size];
		}
	};

	@Override
	public String toString() {
		return "LPRewardList{" +
				"reward_code='" + reward_code + '\'' +
				", description='" + description + '\'' +
				", reward_string='" + reward_string + '\'' +
				", refdata='" + ref_data + '\'' +
				", order=" + order +
				'}';
	}
}
