/*
 * Parcelable creator that rebuilds a Scope from a field-tagged parcel block. It reads where the
 * block ends, then takes the version and scope URI fields up to that end and skips any other
 * field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

public final class ScopeCreator implements Parcelable.Creator {

    @Override
    public final Object[] newArray(int size) {
        return new Scope[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        // Absent fields leave the version at 0 and the URI null.
        int version = 0;
        String scopeUri = null;

        while(parcel.dataPosition() < end) { // read fields until the end of the object's block
            int header = parcel.readInt();
            // The low 16 bits of each header are the field id; for example, a header whose id is 2
            // reads the scope string.
            switch('\uffff' & header) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    scopeUri = ParcelReader.readString(parcel, header);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
            }
        }

        ParcelReader.finishBlock(parcel, end);
        return new Scope(version, scopeUri);
    }
}
