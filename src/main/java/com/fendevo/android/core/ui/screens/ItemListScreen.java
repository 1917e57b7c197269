/*
 * A screen that shows a list of items.
 */
package com.fendevo.android.core.ui.screens;

import com.fendevo.android.core.model.Item;

import java.util.List;

public interface ItemListScreen<I extends Item> extends ContentScreen<List<I>> {
}
