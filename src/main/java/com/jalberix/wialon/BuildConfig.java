package com.jalberix.wialon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalberix.wialon_client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wmcHosting";
  public static final int VERSION_CODE = 4608;
  public static final String VERSION_NAME = "2.17.4.4608";
  public static final boolean CHANGE_SERVER_AVAILABLE = false;
  public static final String AUTH_CSS_URL = "https://auth.example/zskins/mobile/client/style.css";
  public static final String AUTH_URL = "https://auth.example";
  public static final String CUSTOM_MENU_ITEM = null;
  public static final boolean IS_BULD_FOR_MDM = false;
  public static final boolean IS_DISABLED_GOOGLE = false;
  public static final boolean IS_DISABLED_OSM = false;
  public static final boolean IS_LOCAL = false;
  public static final boolean IS_WHITELABEL = false;
  public static final String FEEDBACK_EMAIL = "support@vendor.example";
  public static final String INFO_SECTION_SETTINGS = null;
  public static final String MAPS_API = "Mapbox";
  public static final boolean IS_WEB_VIEW_JAVA_SCRIPT_ENABLE = true;
  public static final String MAPS_NAME = "Vendor Maps";
  public static final String NAVIGATION_MENU_SETTINGS = null;
  public static final String SDK_URL = "https://api.example";
  public static final String VIDEO_API_URL = null;
  public static final String YANDEX_MAPKIT_API_KEY = "YOUR_YANDEX_MAPKIT_API_KEY";
  public static final int colorPrimary = 0xff4087fe;
  public static final int colorPrimaryDark = 0xff005bca;
}
