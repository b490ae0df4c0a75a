package com.belrevo.tt2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
