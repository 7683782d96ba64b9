package com.talraro.huixue;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
