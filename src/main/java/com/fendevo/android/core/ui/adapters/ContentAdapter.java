/*
 * Binds a list of wrapped items to row views through an ArrayAdapter and leaves the per-row
 * binding to subclasses. getView reuses a recycled row only when its tag is a holder of exactly
 * the configured class. Otherwise it inflates the layout, builds the holder by reflection and
 * stores it as the row's tag. Either way it then passes the item at that position and the holder
 * to populate.
 */
package com.fendevo.android.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvodex.android.cdac.utils.DLog;

import java.lang.reflect.Constructor;
import java.util.List;

public abstract class ContentAdapter<T, C extends ContentAdapter.Content<T>, VH extends ContentAdapter.ViewHolder> extends ArrayAdapter<C>
{
	public interface Content<T>
	{
		T getContent();
	}
	
	public static class SimpleContent<T> implements Content<T>
	{
		T content;

		
		@Override
		public T getContent()
		{
			return content;
		}
		
		public static <T> SimpleContent<T> wrap(T content)
		{
			SimpleContent<T> wrapper = new SimpleContent<T>();
			wrapper.content = content;
			return wrapper;
		}
	}
	
	public static abstract class ViewHolder
	{
		View mView;


		public ViewHolder(View view)
		{
			mView = view;
		}
		
		public View getView()
		{
			return mView;
		}
	}
	
	
	
	private LayoutInflater mLayoutInflater;
	private final Class<? extends ViewHolder> mClazzWrapper;
	private final int mLayoutId;
	


	public ContentAdapter(Context context, int layoutId, Class<? extends VH> rowWrapperClazz, List<C> objects)
	{
		super(context, layoutId, objects);
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutId = layoutId;
		mClazzWrapper = rowWrapperClazz;
	}

	
	protected LayoutInflater getLayoutInflater()
	{
		return mLayoutInflater;
	}
	
	public T getRowContent(int position)
	{
		return getItem(position).getContent();
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		ViewHolder holder = null;
		// The class check is exact, so a recycled view tagged with anything else, including an
		// instance of a holder subclass, is inflated afresh.
		if (v != null && v.getTag() != null && mClazzWrapper.equals(v.getTag().getClass()))
		{
			holder = (ViewHolder) v.getTag();
		} else
		{
			v = mLayoutInflater.inflate(mLayoutId, parent, false);
			// The view holder class is instantiated through its (View) constructor
			try
			{
				// The holder class must declare a constructor that takes exactly one View; if the
				// lookup or the construction throws, the exception is logged.
				Constructor<? extends ViewHolder> constructor = mClazzWrapper.getDeclaredConstructor(View.class);
				holder = constructor.newInstance(v);
			} catch (Exception t)
			{
				DLog.e("RowAdapter", "RowAdapter.getView()", t);
				holder = null;
			}
			
			v.setTag(holder);
		}
		
		C elem = getItem(position);
		populate(elem, (VH) holder, position);
	
		return v;
	}
	
	
	
	/**
	 * Called for every row shown, whether its view is new or recycled, so implementations must set
	 * every view property they touch.
	 */
	public abstract void populate(C row, VH holder, int position);
}
