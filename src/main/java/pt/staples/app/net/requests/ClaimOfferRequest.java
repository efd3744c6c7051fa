/*
 * Pairs an IdCEC value with the numeric id of the offer being claimed.
 */
package pt.staples.app.net.requests;

public class ClaimOfferRequest {
    String IdCEC;
    int OfferId;

    public ClaimOfferRequest (String id, int offerId) {
        IdCEC = id;
        OfferId = offerId;
    }
}
