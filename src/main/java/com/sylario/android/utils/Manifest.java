/*
 * Holds permission names as static string constants in a nested permission class, for use from
 * code.
 */
package com.sylario.android.utils;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "pt.staples.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "pt.staples.app.permission.MAPS_RECEIVE";
    }
}
