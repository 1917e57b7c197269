/*
 * Applies user JSON and profile picture results to the current user held by UserProvider, then
 * sends an update addressed to that provider instance. processUser changes nothing and sends
 * nothing when the JSON describes a different user.
 */
package com.fendevo.android.core.dataproviders.processor.impl;

import com.fendevo.android.core.api.responsemodels.FilesJson;
import com.fendevo.android.core.api.responsemodels.UserResponses;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.dataproviders.processor.UserInfoGetProcessor;
import com.fendevo.android.core.dataproviders.processor.UserUpdateProfilePictureProcessor;
import com.fendevo.android.core.model.UserApi;

public class UserProcessor extends BaseProcessor implements UserInfoGetProcessor, UserUpdateProfilePictureProcessor {

    @Override
    public void processUser(UserResponses.JsonUser aUser, boolean aUpdateProfileInfo) {
        if (!isStarted() || aUser == null) {
            return;
        }

        UserProvider userProvider = DataProviderHolder.getInstance().get(UserProvider.class);
        UserApi currentUser = userProvider.getCurrentUser();

        // Without the profile flag, listeners get UpdateArgs.EMPTY, and with it they get
        // UserProfileInfoUpdatedArgs. Both cases send an update for the current user.
        UpdateArgs args = UpdateArgs.EMPTY;
        // aUser.getId() must be non-null for this comparison, and only a matching id updates the
        // model.
        if (aUser.getId().equals(currentUser.getObjectId())) {

            // Update the currently authenticated user.
            aUser.updateModel(currentUser);

            if (aUpdateProfileInfo) {
                args = new UserProvider.UserProfileInfoUpdatedArgs() {
                };
            }

            sendUpdate(new ProcessorUpdate(userProvider, this, args));
        }
    }

    @Override
    public void processProfilePicture(FilesJson.ThumbnailJson aJson) {

        if (!isStarted()) {
            return;
        }

        UserProvider userProvider = DataProviderHolder.getInstance().get(UserProvider.class);
        UserApi currentUser = userProvider.getCurrentUser();
        // A null JSON passes a null URI, so the current user's profile picture is cleared instead
        // of kept.
        currentUser.updateProfilePicture((aJson != null) ? aJson.generateUri() : null);

        UserProvider.UserProfilePictureUpdateArgs args = new UserProvider.UserProfilePictureUpdateArgs() {
        };
        sendUpdate(new ProcessorUpdate(userProvider, this, args));
    }
}
