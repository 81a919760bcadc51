// Stands in for Play services' SafeParcelReader: reads an object's fields from a parcel. The
// object and each field start with an int header: its low 16 bits are the field id, its high 16
// bits the size in bytes, or 0xffff when the size follows as an int.
package unnamed;

import android.os.Parcel;

public final class ParcelReader {
	private static int size(Parcel parcel, int header) {
		return (header & 0xffff0000) == 0xffff0000 ? parcel.readInt() : header >>> 16;
	}

	/** Reads the object's header; returns the position where its block ends. */
	public static int readHeader(Parcel parcel) {
		int size = size(parcel, parcel.readInt());
		return parcel.dataPosition() + size;
	}

	/**
	 * Size unchecked here; SafeParcelReader fails unless an int field holds 4 bytes.
	 */
	public static int readInt(Parcel parcel, int header) {
		size(parcel, header);
		return parcel.readInt();
	}

	public static String readString(Parcel parcel, int header) {
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		if (size == 0) {
			return null;
		}
		String value = parcel.readString();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static void skipUnknownField(Parcel parcel, int header) {
		int size = size(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	/** Fails unless reading stopped exactly at the block's end. */
	public static void finishBlock(Parcel parcel, int end) {
		if (parcel.dataPosition() != end) {
			throw new IllegalStateException("Read stopped at " + parcel.dataPosition() + ", not at the block end " + end);
		}
	}
}
