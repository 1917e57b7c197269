/*
 * Sets any view's background from the style's android:background resource id, loading the drawable
 * with AppCompatResources in the given context.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

public class BackgroundStyler extends Styler {

	@Override protected void styleAttribute(View view, int attr, TypedArray ta, int index, Context context) {
		Drawable drawable = null;

		int id = ta.getResourceId(index, 0);
		// A zero id (attribute absent or not a resource) leaves drawable null, so setBackground
		// clears the existing background.
		if (id != 0) {
			drawable = AppCompatResources.getDrawable(context, id);
		}
		view.setBackground(drawable);
	}

	@Override protected int[] getAttributes() {
		return new int[] { android.R.attr.background };
	}

	@Override protected boolean wantsToStyle(View view) {
		return true;
	}
}
