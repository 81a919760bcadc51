/*
 * Saves view state as a superstate plus a String-to-Bundle map, so several independent sections
 * can share one saved state. writeToParcel writes the superstate, the entry count, all keys, then
 * all bundles. The private Parcel constructor reads them back in exactly that order. For example,
 * {"a" -> b1} is written as 1, ["a"], [b1].
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;
import android.view.AbsSavedState;

public final class ExtendableSavedState extends AbsSavedState {
	/**
	 * Both createFromParcel forms go to the private constructor; the one-argument form passes a
	 * null class loader.
	 */
	public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
		@Override
		public final ExtendableSavedState createFromParcel(Parcel parcel) {
			return new ExtendableSavedState(parcel, null);
		}

		@Override
		public final ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
			return new ExtendableSavedState(parcel, classLoader);
		}

		@Override
		public final ExtendableSavedState[] newArray(int size) {
			return new ExtendableSavedState[size];
		}
	};
	/**
	 * Starts empty for a fresh state and is filled by callers.
	 */
	public final ArrayMap<String, Bundle> states;

	private ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
		super(parcel, classLoader);
		final int size = parcel.readInt();
		// Both arrays are pre-sized to the written count because readStringArray and
		// readTypedArray fill arrays the caller supplies.
		String[] keys = new String[size];
		parcel.readStringArray(keys);
		Bundle[] bundles = new Bundle[size];
		parcel.readTypedArray(bundles, Bundle.CREATOR);
		// Keys and bundles are paired by index, so keys[i] maps to bundles[i].
		this.states = new ArrayMap<>(size);
		for (int i = 0; i < size; i++) {
			this.states.put(keys[i], bundles[i]);
		}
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
	public final void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		int size = this.states.size();
		parcel.writeInt(size);
		String[] keys = new String[size];
		Bundle[] bundles = new Bundle[size];
		// keyAt and valueAt with the same index keep each key beside its own bundle in the two
		// parallel arrays.
		for (int i = 0; i < size; i++) {
			keys[i] = this.states.keyAt(i);
			bundles[i] = this.states.valueAt(i);
		}
		parcel.writeStringArray(keys);
		parcel.writeTypedArray(bundles, 0);
	}
}
