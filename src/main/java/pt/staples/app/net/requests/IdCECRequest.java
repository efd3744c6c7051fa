/*
 * Carries only an IdCEC value; other request classes extend it to add fields.
 */
package pt.staples.app.net.requests;

public class IdCECRequest {
    String IdCEC;

    public IdCECRequest (String id) {
        IdCEC = id;
    }

}
