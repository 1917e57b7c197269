/*
 * Static helpers that read single attributes from style resources, wrap a context in a theme, and
 * make sorted copies of attribute arrays.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import java.util.Arrays;

public class StylarUtils {

	private static final int[] ATTRS_THEME = new int[] { android.R.attr.theme };

	private StylarUtils() { }


	public static int getThemeId(Context context, int styleResId) {
		TypedArray themeAttrs = context.obtainStyledAttributes(styleResId, ATTRS_THEME);
		try {
			// Returns 0 when the style has no android:theme.
			return themeAttrs.getResourceId(0, 0);
		} finally {
			themeAttrs.recycle();
		}
	}


	public static Context themifyContext(Context context, int styleResId) {
		return new ContextThemeWrapper(context, styleResId);
	}


	/**
	 * Single-slot attribute array reused by every call instead of allocating a new one.
	 */
	private static final int[] ATTRS_TEMP = new int[1];
	public static int getColorFromStyle(Context context, int styleId, int attrId) {
		ATTRS_TEMP[0] = attrId;
		TypedArray ta = context.obtainStyledAttributes(styleId, ATTRS_TEMP);
		try {
			// Falls back to Color.TRANSPARENT when the attribute is missing.
			return ta.getColor(0, Color.TRANSPARENT);
		} finally {
			ta.recycle();
		}
	}


	public static int[] sortAttributes(int[] attrs) {
		int[] sortedAttrs = new int[attrs.length];
		System.arraycopy(attrs, 0, sortedAttrs, 0, attrs.length);
		// obtainStyledAttributes needs an ascending attribute array; sorting a copy leaves the
		// caller's array untouched.
		Arrays.sort(sortedAttrs);
		return sortedAttrs;
	}
}
