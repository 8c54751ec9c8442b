/*
 * Rebuilds GoogleSignInOptions objects from a Parcel and creates typed arrays of them, acting as a
 * Parcelable.Creator. createFromParcel reads the object header to find where the object ends, then
 * reads one field at a time and dispatches on each field's id. Fields missing from the parcel keep
 * their starting value of null, 0 or false. The collected values are then passed to the
 * GoogleSignInOptions constructor.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class GoogleSignInOptionsCreator
  implements Parcelable.Creator
{
  @Override
  public final Object[] newArray(int size)
  {
    return new GoogleSignInOptions[size];
  }
  
  @Override
  public final Object createFromParcel(Parcel parcel)
  {
    int end = SafeParcelReader.validateObjectHeader(parcel);
    ArrayList scopes = null;
    Account account = null;
    String firstString = null;
    String secondString = null;
    ArrayList extensions = null;
    int versionCode = 0;
    boolean firstFlag = false;
    boolean secondFlag = false;
    boolean thirdFlag = false;
    int header;
    while (parcel.dataPosition() < end)
    {
      header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      case 1: 
        versionCode = SafeParcelReader.readInt(parcel, header);
        break;
      case 2: 
        // Fields 2 and 9 are lists whose elements are rebuilt by the element types' own CREATORs.
        scopes = SafeParcelReader.createTypedList(parcel, header, Scope.CREATOR);
        break;
      case 3: 
        account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
        break;
      case 4: 
        firstFlag = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 5: 
        secondFlag = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 6: 
        thirdFlag = SafeParcelReader.readBoolean(parcel, header);
        break;
      case 7: 
        firstString = SafeParcelReader.createString(parcel, header);
        break;
      case 8: 
        secondString = SafeParcelReader.createString(parcel, header);
        break;
      case 9: 
        extensions = SafeParcelReader.createTypedList(parcel, header, GoogleSignInOptionsExtensionParcelable.CREATOR);
        break;
      default: 
        // Skipping unknown ids lets a parcel that carries extra fields still be read, instead of
        // the loop stopping on it.
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      }
    }
    SafeParcelReader.ensureAtEnd(parcel, end);
    // The argument order differs from the field ids: the flags from fields 4 to 6 come before the
    // strings from fields 7 and 8.
    return new GoogleSignInOptions(versionCode, scopes, account, firstFlag, secondFlag, thirdFlag, firstString, secondString, extensions);
  }
}
