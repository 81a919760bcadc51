package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.view.AbsSavedState;

/**
 * Saved state that carries a map of named Bundles alongside the superclass state. The parcel
 * layout is super state, entry count, key array, then Bundle array.
 */
public final class ExtendableSavedState extends AbsSavedState {
	public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
		@Override
		public final ExtendableSavedState createFromParcel(Parcel parcel) {
			return new ExtendableSavedState(parcel, null, (byte) 0);
		}

		@Override
		public final ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
			return new ExtendableSavedState(parcel, classLoader, (byte) 0);
		}

		@Override
		public final ExtendableSavedState[] newArray(int i) {
			return new ExtendableSavedState[i];
		}
	};
	public final ArrayMap<String, Bundle> states;

	private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
		super(parcel, classLoader);
		// Read order must mirror writeToParcel exactly. The count comes first so both arrays can
		// be preallocated to the written length.
		final int size = parcel.readInt();
		String[] strArr = new String[size];
		// The array passed in must already have the length that was written, or the read fails.
		parcel.readStringArray(strArr);
		Bundle[] bundleArr = new Bundle[size];
		parcel.readTypedArray(bundleArr, Bundle.CREATOR);
		this.states = new ArrayMap<>(size);
		for (int i = 0; i < size; i++) {
			this.states.put(strArr[i], bundleArr[i]);
		}
	}

	// Used by CREATOR
	ExtendableSavedState(Parcel parcel, ClassLoader classLoader, byte b) {
		this(parcel, classLoader);
	}

	public ExtendableSavedState(Parcelable parcelable) {
		super(parcelable);
		this.states = new ArrayMap<>();
	}

	@Override
	public final String toString() {
		return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
	}

	@Override
	public final void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		int size = this.states.size();
		// The count is written before the arrays because the reader needs it to size them.
		parcel.writeInt(size);
		String[] strArr = new String[size];
		Bundle[] bundleArr = new Bundle[size];
		for (int i2 = 0; i2 < size; i2++) {
			strArr[i2] = this.states.keyAt(i2);
			bundleArr[i2] = this.states.valueAt(i2);
		}
		parcel.writeStringArray(strArr);
		parcel.writeTypedArray(bundleArr, 0);
	}
}
