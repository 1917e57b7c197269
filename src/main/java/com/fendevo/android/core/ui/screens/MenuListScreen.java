/*
 * A screen that shows a list of menus.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Menu;

import java.util.List;

public interface MenuListScreen extends ContentScreen<List<Menu>> {
}
