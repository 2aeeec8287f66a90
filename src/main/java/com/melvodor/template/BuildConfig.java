package com.melvodor.template;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
