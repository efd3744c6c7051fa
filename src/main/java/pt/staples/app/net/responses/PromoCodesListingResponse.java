package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.PromoCode;

/**
 * Binds BaseResponse's Data to a list of PromoCode for promo code listings.
 */
public class PromoCodesListingResponse extends BaseResponse<List<PromoCode>> {
    PromoCodesListingResponse() {}
}
