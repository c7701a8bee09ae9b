/*
 * Turns one field error from the server, given as a path and a type, into a localized message for
 * known pairs, such as an invalid or taken username or email. Pairs it does not know fall back to
 * the server message.
 */
package com.dorleto.sync.response.error;

import android.text.TextUtils;

import com.dorleto.android.R;
import com.dorleto.utils.GlobalContext;
import com.dorleto.utils.prefs.ResourceStrings;

public class SubError {

    private String path;
    private String type;
    private String message;

    public String getErrorMsg() {
        return getErrorStr();
    }

    private String getErrorStr() {
        if (path.equals("username")) {
            if (type.equals("invalid")) {
                return ResourceStrings.formatWithKey(R.string.core_messages_validate_letter_number_lodash_only,
                        "__key__", R.string.core_account_username);
            } else if (type.equals("already_exist")) {
                return getStr(R.string.core_messages_unavailable_username);
            } else if (type.equals("missing")) {
                return ResourceStrings.getMissingMessage(R.string.core_account_username);
            }
        }
        if (path.equals("email")) {
            if (type.equals("invalid")) {
                return ResourceStrings.getInvalidMessage(R.string.core_account_email);
            } else if (type.equals("already_exist")) {
                return getStr(R.string.core_messages_unavailable_email);
            }
        }

        if (path.equals("password")) {
            if (type.equals("invalid")) {
                return ResourceStrings.getInvalidMessage(R.string.core_account_password);
            }
        }
        // Fallback for unmatched pairs, for example path "email" with type "missing": the server
        // message is used if it is non-empty, otherwise the raw text "email missing".
        if (!TextUtils.isEmpty(message)) {
            return message;
        } else {
            return path + " " + type;
        }
    }

    /**
     * Looks up a string resource through the global context.
     */
    private String getStr(int resId) {
        return GlobalContext.getString(resId);
    }
}
