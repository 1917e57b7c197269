/*
 * A screen that shows a list of links.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Link;

import java.util.List;

public interface LinkListScreen extends ContentScreen<List<Link>> {
}
