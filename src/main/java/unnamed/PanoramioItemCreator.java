/*
 * Rebuilds PanoramioItem objects from a Parcel through its Parcel constructor and allocates typed
 * arrays for Parcelable unmarshalling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltanex.wikitudepremium.PanoramioItem;

public final class PanoramioItemCreator implements Parcelable.Creator {
	
	public PanoramioItemCreator() {
		super();
	}

	public PanoramioItem createFromParcel(Parcel source) {
		return new PanoramioItem(source);
	}

	public PanoramioItem[] newArray(int size) {
		return new PanoramioItem[size];
	}
}
