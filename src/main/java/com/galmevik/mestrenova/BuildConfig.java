package com.galmevik.mestrenova;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
