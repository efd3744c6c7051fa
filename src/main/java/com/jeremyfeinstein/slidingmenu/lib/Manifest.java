/*
 * Holds the two custom permission name strings as compile-time constants, under a nested
 * permission class, for this library package.
 */
package com.jeremyfeinstein.slidingmenu.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pt.staples.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="pt.staples.app.permission.MAPS_RECEIVE";
    }
}
