package pt.staples.app.net.requests;

/**
 * Gson writes these field names as the JSON keys, so renaming changes the request body.
 */
public class CardStatusRequest {
    String IdCEC;
    public String CustomerType;

    public CardStatusRequest (String idCEC, String type) {
        this.IdCEC = idCEC;
        this.CustomerType = type;
    }
}
