/*
 * Adds a barcode to the card fields inherited from ValidateCardRequest.
 */
package pt.staples.app.net.requests;

public class ValidateBarcodeRequest extends ValidateCardRequest {
    public String Barcode;
}
