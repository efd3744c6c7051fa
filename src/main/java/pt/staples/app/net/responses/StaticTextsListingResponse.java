package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.StaticText;

/**
 * Binds BaseResponse's Data to a list of StaticText for text listings.
 */
public class StaticTextsListingResponse extends BaseResponse<List<StaticText>> {
    StaticTextsListingResponse() {}
}
