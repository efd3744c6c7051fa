/*
 * Fills the card fields inherited from ValidateCardRequest and adds an email address, giving three
 * values for password recovery.
 */
package pt.staples.app.net.requests;

public class RecoverPasswordRequest extends ValidateCardRequest {
    public String Email;

    public RecoverPasswordRequest (String cardCust, String cardStore, String email) {
        super.CardCust = cardCust;
        super.CardStore = cardStore;
        this.Email = email;
    }
}
