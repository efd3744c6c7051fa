package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.CouponOffer;

/**
 * Binds BaseResponse's Data to a list of CouponOffer for voucher listings.
 */
public class VoucherOfferListingResponse extends BaseResponse<List<CouponOffer>> {
    VoucherOfferListingResponse() {}
}
