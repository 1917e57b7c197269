/*
 * Base for per-feature stylers: each subclass declares the attributes it reads and which views it
 * accepts, and style() resolves those attributes from a style and passes each present one to
 * styleAttribute.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.welvodex.android.cdac.utils.DLog;

public abstract class Styler {

	/**
	 * Cached on the first getStyleable() call; positions here match TypedArray indexes.
	 */
	private int[] sortedAttrs;

	public void style(View target, int styleId, Context context) {
		final int[] sortedAttrs = getStyleable();

		TypedArray styledAttrs = context.obtainStyledAttributes(styleId, sortedAttrs);
		try {
			for (int i = 0, n = styledAttrs.getIndexCount(); i < n; i++) {
				int index = styledAttrs.getIndex(i);
				int attr = sortedAttrs[index];
				styleAttribute(target, attr, styledAttrs, index, context);
			}
		} catch (Exception e){
			DLog.e(Stylar.TAG, getClass().getSimpleName() + ".style() Failed to apply style(" + styleId + ") on view:" + target, e);
		} finally {
			styledAttrs.recycle();
		}
	}

	protected abstract boolean wantsToStyle(View view);
	final int[] getStyleable() {
		if (sortedAttrs == null) {
			int[] styleable = getAttributes();
			sortedAttrs = StylarUtils.sortAttributes(styleable);
		}
		return sortedAttrs;
	}
	protected abstract int[] getAttributes();
	protected abstract void styleAttribute(View target, int attr, TypedArray ta, int index, Context context);
}
