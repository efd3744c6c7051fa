package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.HighlightItem;

/**
 * Binds BaseResponse's Data to a list of HighlightItem for highlight listings.
 */
public class HighlightsListingResponse extends BaseResponse<List<HighlightItem>> {
    HighlightsListingResponse() {}
}
