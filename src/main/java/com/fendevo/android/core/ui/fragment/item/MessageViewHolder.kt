/*
 * Fills one standard message row with the title, a fuzzy relative publish date and a push icon
 * that shows only for pushed messages. Title, subtitle and icon switch between read and unread
 * styles through Stylar. The thumbnail is loaded by the image loader from the thumbnail hash, or a
 * tinted placeholder is set instead.
 */
package com.fendevo.android.core.ui.fragment.item

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welvodex.incrowd.android.framework.utils.DateTimeUtils
import com.fendevo.android.core.R
import com.fendevo.android.core.ui.adapters.ItemAdapter
import com.fendevo.android.core.utils.stylar.Stylar
import com.nostra13.universalimageloader.core.ImageLoader

class MessageViewHolder(row: View) : ItemAdapter.ItemViewHolder<MessageListFragment.MessageContent>(row) {

    /**
     * Views are looked up once when the holder is built, so populateFrom only rebinds them with no
     * further lookups.
     */
    private val title: TextView = row.findViewById<TextView>(R.id.title)
    private val subtitle: TextView = row.findViewById<TextView>(R.id.subtitle)
    private val thumbnail: ImageView = row.findViewById<ImageView>(R.id.thumbnail)
    private val pushIcon: ImageView = row.findViewById<ImageView>(R.id.push_icon)

    override fun populateFrom(context: Context, rowContent: MessageListFragment.MessageContent, position: Int) {

        //----------------------------------------------------------------
        // Populate
        //----------------------------------------------------------------
        title.text = rowContent.getContent().title
        subtitle.text = DateTimeUtils.formattedFuzzyDate(rowContent.content.publishDate, context)
        // GONE rather than INVISIBLE also drops the icon's space from the row layout.
        pushIcon.visibility = if (rowContent.getContent().wasPush()) View.VISIBLE else View.GONE

        //----------------------------------------------------------------
        // Style
        //----------------------------------------------------------------
        if (rowContent.getContent().flagMarkedAsRead) {
            Stylar.get().style(title, R.style.Text_Message_Cell_Title_Read)
            Stylar.get().style(subtitle, R.style.Text_Message_Cell_Subtitle_Read)
            Stylar.get().style(pushIcon, R.style.Image_Message_Cell_Push_Read)
        } else {
            Stylar.get().style(title, R.style.Text_Message_Cell_Title_Unread)
            Stylar.get().style(subtitle, R.style.Text_Message_Cell_Subtitle_Unread)
            Stylar.get().style(pushIcon, R.style.Image_Message_Cell_Push_Unread)
        }

        //----------------------------------------------------------------
        // Image
        //----------------------------------------------------------------

        if (!TextUtils.isEmpty(rowContent.getContent().thumbnailHash)) {
            // The hash string is passed to the loader as the image URI as it stands.
            ImageLoader.getInstance().displayImage(rowContent.getContent().thumbnailHash, thumbnail)
        } else {
            // Setting the placeholder explicitly replaces whatever image a recycled row last
            // showed.
            thumbnail.setImageResource(R.drawable.tinted_placeholder_list_message)
        }
    }
}
