/*
 * Reads the compound drawable attributes and drawablePadding from a style and sets all four
 * drawables on a TextView in one call. It overrides style() instead of using per-attribute
 * callbacks, filling a slot array first so a single relative setter applies everything together.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.welvodex.android.cdac.utils.DLog;

public class CompoundDrawableStyler extends Styler {

	/**
	 * Slot indexes into the drawables array, ordered to match the arguments of
	 * setCompoundDrawablesRelativeWithIntrinsicBounds.
	 */
	private static final int START = 0;
	private static final int TOP = 1;
	private static final int END = 2;
	private static final int BOTTOM = 3;


	@Override protected boolean wantsToStyle(View view) {
		return view instanceof TextView;
	}

	@Override protected int[] getAttributes() {
		return new int[] {
			android.R.attr.drawableTop,
			android.R.attr.drawableBottom,
			android.R.attr.drawableStart,
			android.R.attr.drawableLeft,
			android.R.attr.drawableRight,
			android.R.attr.drawableEnd,
			android.R.attr.drawablePadding
		};
	}

	// Styling is done as a whole in style(), so the drawables can be applied together
	@Override protected void styleAttribute(View view, int attr, TypedArray ta, int index, Context context) {
	}


	@Override public void style(View view, int resId, Context context) {
		TextView tv = (TextView) view;
		Drawable[] drawables = new Drawable[] { null, null, null, null };

		// The sorted array from getStyleable() maps each TypedArray index back to its attribute
		// id.
		int[] styleable = getStyleable();
		TypedArray ta = context.obtainStyledAttributes(resId, styleable);

		int padding = 0;
		try {
			for (int i = 0, n = ta.getIndexCount(); i < n; i++) {
				int index = ta.getIndex(i);
				int attr = styleable[index];
				if (attr == android.R.attr.drawableTop) {
					drawables[TOP] = ta.getDrawable(index);
				} else if (attr == android.R.attr.drawableBottom) {
					drawables[BOTTOM] = ta.getDrawable(index);
				} else if (attr == android.R.attr.drawableLeft || attr == android.R.attr.drawableStart) {
					drawables[START] = ta.getDrawable(index);
				} else if (attr == android.R.attr.drawableRight || attr == android.R.attr.drawableEnd) {
					drawables[END] = ta.getDrawable(index);
				} else if (attr == android.R.attr.drawablePadding) {
					padding = ta.getDimensionPixelSize(index, 0);
				}
			}


		} catch (Exception e){
			// After a failure the drawables collected so far are still applied below, with padding
			// at its last read value or 0.
			DLog.e(Stylar.TAG, getClass().getSimpleName() + ".style() Failed to apply style(" + resId + ") on view:" + view, e);
		} finally {
			ta.recycle();
		}

		// Slots the style leaves unset stay null, so this clears existing drawables on those
		// sides, and padding resets to 0 when not given.
		tv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[START], drawables[TOP], drawables[END], drawables[BOTTOM]);
		tv.setCompoundDrawablePadding(padding);

	}
}
