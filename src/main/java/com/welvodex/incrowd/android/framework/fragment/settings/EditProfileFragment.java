/*
 * A screen fragment that shows the current user's profile picture and lets the user replace it
 * with an image from the gallery. The user provider is looked up once in onCreate. Between onStart
 * and onStop the fragment is registered as the provider's listener, so each provider update
 * redraws the avatar and each provider error goes to the host activity. A click on choose_picture
 * opens the gallery through the image helper. The helper's answer arrives in onActivityResult and,
 * if it yields a picture, is passed to the provider for upload.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.utils.ExternImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the user's avatar and uploads a new one picked from the gallery; the avatar follows the
 * provider's updates.
 */
public class EditProfileFragment extends ContentFragment implements Listener {

    /**
     * Built during field initialisation with this fragment. fromGallery starts the pick, and
     * onActivityResult turns the returned result into a Uri.
     */
    private final ExternImageHelper imageHelper = new ExternImageHelper(this);
    private UserProvider userProvider;
    private ImageView avatar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userProvider = DataProviderHolder.getInstance().get(UserProvider.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatar = view.findViewById(R.id.avatar);
        view.findViewById(R.id.choose_picture).setOnClickListener(v -> imageHelper.fromGallery());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening only while started keeps updates from touching the avatar view while the
        // fragment is stopped. The updateAvatar call right after catches any change made while it
        // was stopped.
        userProvider.addUpdateListener(this);
        updateAvatar();
    }

    @Override
    public void onStop() {
        userProvider.removeUpdateListener(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picture = imageHelper.onActivityResult(requestCode, resultCode, data);
        // A null Uri means there is nothing to upload, so the provider is called only when a
        // picture came back.
        if (picture != null) {
            userProvider.uploadProfilePicture(picture);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.edit_profile_title);
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        updateAvatar();
    }

    @Override
    public void onError(DataProvider provider, IncrowdException error) {
        getHostActivity().onError(error);
    }

    private void updateAvatar() {
        // The profile picture hash is used directly as the image URL. A null or empty value shows
        // the placeholder drawable instead, so a user without a picture still gets an image.
        String url = userProvider.getCurrentUser().getProfilePictureHash();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, avatar);
        } else {
            avatar.setImageResource(R.drawable.photo_placeholder);
        }
    }
}
