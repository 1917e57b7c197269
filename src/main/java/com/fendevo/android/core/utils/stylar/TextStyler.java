/*
 * Styles TextViews from a style: wantsToStyle accepts only TextViews, getAttributes names text
 * size and colour, and styleAttribute sets whichever of the two it is given, using its index in
 * the TypedArray.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Applies a style's text colour and size to TextViews.
 */
public class TextStyler extends Styler {

	@Override protected boolean wantsToStyle(View view) {
		return view instanceof TextView;
	}

	@Override protected int[] getAttributes() {
		return new int[] { android.R.attr.textSize, android.R.attr.textColor };
	}

	@Override protected void styleAttribute(View view, int attr, TypedArray ta, int index, Context context) {
		TextView tv = (TextView) view;

		if (attr == android.R.attr.textColor) {
			// A colour state list keeps per-state colours, such as pressed or disabled.
			tv.setTextColor(ta.getColorStateList(index));
		} else if (attr == android.R.attr.textSize) {
			// getDimensionPixelSize already converts to pixels, so the size is set in PX units to
			// avoid a second scaling.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(index, -1));
		}
	}
}
