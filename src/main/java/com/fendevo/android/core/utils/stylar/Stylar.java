/*
 * Provides one shared styling entry point that must receive a StylarConfig before styling. A
 * style's optional android:theme is resolved and wrapped around the view's context, then each
 * configured Styler that accepts the view is run. Tinting reads android:tint from a style in the
 * config's default context.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.welvodex.android.cdac.utils.DLog;

public class Stylar {

	private static Stylar sStylar;

	/**
	 * Created lazily on the first call.
	 */
	public static Stylar get() {
		if (sStylar == null) {
			DLog.d(TAG, "Creating new Stylar instance");
			sStylar = new Stylar();
		}
		return sStylar;
	}

	protected Stylar() { }


	/*************************
	 * INITIALIZATION METHODS
	 */
	private StylarConfig config;

	/**
	 * Only the first configuration is kept; later calls are logged and ignored.
	 */
	public void init(StylarConfig config) {
		if (isInited()) {
			DLog.d(TAG, "Stylar already initialized");
			return;
		}

		DLog.d(TAG, "Initializing Stylar");
		this.config = config;
	}

	public boolean isInited() {
		return config != null;
	}

	private void checkInit() {
		if (!isInited()) {
			DLog.d(TAG, "Initializing Stylar");
			throw new IllegalStateException("Stylar not initialized with a configuration");
		}
	}


	/****************
	 * STYLING METHODS
	 */
	public void style(View target, int styleId) {
		Context context = target.getContext();
		int themeResId = StylarUtils.getThemeId(context, styleId);

		// A zero theme id means the style has no android:theme, so the view's own context is used
		// unchanged.
		if (themeResId != 0) {
			style(target, styleId, themeResId);
		} else {
			style(context, target, styleId);
		}
	}

	public void style(View target, int styleId, int themeId) {
		Context context = target.getContext();
		Context themedContext = StylarUtils.themifyContext(context, themeId);

		style(themedContext, target, styleId);
	}

	private void style(Context context, View target, int styleId) {
		// Throws IllegalStateException when init() was never given a config.
		checkInit();

		if (target == null) {
			DLog.i(TAG, "Skipping style request: view == null");
			return;
		}

		// Stylers run in the config's list order, so a later one can overwrite a property an
		// earlier one set.
		for (Styler styler : config.getStylers()) {
			if (!styler.wantsToStyle(target)) {
				continue;
			}
			styler.style(target, styleId, context);
		}
	}


	/****************
	 * TINTING METHODS
	 */
	public void tint(Drawable drawable, int styleId) {
		Context context = config.getDefaultContext();
		tint(drawable, styleId, context);
	}

	private void tint(Drawable drawable, int styleId, Context context) {
		if (drawable == null) {
			DLog.i(TAG, "Skipping tintIcon request: to invalid argument drawable");
			return;
		}

		int color = StylarUtils.getColorFromStyle(context, styleId, android.R.attr.tint);

		// TRANSPARENT is the fallback getColorFromStyle returns, so it counts as not found; a
		// style that really sets a transparent tint is skipped too.
		if (color == Color.TRANSPARENT) {
			DLog.i(TAG, "Cancelling tintIcon request: tintIcon color not found");
			return;
		}

		drawable.setTint(color);
	}

	static final String TAG = "Stylar";
}
