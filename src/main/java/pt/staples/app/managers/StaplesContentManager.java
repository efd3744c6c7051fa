/*
 * Declares an empty class with no fields or methods.
 */
package pt.staples.app.managers;

public class StaplesContentManager {
}
