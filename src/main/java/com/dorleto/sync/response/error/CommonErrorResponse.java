/*
 * Chooses the message to show for an error reply: the first sub-error's message if any sub-errors
 * exist, otherwise the inherited description, otherwise null.
 */
package com.dorleto.sync.response.error;

import java.util.List;

public class CommonErrorResponse extends BaseErrorResponse {
    private List<SubError> errors;

    @Override
    public String getErrorMsgForDisplay() {
        if (errors != null && !errors.isEmpty()) {
            return errors.get(0).getErrorMsg();
        } else if (description != null) {
            return description;
        }
        return null;
    }
}
