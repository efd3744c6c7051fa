package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.PromotionItem;

/**
 * Binds BaseResponse's Data to a list of PromotionItem for promotion listings.
 */
public class PromotionsListingResponse extends BaseResponse<List<PromotionItem>> {
    PromotionsListingResponse() {}
}
