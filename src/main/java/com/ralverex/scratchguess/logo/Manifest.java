/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a string constant.
 */
package com.ralverex.scratchguess.logo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralverex.scratchguess.logo.permission.C2D_MESSAGE";
    }
}
