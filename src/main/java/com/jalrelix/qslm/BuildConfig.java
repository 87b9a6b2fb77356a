package com.jalrelix.qslm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
