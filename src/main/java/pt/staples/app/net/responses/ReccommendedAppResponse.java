package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.RecommendedApp;

/**
 * Binds BaseResponse's Data to a list of RecommendedApp for app listings.
 */
public class ReccommendedAppResponse extends BaseResponse<List<RecommendedApp>> {
    ReccommendedAppResponse() {}
}
