/*
 * Binds one row of the bar-style message list: the row's background image is tinted with a colour
 * chosen by list position from a resource colour array, and the title gets a position-based colour
 * and the message title.
 */
package com.fendevo.android.core.ui.fragment.item

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fendevo.android.core.R
import com.fendevo.android.core.ui.adapters.ItemAdapter

class BarViewHolder(row: View) : ItemAdapter.ItemViewHolder<MessageListFragment.MessageContent>(row) {
    private val title: TextView
    private val background: ImageView

    init {
        background = row.findViewById<ImageView>(R.id.background)
        title = row.findViewById<TextView>(R.id.title)
    }

    override fun populateFrom(context: Context, rowContent: MessageListFragment.MessageContent, position: Int) {
        val backgroundArray = context.resources.getIntArray(R.array.ColorArray_Message_Bar_Cell_Background)
        // Position wraps round the array, so with 4 colours row 5 gets index 5 % 4 = 1; SRC_ATOP
        // tints only the drawable's opaque pixels, keeping its shape.
        background.setColorFilter(backgroundArray[position % backgroundArray.size], PorterDuff.Mode.SRC_ATOP)

        // The title colour is picked with the background array's length
        val titleArray = context.resources.getIntArray(R.array.ColorArray_Message_Bar_Cell_Title)
        title.setTextColor(titleArray[position % backgroundArray.size])

        title.text = rowContent.getContent().title
    }
}
