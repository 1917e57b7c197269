/*
 * Array adapter whose rows are cell_singeline text views, each labeled with the title function's
 * result for its item. setContent swaps all items with a single refresh.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendevo.android.core.R;

import java.util.List;
import java.util.function.Function;

/**
 * One line a row (cell_singeline), its text taken from the row object by the given function.
 */
public class TitleAdapter<T> extends ArrayAdapter<T> implements TypedContentAdapter<List<T>>
{
	private final Function<T, String> mTitle;

	public TitleAdapter(Context context, Function<T, String> title)
	{
		super(context, R.layout.cell_singeline);
		mTitle = title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The parent inflates the layout and binds the item's toString; that text is then
		// replaced. The layout's root therefore has to be a TextView.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(mTitle.apply(getItem(position)));
		return view;
	}

	@Override
	public void setContent(List<T> content)
	{
		// Notifying is turned off so clear and addAll don't each refresh the list. The single
		// notifyDataSetChanged that follows also turns notifying back on.
		setNotifyOnChange(false);
		clear();
		addAll(content);
		notifyDataSetChanged();
	}
}
