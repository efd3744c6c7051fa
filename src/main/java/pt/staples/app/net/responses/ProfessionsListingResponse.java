package pt.staples.app.net.responses;

import java.util.List;

import pt.staples.app.models.Profession;

/**
 * Binds BaseResponse's Data to a list of Profession for profession listings.
 */
public class ProfessionsListingResponse extends BaseResponse<List<Profession>> {
    ProfessionsListingResponse() {}
}
