/*
 * Holds the app's custom permission names as string constants for code to refer to.
 */
package com.galterio.cagapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galterio.cagapp.permission.C2D_MESSAGE";
        public static final String EVDENOR_MESSAGE = "com.galterio.cagapp.permission.EVDENOR_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.galterio.cagapp.permission.RECEIVE_ADM_MESSAGE";
    }
}
