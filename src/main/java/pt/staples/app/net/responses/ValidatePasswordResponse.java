/*
 * Binds Data to a nested ResponseData, which holds a token string (SToken) and the customer's
 * CustomerItem after password validation.
 */
package pt.staples.app.net.responses;

import pt.staples.app.models.CustomerItem;

public class ValidatePasswordResponse extends BaseResponse<ValidatePasswordResponse.ResponseData> {
    ValidatePasswordResponse() {}

    public class ResponseData {
        public String SToken;
        public CustomerItem CustomerData;
    }
}
