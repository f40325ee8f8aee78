package com.cyrevel.pad.schooladmission;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
