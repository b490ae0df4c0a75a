package com.belrevo.tt2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  // The translation server: recognition, translation, speech and photo text.
  public static final String LT_URL = "http://127.0.0.1:8765/";
}
