/*
 * Concrete parcelable TesterKey with no state. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so restoring through CREATOR simply builds a new instance.
 */
package com.telnovo.partnersminiscreentester.fragments.tester_fragment.tester_key;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_TesterKey extends $AutoValue_TesterKey {
  public static final Parcelable.Creator<AutoValue_TesterKey> CREATOR
      = new Parcelable.Creator<AutoValue_TesterKey>() {
    @Override
    public AutoValue_TesterKey createFromParcel(Parcel in) {
      return new AutoValue_TesterKey(in);
    }

    @Override
    public AutoValue_TesterKey[] newArray(int size) {
      return new AutoValue_TesterKey[size];
    }
  };

  public AutoValue_TesterKey() {
    super();
  }

  private AutoValue_TesterKey(Parcel in) {
    this();
  }

  /**
   * Writes no data, matching the Parcel constructor that reads none. Any added state would need
   * writes here and reads there in the same order.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public int describeContents() {
    // Zero tells the platform that the parceled contents hold no file descriptors.
    return 0;
  }

}
