/*
 * The screen side of the media stream: a list of media items, plus a way to show who liked a post.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.ui.screens.ContentScreen;

import java.util.List;

public interface MediaStreamScreen extends ContentScreen<List<MediaItem>> {
    void showLikers(List<String> likers);
}
