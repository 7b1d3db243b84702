package com.Calnolia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.calnolia.Newark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "newark";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "4.5";
  public static final String[] tenant = "newarkcollegeinstitute".split(",");
  public static final String project = "calnolia";
  public static final String stage = "production";
  public static final String multiApp = "NO";
  public static final String stripe = "YOUR_STRIPE_PUBLISHABLE_KEY";
  public static final String appname = "NCI Mobile";
}
