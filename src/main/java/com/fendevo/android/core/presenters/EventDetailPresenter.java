/*
 * Item detail presenter fixed to events; adds nothing to ItemDetailPresenter.
 */
package com.fendevo.android.core.presenters;

import com.fendevo.android.core.model.Event;

public interface EventDetailPresenter extends ItemDetailPresenter<Event> {
}
