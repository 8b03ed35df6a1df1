package org.calvanex.twa;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.calvanex.twa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "play";
  public static final int VERSION_CODE = 202000;
  public static final String VERSION_NAME = "2.2.0-play";
}
