package com.galvadex.cexmag;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
