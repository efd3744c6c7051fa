package pt.staples.app.net.responses;

import pt.staples.app.models.CardStatus;

/**
 * Binds BaseResponse's Data to a single CardStatus for card status results.
 */
public class CardStatusResponse extends BaseResponse<CardStatus> {
    CardStatusResponse() {}
}
