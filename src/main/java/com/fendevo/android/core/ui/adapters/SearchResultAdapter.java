/*
 * Lists search results with an icon for each result kind and styles chosen by read state, and can
 * append one extra "load more" row after them. When that row is enabled the count grows by one and
 * the last position is handled on its own: it has no item, no row content, its own view type, and
 * its own layout marked by a shared tag object. setContent replaces the results and addMoreContent
 * appends to them, both wrapping each result first.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.fendevo.android.core.R;
import com.fendevo.android.core.model.SearchResult;
import com.fendevo.android.core.utils.DrawableUtils;
import com.fendevo.android.core.utils.stylar.Stylar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultAdapter<VH extends SearchResultAdapter.ViewHolder> extends ContentAdapter<SearchResult, ContentAdapter.SimpleContent<SearchResult>, VH> implements TypedContentAdapter<List<SearchResult>>
{

	public static class ViewHolder extends ContentAdapter.ViewHolder
	{
		/**
		 * Shared by every holder, this maps a result kind to its icon resource, so each kind is
		 * resolved once per process, including kinds that fall back to the unknown icon.
		 */
		static Map<String, Integer> sIsaIcons = new HashMap<String, Integer>();
		TextView title;
		TextView subtitle;
		ImageView thumbnail;

		public ViewHolder(View view)
		{
			super(view);
			thumbnail = view.findViewById(R.id.thumbnail);
			title = view.findViewById(R.id.title);
			subtitle = view.findViewById(R.id.subtitle);
		}

		protected void populateFrom(Context context, SearchResult searchResult, ViewHolderStyling styling)
		{
			Integer iconRes = sIsaIcons.get(searchResult.getIsa());

			if (iconRes == null)
			{
				iconRes = DrawableUtils.loadDrawable(context, "icon_search_", searchResult.getIsa());
				// A result of 0 from the lookup means no matching drawable was found, so the
				// generic unknown icon is used and cached in its place.
				if (iconRes == 0)
				{
					iconRes = R.drawable.icon_search_unknown;
				}

				sIsaIcons.put(searchResult.getIsa(), iconRes);
			}

			thumbnail.setImageResource(iconRes);
			title.setText(searchResult.getTitle());
			subtitle.setText(searchResult.getSubtitle());
			subtitle.setVisibility(searchResult.getSubtitle() == null ? View.GONE : View.VISIBLE);

			// Every style is reapplied on each bind because a recycled row may still carry the
			// read or unread styling of the previous result.
			Stylar.get().style(getView(), styling.cellStyle);
			Stylar.get().style(thumbnail, styling.thumbnailStyle);
			if (searchResult.getFlagMarkedAsRead())
			{
				Stylar.get().style(title, styling.titleReadStyle);
				Stylar.get().style(subtitle, styling.subtitleReadStyle);
			}
			else
			{
				Stylar.get().style(title, styling.titleStyle);
				Stylar.get().style(subtitle, styling.subtitleStyle);
			}
		}
	}

	@Override
	public void populate(SimpleContent<SearchResult> searchResultSimpleContent, VH vh, int position)
	{
		vh.populateFrom(getContext(), searchResultSimpleContent.getContent(), styling);
	}

	private final ViewHolderStyling styling;
	
	public SearchResultAdapter(Context context, Class<VH> viewHolderClass, ViewHolderStyling styling)
	{
		super(context, R.layout.cell_search, viewHolderClass, new ArrayList<SimpleContent<SearchResult>>());
		
		this.styling = styling;
	}
	
	public static SearchResultAdapter<ViewHolder> defaultAdapter(Context context, ViewHolderStyling styling)
	{
		return new SearchResultAdapter<SearchResultAdapter.ViewHolder>(context, ViewHolder.class, styling);
	}

	
	private static Object sShowMoreTag = new Object();

	private boolean mShowLoadMore = false;
	
	public void setShowLoadMore(boolean show)
	{
		mShowLoadMore = show;
		notifyDataSetChanged();
	}
	
	private boolean isLoadMoreRow(int position)
	{
		int count = getCount();
		// Example: with ten results and the row shown, getCount gives 11 and only position 10 is
		// the load-more row.
		return mShowLoadMore && position == count -1;
	}
	
	
	
	@Override
	public int getCount()
	{
		int count = super.getCount();
		count += mShowLoadMore ? 1 : 0;
		return count;
	}
	
	@Override
	public SimpleContent<SearchResult> getItem(int position)
	{
		return isLoadMoreRow(position) ? null : super.getItem(position);
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Type 1 is reserved for the load-more row, and getViewTypeCount adds one type to make
		// room for it, so the list does not recycle that row into result rows.
		return isLoadMoreRow(position) ? 1 : super.getItemViewType(position);
	}
	
	@Override
	public int getViewTypeCount()
	{
		return super.getViewTypeCount() +1;
	}
	
	@Override
	public SearchResult getRowContent(int position)
	{
		return isLoadMoreRow(position) ? null : super.getRowContent(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (isLoadMoreRow(position))
		{
			// A recycled view is reused only if it carries the shared marker tag; because that tag
			// is a plain Object, the base getView never mistakes such a view for a result row.
			if (convertView == null || convertView.getTag() != sShowMoreTag)
			{
				convertView = getLayoutInflater().inflate(R.layout.cell_load_more, parent, false);
				convertView.setTag(sShowMoreTag);
			}
			
			return convertView;
		} else
		{
			return super.getView(position, convertView, parent);
		}
	}
	
	
	
	@Override
	public void setContent(List<SearchResult> content)
	{
		clear();
		addAll(transform(content));
		notifyDataSetChanged();
	}
	
	public void addMoreContent(List<SearchResult> content)
	{
		addAll(transform(content));
		notifyDataSetChanged();
	}
	
	protected List<SimpleContent<SearchResult>> transform(List<SearchResult> content)
	{
		List<SimpleContent<SearchResult>> out = new ArrayList<SimpleContent<SearchResult>>();
		// A null list is treated as empty, so setContent(null) simply clears the results.
		for (SearchResult elem : CollectionUtils.nullSafe(content))
		{
			out.add(SimpleContent.wrap(elem));
		}
		
		return out;
	}

	public static class ViewHolderStyling
	{
		public int cellStyle;
		public int thumbnailStyle;
		public int titleStyle;
		public int titleReadStyle;
		public int subtitleStyle;
		public int subtitleReadStyle;

		public ViewHolderStyling()
		{
			// Read and unread styles start out identical, so read state makes no visible
			// difference until a caller assigns different style resources.
			cellStyle = R.style.Cell;
			thumbnailStyle = R.style.Image;
			titleStyle = R.style.Text;
			titleReadStyle = R.style.Text;
			subtitleStyle = R.style.Text_Small;
			subtitleReadStyle = R.style.Text_Small;
		}
	}
}
