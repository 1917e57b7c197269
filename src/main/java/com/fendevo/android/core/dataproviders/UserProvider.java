/*
 * Gives the current session's user and starts loading it or uploading a new profile picture;
 * listeners learn of the changes through the two nested UpdateArgs types.
 */
package com.fendevo.android.core.dataproviders;

import android.net.Uri;

import com.fendevo.android.core.model.UserApi;

public interface UserProvider extends DataProvider {

    interface UserProfileInfoUpdatedArgs extends UpdateArgs {
    }

    interface UserProfilePictureUpdateArgs extends UpdateArgs {
    }

    /**
     * The user of the current session; never null.
     */
    UserApi getCurrentUser();

    void loadUser();

    void uploadProfilePicture(Uri picture);
}
