package org.eu.archaeologica.ilium;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.eu.archaeologica.ilium";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stable";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "1.2";
}
