/*
 * Combines the item list, detail, flags and social count processor contracts for message JSON.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.MessageApiResponses;

public interface MessageProcessor extends ItemsGetProcessor<MessageApiResponses.MessageJson>, ItemDetailGetProcessor<MessageApiResponses.MessageJson>,
        ItemFlagsProcessor, ItemSocialCountProcessor {
}
