package com.microsoft.azure.android;

/** Android resource. */
public final class R {
  /** Defines any Android string resources. */
  public static final class string {
    public static final int dummyString = 0x7f0801bb;
  }
}
