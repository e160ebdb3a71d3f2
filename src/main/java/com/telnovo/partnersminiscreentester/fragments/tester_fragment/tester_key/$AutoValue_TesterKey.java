package com.telnovo.partnersminiscreentester.fragments.tester_fragment.tester_key;

/**
 * What AutoValue generates for TesterKey, which has no properties.
 */
abstract class $AutoValue_TesterKey extends TesterKey {

  $AutoValue_TesterKey() {
  }

  @Override
  public String toString() {
    return "TesterKey{}";
  }

  @Override
  public boolean equals(Object o) {
    return o == this || o instanceof TesterKey;
  }

  @Override
  public int hashCode() {
    return 1;
  }
}
