/*
 * Ties each of seven menu entries to a resource id, so code can match a view id against getValue.
 */
package pt.staples.app.models;

import pt.staples.app.R;

public enum MenuId {
    Highlights(R.id.menu_highlights), Flyers(R.id.menu_flyers), SpecialOffers(R.id.menu_promotions), Services(
            R.id.menu_services), Stores(R.id.menu_stores), Multivantagens(R.id.menu_multivantagens), About(
            R.id.menu_about);

    private final int value;

    private MenuId(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
