/*
 * Response models for the user record and for an uploaded thumbnail. JsonUser copies alias,
 * username and the profile picture URI into a UserApi model.
 */
package com.fendevo.android.core.api.responsemodels;

import com.fendevo.android.core.model.UserApi;

public class UserResponses {

    public static class JsonUser {
        public Integer id;
        public String username;
        public String alias;
        public FilesJson.ThumbnailJson profilePicture;

        public Integer getId() {
            return id;
        }

        public void updateModel(UserApi user) {
            // A missing picture object and a picture without a hash both reach updateUser as null.
            user.updateUser(alias, username, profilePicture != null ? profilePicture.generateUri() : null);
        }
    }

    public static class UserGetResponse {
        public JsonUser user;
    }

    public static class ThumbnailResponse {
        public FilesJson.ThumbnailJson thumbnail;
    }
}
