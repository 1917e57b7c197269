/*
 * Shows messages in one of two layouts, chosen by whether layoutExtra equals "bar". The presenter
 * is built from the MessageProvider registered in DataProviderHolder. The adapter gets a matching
 * cell layout and view holder. Incoming messages are wrapped in MessageContent rows and, in bar
 * mode only, sorted before the base class shows them. Scrolling near the end asks the presenter
 * for more items.
 */
package com.fendevo.android.core.ui.fragment.item

import android.os.Bundle
import android.view.View

import com.fendevo.android.core.R
import com.fendevo.android.core.app.DataProviderHolder
import com.fendevo.android.core.dataproviders.MessageProvider
import com.fendevo.android.core.model.Message
import com.fendevo.android.core.presenters.ItemListPresenter
import com.fendevo.android.core.presenters.MessageListPresenter
import com.fendevo.android.core.presenters.impl.MessageListPresenterImpl
import com.fendevo.android.core.ui.adapters.ContentAdapter
import com.fendevo.android.core.ui.adapters.ItemAdapter
import com.fendevo.android.core.utils.InfiniteScrollListener
import com.fendevo.android.core.utils.stylar.Stylar

open class MessageListFragment : ItemListFragment<Message, MessageListFragment.MessageContent>() {

  //----------------------------------------------------------------------------
  // ItemListFragment
  //----------------------------------------------------------------------------
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setEmptyText(getString(R.string.messages_empty))

    // Add infinite scroll support
    listView.setOnScrollListener(object: InfiniteScrollListener() {
      override fun onLoadMore() {
        // The presenter is read through the narrowed getPresenter below, so it is typed as a
        // MessageListPresenter here.
        presenter.loadMoreItems()
      }
    })

    // Style
    if (layoutExtra != "bar")
      Stylar.get().style(listView, R.style.List_Message)
    else
      Stylar.get().style(listView, R.style.List_Message_Bar)
  }

  override fun getPresenter(): MessageListPresenter {
    // Narrows the base presenter's type; the cast throws ClassCastException if the presenter
    // created is not a MessageListPresenter.
    return super.getPresenter() as MessageListPresenter
  }

  override fun createPresenter(): ItemListPresenter<Message> {
    val provider = DataProviderHolder.getInstance().get(MessageProvider::class.java)
    return MessageListPresenterImpl(provider, menu)
  }

  override fun createAdapter(): ItemAdapter<Message, MessageContent, *> {
    if (layoutExtra != "bar")
      // Layout and holder must agree: BarViewHolder needs only background and title ids, while
      // MessageViewHolder also looks up subtitle, thumbnail and push_icon.
      return ItemAdapter(activity, R.layout.cell_message, menu, ArrayList<MessageContent>(), MessageViewHolder::class.java)
    else
      return ItemAdapter(activity, R.layout.cell_message_bar, menu, ArrayList<MessageContent>(), BarViewHolder::class.java)
  }

  override fun convertToContentRows(messages: List<Message>?): List<MessageContent> {
    // A null list gives an empty list rather than null, so the adapter always receives a list.
    return messages?.map { MessageContent(it) } ?: emptyList()
  }

  override fun setContent(items: List<Message>) {
    super.setContent(
      if (layoutExtra == "bar")
        items.sortedWith(compareBy({ it.weight }, { it.title }, { it.publishDate }))
      else
        items
    )
  }

  /**
   * Wraps a Message so the adapter can treat it as Content; content is a var, so the wrapped
   * message can be swapped without making a new wrapper.
   */
  class MessageContent(internal var content: Message) : ContentAdapter.Content<Message> {
    override fun getContent(): Message {
      return content
    }
  }
}
