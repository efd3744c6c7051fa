package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.Coupon;

/**
 * Binds BaseResponse's Data to a list of Coupon, with no added members.
 */
public class MyCouponsResponse extends BaseResponse<List<Coupon>> {

}
