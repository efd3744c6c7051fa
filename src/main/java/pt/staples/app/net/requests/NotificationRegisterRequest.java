/*
 * Adds a device key and a fixed "Android" OS value to the IdCEC inherited from IdCECRequest.
 */
package pt.staples.app.net.requests;

public class NotificationRegisterRequest extends IdCECRequest {
    private String OS = "Android";
    private String MachineKey;

    public NotificationRegisterRequest(String idCEC, String machineToken) {
        super(idCEC);
        this.MachineKey = machineToken;
    }
}
