/*
 * Applies the font path from a style's fontPath attribute to TextViews through CalligraphyUtils.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.TextView;

import com.fendevo.android.core.R;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

public class CalligraphyStyler extends Styler {

	@Override protected boolean wantsToStyle(View view) {
		return view instanceof TextView;
	}

	@Override protected int[] getAttributes() {
		return new int[] { R.attr.fontPath };
	}

	@Override protected void styleAttribute(View view, int attr, TypedArray ta, int index, Context context) {
		TextView tv = (TextView) view;

		// fontPath is the only requested attribute, so this is the only branch; the font is loaded
		// with the view's own context, not the styled context passed in.
		if (attr == R.attr.fontPath) {
			CalligraphyUtils.applyFontToTextView(tv.getContext(), tv, ta.getString(index));
		}
	}
}
