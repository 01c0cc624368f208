/*
 * Holds the C2D_MESSAGE permission name built from the app's package.
 */
package com.galvadex.cexmag;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.galvadex.cexmag.permission.C2D_MESSAGE";
    } 
}
