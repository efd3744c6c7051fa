/*
 * Adds a password to the card fields inherited from ValidateCardRequest.
 */
package pt.staples.app.net.requests;

public class ValidatePasswordRequest extends ValidateCardRequest {
    public String Password;
}
