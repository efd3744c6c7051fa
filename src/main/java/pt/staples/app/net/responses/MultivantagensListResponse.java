package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.Prize;

/**
 * Binds BaseResponse's Data to a list of Prize, with no added members.
 */
public class MultivantagensListResponse extends BaseResponse<List<Prize>> {

}
