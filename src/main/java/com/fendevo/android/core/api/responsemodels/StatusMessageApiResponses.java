/*
 * Response model for a status message with a title and text. It is Serializable so that
 * StatusMessageGetJob can put it into an Intent extra, and the wrapper holds null when no message
 * is set.
 */
package com.fendevo.android.core.api.responsemodels;

import java.io.Serializable;

public class StatusMessageApiResponses {

    public static class StatusMessage implements Serializable {
        private static final long serialVersionUID = 4620338912573904117L;

        public String title;
        public String message;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class StatusMessageGetResponse {
        public StatusMessage statusMessage;
    }
}
