/*
 * Abstract Parcelable base whose writeString helper writes an empty string in place of empty
 * values, leaving describeContents and writeToParcel to subclasses.
 */
package android.framework;

import android.assist.Assert;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class IParcelable implements Parcelable {
	
	/**
	 * @param val 该字符串可能为“空”
	 */
	public final void writeString(Parcel dest, String val) {
		if (dest != null) {
			val = Assert.notEmpty(val) ? val : "";
			dest.writeString(val);
		}
	}
	
	@Override
	public abstract int describeContents();
	
	@Override
	public abstract void writeToParcel(Parcel dest, int flags);
}
