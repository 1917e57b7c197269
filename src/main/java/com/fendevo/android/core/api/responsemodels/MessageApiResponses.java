/*
 * Response shapes for messages, which add nothing to the shared item fields: a page of messages
 * with a moreAvailable flag, or a single message.
 */
package com.fendevo.android.core.api.responsemodels;

import java.util.ArrayList;
import java.util.List;

public class MessageApiResponses {

    public static class MessageJson extends ItemApiResponses.ItemJson {
    }

    public static class MessagesGetResponse {
        public List<MessageJson> items = new ArrayList<>();
        public boolean moreAvailable;
    }

    public static class MessageGetResponse {
        public MessageJson item;
    }
}
