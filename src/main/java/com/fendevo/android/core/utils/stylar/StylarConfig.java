/*
 * Holds a fixed, ordered list of stylers and a default context, made through the Builder. build
 * copies the builder's list into an unmodifiable list, so later changes to the builder do not
 * reach a built config.
 */
package com.fendevo.android.core.utils.stylar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stylers Stylar runs, in order, and the context used when no view gives one.
 */
public class StylarConfig {

	private final List<Styler> stylers;
	private final Context defaultContext;

	private StylarConfig(Builder builder) {
		this.stylers = Collections.unmodifiableList(new ArrayList<>(builder.stylers));
		this.defaultContext = builder.context;
	}

	public Iterable<Styler> getStylers() {
		return stylers;
	}

	public Context getDefaultContext() {
		return defaultContext;
	}

	public static class Builder {

		private final Context context;
		private final List<Styler> stylers = new ArrayList<>();

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Adds the six default stylers in a fixed order, which is the order Stylar runs them in.
		 */
		public static Builder defaultBuilder(Context context) {
			Builder builder = new Builder(context);
			builder.stylers.add(new BackgroundStyler());
			builder.stylers.add(new ImageStyler());
			builder.stylers.add(new CalligraphyStyler());
			builder.stylers.add(new TextStyler());
			builder.stylers.add(new CompoundDrawableStyler());
			builder.stylers.add(new SearchViewStyler());
			return builder;
		}

		public StylarConfig build() {
			return new StylarConfig(this);
		}
	}
}
