package com.welbelor.rod.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
