/*
 * Holds the two card fields that the validation, barcode and password requests share.
 */
package pt.staples.app.net.requests;

public class ValidateCardRequest {
    public String CardCust;
    public String CardStore;
}
