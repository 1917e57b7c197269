package com.fendevo.android.core.utils.stylar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.lang.reflect.Field;

/**
 * The default Stylars are not applied on the search view's internal components.
 */
public class SearchViewStyler extends Styler {

	/**
	 * Ids of SearchView's internal views come from AppCompat's R. Unqualified R.attr below also
	 * means AppCompat attributes.
	 */
	static int INPUT_VIEW = R.id.search_src_text;
	static int CLOSE_BUTTON = R.id.search_close_btn;

	/**
	 * Stylar used to style internal widgets and components
	 */
	private Styler internalTextStyler = new Styler() {
		@Override
		protected int[] getAttributes() {
			return new int[] { com.fendevo.android.core.R.attr.fontPath, android.R.attr.textSize, android.R.attr.textColor };
		}

		@Override
		protected void styleAttribute(View view, int attr, TypedArray ta, int index, Context context) {
			TextView tv = (TextView) view;

			if (attr == android.R.attr.textColor) {
				tv.setTextColor(ta.getColorStateList(index));
			} else if (attr == android.R.attr.textSize) {
				// getDimensionPixelSize already returns pixels, so the size is set in PX to avoid
				// scaling it twice.
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ta.getDimensionPixelSize(index, -1));
			} else if (attr == com.fendevo.android.core.R.attr.fontPath) {
				CalligraphyUtils.applyFontToTextView(tv.getContext(), tv, ta.getString(index));
			}
		}

		@Override
		protected boolean wantsToStyle(View view) {
			return true;
		}
	};


	@Override
	protected int[] getAttributes() {
		return new int[] { R.attr.colorControlNormal, R.attr.colorControlActivated, R.attr.autoCompleteTextViewStyle };
	}

	@Override
	protected boolean wantsToStyle(View view) {
		return view instanceof SearchView;
	}

	@Override
	protected void styleAttribute(View view, int attr, TypedArray ta, int index, Context context) {
		SearchView searchView = (SearchView) view;

		if (attr == R.attr.autoCompleteTextViewStyle) {
			AutoCompleteTextView textView = searchView.findViewById(INPUT_VIEW);
			if (textView != null) {
				// The attribute refers to a text style, and that style's resource id is the style
				// read for the query field.
				internalTextStyler.style(textView, ta.getResourceId(index, 0), context);
			}

		} else if (attr == R.attr.colorControlNormal) {
			// TODO: internal views have their own color attrs (hint color, text color, active underline color)
			// consider styling those style attrs
			ColorStateList colorStateList = ta.getColorStateList(index);
			// search close button @id/search_close_btn
			ImageView closeButton = view.findViewById(CLOSE_BUTTON);
			if (closeButton != null) {
				DrawableCompat.setTintList(closeButton.getDrawable(), colorStateList);
			}

		} else if (attr == R.attr.colorControlActivated) {
			// TODO: internal views have their own color attrs (hint color, text color, active underline color)
			// consider styling those style attrs
			ColorStateList colorStateList = ta.getColorStateList(index);

			// search text cursor
			AutoCompleteTextView textView = searchView.findViewById(INPUT_VIEW);
			if (textView != null) {
				// colorControlActivated goes to the text cursor, not to the close button.
				applyCursorTint(textView, colorStateList);
			}

		}
	}

	/**
	 * Use reflection to apply tint on the text cursor
	 */
	void applyCursorTint(AutoCompleteTextView view, ColorStateList colorStateList) {
		try {
			Field editorField = TextView.class.getDeclaredField("mEditor");
			editorField.setAccessible(true);
			final Object editor = editorField.get(view);

			final Field cursorDrawableField = editor.getClass().getDeclaredField("mCursorDrawable");
			cursorDrawableField.setAccessible(true);
			final Drawable[] cursor = (Drawable[]) cursorDrawableField.get(editor);

			if (cursor != null) {
				if (cursor[0] != null) {
					DrawableCompat.setTintList(cursor[0], colorStateList);
				}
				if (cursor[1] != null) {
					DrawableCompat.setTintList(cursor[1], colorStateList);
				}
			}
		} catch (Exception ignored) { }
	}
}
