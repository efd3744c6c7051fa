package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.NewsItem;

/**
 * Binds BaseResponse's Data to a list of NewsItem for news listings.
 */
public class NewsListingResponse extends BaseResponse<List<NewsItem>> {
    NewsListingResponse() {}
}
