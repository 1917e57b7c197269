/*
 * Specializes the generic adapter for holders that bind themselves: populate forwards each row,
 * its position and the adapter's context to the holder's populateFrom, so all row-specific display
 * logic lives in the ItemViewHolder subclass.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;

import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;

import java.util.List;

public class ItemAdapter<I extends Item, C extends ContentAdapter.Content<I>, VH extends ItemAdapter.ItemViewHolder<C>> extends ContentAdapter<I, C, VH>
{
	public ItemAdapter(Context context, int layoutId, Menu menu, List<C> contentList, Class<? extends VH> rowWrapperClazz)
	{
		super(context, layoutId, rowWrapperClazz, contentList);
	}


	public static abstract class ItemViewHolder<C> extends ViewHolder
	{
		public ItemViewHolder(View view)
		{
			super(view);
		}
		
		public abstract void populateFrom(Context context, C rowContent, int position);
	}


	@Override
	public void populate(C row, VH holder, int position)
	{
		holder.populateFrom(getContext(), row, position);
	}
}
