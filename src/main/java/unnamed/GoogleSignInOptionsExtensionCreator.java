/*
 * Implements a Parcelable.Creator that rebuilds a GoogleSignInOptionsExtensionParcelable from a
 * parcel. It walks the tagged fields up to an end position computed first, then hands the
 * collected values to the constructor.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;

public final class GoogleSignInOptionsExtensionCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Array slots start as null; the caller fills them.
        return new GoogleSignInOptionsExtensionParcelable[size];
    }

    // Reads fields 1 and 2 as ints and field 3 as a bundle; other fields are skipped.
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ahn.b(parcel);
        // These defaults (0, 0, null) are what the object receives when a field is absent from the
        // parcel.
        int firstField = 0;
        Bundle bundle = null;
        int secondField = 0;
        // Loops until the parcel position reaches the end bound read at the start. Every branch,
        // including default, must consume its field so the position keeps advancing.
        while (parcel.dataPosition() < end) {
            int header = ahn.a(parcel);
            switch (ahn.a(header)) {
                case 1:
                    firstField = ahn.d(parcel, header);
                    continue;
                case 2:
                    secondField = ahn.d(parcel, header);
                    continue;
                case 3:
                    bundle = ahn.h(parcel, header);
                    continue;
                default:
                    ahn.b(parcel, header);
                    continue;
            }
        }
        ahn.i(parcel, end);
        // Field 2 becomes the second constructor argument and the bundle the third, so the order
        // differs from the declaration order above.
        return new GoogleSignInOptionsExtensionParcelable(firstField, secondField, bundle);
    }
}
