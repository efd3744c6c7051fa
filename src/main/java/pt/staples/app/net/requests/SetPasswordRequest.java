/*
 * Extends IdCECRequest with the new password, so the request carries an IdCEC and a password.
 */
package pt.staples.app.net.requests;

public class SetPasswordRequest extends IdCECRequest{
    public String NewPassword;

    public SetPasswordRequest (String idcec, String password) {
        super(idcec);
        this.NewPassword = password;
    }
}
