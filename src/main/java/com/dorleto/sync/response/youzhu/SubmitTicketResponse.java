package com.dorleto.sync.response.youzhu;

/**
 * The ticket created from a feedback.
 */
public class SubmitTicketResponse {
}
