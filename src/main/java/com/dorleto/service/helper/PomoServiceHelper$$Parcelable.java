/*
 * Writes a PomoServiceHelper to an Android Parcel and rebuilds it for Parceler, which is how
 * PomoService gets it from its start intent. Each record starts with an identity int, then a
 * presence marker (-1 for null, 1 for present), then the fields. write and read must use the same
 * field order. identitySet and identityMap ensure a helper met twice is written once, with later
 * occurrences resolved from the map.
 */
package com.dorleto.service.helper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PomoServiceHelper$$Parcelable implements Parcelable, ParcelWrapper<PomoServiceHelper> {
  public static final ParcelableCreator CREATOR = new ParcelableCreator();
  private PomoServiceHelper pomoServiceHelper;

  public PomoServiceHelper$$Parcelable(PomoServiceHelper helper) {
    pomoServiceHelper = helper;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(pomoServiceHelper, parcel, flags, new HashSet<Integer>());
  }

  public static void write(PomoServiceHelper helper, Parcel parcel, int flags, Set<Integer> identitySet) {
    // identityHashCode serves as the per-object key; an object already written stores only this
    // int, and read takes it from identityMap.
    int identity = System.identityHashCode(helper);
    parcel.writeInt(identity);
    if (!identitySet.contains(identity)) {
      identitySet.add(identity);
      if (helper == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(1);
        // Booleans are stored as ints, 1 for true and 0 for false.
        parcel.writeInt(helper.isShowCountdownNoti ? 1 : 0);
        parcel.writeInt(helper.shouldPlayTick ? 1 : 0);
        parcel.writeInt(helper.isEnableAndroidWear ? 1 : 0);
        parcel.writeLong(helper.finishTimeInMillis);
        if (helper.blockAppList == null) {
          // -1 marks a null list; otherwise the size comes before the strings, so [a, b] writes 2,
          // a, b.
          parcel.writeInt(-1);
        } else {
          parcel.writeInt(helper.blockAppList.size());
          for (String appName : helper.blockAppList) {
            parcel.writeString(appName);
          }
        }
        parcel.writeInt(helper.isEnableLockScreen ? 1 : 0);
        parcel.writeInt(helper.tickingSoundResId);
        parcel.writeInt(helper.shouldBlockApps ? 1 : 0);
        parcel.writeInt(helper.isPomoRunning ? 1 : 0);
        parcel.writeInt(helper.isLastMinEnabled ? 1 : 0);
        parcel.writeInt(helper.shouldWakeLock ? 1 : 0);
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public PomoServiceHelper getParcel() {
    return pomoServiceHelper;
  }

  public static final class ParcelableCreator implements Parcelable.Creator<PomoServiceHelper$$Parcelable> {
    @Override
    @SuppressWarnings("unchecked")
    public PomoServiceHelper$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level unparcel starts with a fresh identity map.
      return new PomoServiceHelper$$Parcelable(read(parcel, new HashMap<Integer, Object>()));
    }

    @Override
    public PomoServiceHelper$$Parcelable[] newArray(int size) {
      return new PomoServiceHelper$$Parcelable[size];
    }
  }

  public static PomoServiceHelper read(Parcel parcel, Map<Integer, Object> identityMap) {
    PomoServiceHelper helper;
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      helper = (PomoServiceHelper)identityMap.get(identity);
      // A null stored under a nonzero identity means that object is still being built, so the
      // reference loops back to itself. identityHashCode gives 0 for null, so a null under
      // identity 0 is a genuine null helper.
      if (helper == null && identity != 0) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
    } else {
      if (parcel.readInt() == -1) {
        helper = null;
        identityMap.put(identity, helper);
      } else {
        // The null placeholder goes in before construction so that a loop back to this identity is
        // caught above.
        identityMap.put(identity, null);
        helper = new PomoServiceHelper();
        identityMap.put(identity, helper);
        // Fields are read in exactly the order write stores them; changing one side without the
        // other shifts every later value.
        helper.isShowCountdownNoti = parcel.readInt() == 1;
        helper.shouldPlayTick = parcel.readInt() == 1;
        helper.isEnableAndroidWear = parcel.readInt() == 1;
        helper.finishTimeInMillis = parcel.readLong();
        int size = parcel.readInt();
        ArrayList arrayList;
        // A negative size restores a null list.
        if (size < 0) {
          arrayList = null;
        } else {
          arrayList = new ArrayList(size);
          for (int index = 0; index < size; index++) {
            arrayList.add(parcel.readString());
          }
        }
        helper.blockAppList = arrayList;
        helper.isEnableLockScreen = parcel.readInt() == 1;
        helper.tickingSoundResId = parcel.readInt();
        helper.shouldBlockApps = parcel.readInt() == 1;
        helper.isPomoRunning = parcel.readInt() == 1;
        helper.isLastMinEnabled = parcel.readInt() == 1;
        helper.shouldWakeLock = parcel.readInt() == 1;
      }
    }
    return helper;
  }
}
