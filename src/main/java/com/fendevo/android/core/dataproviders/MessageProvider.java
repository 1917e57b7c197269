/*
 * ItemProvider specialised to Message items, adding no methods of its own.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Message;

public interface MessageProvider extends ItemProvider<Message> {
}
