package com.sn.jds;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
