/*
 * Gives this views package its own copy of the two permission name strings, as nested static
 * constants.
 */
package com.sylario.android.views;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="pt.staples.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="pt.staples.app.permission.MAPS_RECEIVE";
    }
}
