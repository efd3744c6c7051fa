/*
 * Pairs an IdCEC value with the id of the prize to trade for.
 */
package pt.staples.app.net.requests;

public class TradeMultivantagens {
    String IdCEC;
    int PrizeId;

    public TradeMultivantagens(String id, int promoId) {
        IdCEC = id;
        PrizeId = promoId;
    }
}
