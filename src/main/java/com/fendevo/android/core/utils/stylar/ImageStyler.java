/*
 * Applies scaleType and tint from a style to ImageViews.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;

public class ImageStyler extends Styler {

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof ImageView;
	}

	@Override
	protected int[] getAttributes() {
		return new int[] { android.R.attr.scaleType, android.R.attr.tint };
	}

	@Override
	protected void styleAttribute(View view, int attr, TypedArray ta, int index, Context context) {
		ImageView iv = (ImageView) view;

		if (attr == android.R.attr.scaleType) {
			// The stored integer is used directly as an index into ScaleType.values(), defaulting
			// to FIT_CENTER's ordinal when absent.
			int scaleTypeId = ta.getInt(index, ImageView.ScaleType.FIT_CENTER.ordinal());
			iv.setScaleType(ImageView.ScaleType.values()[scaleTypeId]);

		} else if (attr == android.R.attr.tint) {
			// The tint is read as a ColorStateList and becomes the image tint list.
			iv.setImageTintList(ta.getColorStateList(index));

		}
	}
}
