package pt.staples.app.net.responses;

import pt.staples.app.models.InfoAbout;

/**
 * Binds BaseResponse's Data to a single InfoAbout object for info results.
 */
public class InfoAboutResponse extends BaseResponse<InfoAbout> {
    InfoAboutResponse() {}
}
