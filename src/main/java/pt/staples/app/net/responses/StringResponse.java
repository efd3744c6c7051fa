package pt.staples.app.net.responses;

/**
 * Binds BaseResponse's Data to a plain string for text-only results.
 */
public class StringResponse extends BaseResponse<String> {
    StringResponse() {}
}
