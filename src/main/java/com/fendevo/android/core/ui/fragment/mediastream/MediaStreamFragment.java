/*
 * Shows a menu's media stream and lets the user post to it. The presenter gets the full stream
 * provider, the filtered provider and the hashtag from the arguments; the hashtag is null for the
 * plain stream. Row buttons in the adapter call back into this fragment, which passes them to the
 * presenter as like, likers, gap loading and delete. The presenter answers through setContent and
 * showLikers. A gallery picture is held in mPictureUri until post sends it with the text and
 * resets the form.
 */
package com.fendevo.android.core.ui.fragment.mediastream;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.model.MediaItem;
import com.fendevo.android.core.presenters.impl.MediaStreamPresenterImpl;
import com.fendevo.android.core.ui.adapters.MediaStreamAdapter;
import com.fendevo.android.core.ui.fragment.ListScreenFragment;
import com.fendevo.android.core.utils.ExternImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stfalcon.imageviewer.StfalconImageViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The media stream of a menu: posts with like, likers, delete and gap loading, and a field to post
 * a text with an optional picture from the gallery. A tapped hashtag opens the stream's posts with
 * that hashtag in a new screen of this kind.
 */
public class MediaStreamFragment extends ListScreenFragment<MediaItem, MediaStreamScreen, MediaStreamPresenterImpl> implements MediaStreamScreen, MediaStreamAdapter.MediaRowListener {

    /**
     * Argument key for the hashtag filter. It is absent for the unfiltered stream and is set by
     * onHashtagClicked for the screen that call opens.
     */
    private static final String EXTRA_HASHTAG = "incrowd.defines.EXTRA_HASHTAG";

    private MediaStreamAdapter mAdapter;
    private EditText mMessage;
    private ImageView mPicture;
    /**
     * Picture chosen for the next post, or null; set in onActivityResult and cleared after each
     * post.
     */
    private Uri mPictureUri;
    /**
     * Built with the fragment, so gallery results reach it through this fragment's
     * onActivityResult.
     */
    private final ExternImageHelper mImageHelper = new ExternImageHelper(this);

    @Override
    public MediaStreamPresenterImpl createPresenter() {
        return new MediaStreamPresenterImpl(DataProviderHolder.getInstance().get(MediaStreamProvider.class),
                DataProviderHolder.getInstance().get(MediaStreamFilteredProvider.class), getMenu(), getHashtag());
    }

    private String getHashtag() {
        return getArguments().getString(EXTRA_HASHTAG);
    }

    @Override
    public String getTitle() {
        // For example, the hashtag "news" gives the title "#news"; with no hashtag the superclass
        // title is used.
        return getHashtag() != null ? "#" + getHashtag() : super.getTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mediastream;
    }

    @Override
    protected ListAdapter createAdapter() {
        // The adapter starts empty and gets this fragment as the listener for the buttons in each
        // row.
        return mAdapter = new MediaStreamAdapter(getActivity(), R.layout.cell_mediastream, new ArrayList<MediaStreamAdapter.MediaRowContent>(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mMessage = view.findViewById(R.id.post_message);
        mPicture = view.findViewById(R.id.post_picture);
        mPicture.setOnClickListener(v -> mImageHelper.fromGallery());
        view.findViewById(R.id.post).setOnClickListener(v -> post());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper gives null for a cancelled pick or for another request code, and the current
        // picture is then kept.
        Uri picture = mImageHelper.onActivityResult(requestCode, resultCode, data);
        if (picture != null) {
            mPictureUri = picture;
            mPicture.setImageURI(picture);
        }
    }

    private void post() {
        String message = mMessage.getText().toString();
        // A post needs text or a picture; with neither, the tap does nothing and the form stays as
        // it is.
        if (!TextUtils.isEmpty(message) || mPictureUri != null) {
            getPresenter().post(message, mPictureUri);
            mMessage.setText("");
            mPictureUri = null;
            mPicture.setImageResource(R.drawable.photo_placeholder);
        }
    }

    @Override
    public void setContent(List<MediaItem> items) {
        // Notifications are off while the rows are rebuilt, so the list redraws once at the end
        // instead of after each clear and add; notifyDataSetChanged turns them back on.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        for (MediaItem item : items) {
            mAdapter.add(new MediaStreamAdapter.MediaRowContent(item));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLikers(List<String> likers) {
        // Likers are shown one name per line in a plain dialog.
        GenericDialogFragment.newDialog(getString(R.string.mediastream_likers_title), TextUtils.join("\n", likers))
                .show(getChildFragmentManager(), "Likers");
    }

    @Override
    public void onLikeButtonClicked(MediaStreamAdapter.MediaRowContent rowContent) {
        getPresenter().like(rowContent.getContent());
    }

    @Override
    public void onHashtagClicked(MediaStreamAdapter.MediaRowContent rowContent, String hashtag) {
        // Opens a screen of the same type and layout for the same menu, adding the tapped hashtag,
        // which getHashtag reads back in the new screen.
        startFragment(new Intent().putExtra("incrowd.defines.TYPE", getArguments().getString("incrowd.defines.TYPE"))
                .putExtra("incrowd.defines.LAYOUT", getArguments().getString("incrowd.defines.LAYOUT"))
                .putExtra("incrowd.defines.EXTRA_MENU", getMenu())
                .putExtra(EXTRA_HASHTAG, hashtag));
    }

    @Override
    public void onLikeCountClicked(MediaStreamAdapter.MediaRowContent rowContent) {
        getPresenter().loadLikers(rowContent.getContent());
    }

    @Override
    public void onImageClicked(MediaStreamAdapter.MediaRowContent rowContent) {
        // Only the first attachment's link URI goes to the full-screen viewer, which loads it
        // through the shared ImageLoader.
        new StfalconImageViewer.Builder<>(requireContext(), Collections.singletonList(CollectionUtils.first(rowContent.getContent().getAttachments()).getLinkUri()),
                (view, uri) -> ImageLoader.getInstance().displayImage(uri, view)).show();
    }

    @Override
    public void onLoadMoreButtonClicked(MediaStreamAdapter.MediaRowContent rowContent) {
        getPresenter().loadGap(rowContent.getContent());
    }

    @Override
    public void onDeleteButtonClicked(MediaStreamAdapter.MediaRowContent rowContent) {
        getPresenter().delete(rowContent.getContent());
    }
}
