/*
 * Two image kinds, IMAGE and ICON, with no other data.
 */
package pt.staples.app.models;

public enum ImageTypes {
    IMAGE, ICON
}
