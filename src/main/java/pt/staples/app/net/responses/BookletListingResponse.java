package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.BookletItem;

/**
 * Binds BaseResponse's Data to a list of BookletItem for booklet listings.
 */
public class BookletListingResponse extends BaseResponse<List<BookletItem>> {
    BookletListingResponse() {}
}
