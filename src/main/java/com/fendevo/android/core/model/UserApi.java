/*
 * Holds the user's alias, username and picture URI on top of Base, changed only through the two
 * update methods.
 */
package com.fendevo.android.core.model;

/**
 * The logged-in user as the server knows it. profilePictureHash holds the picture's image-loader
 * URI.
 */
public class UserApi extends Base {

    private static final long serialVersionUID = 6254370918836142259L;

    private String alias = "";

    private String username = "";

    private String profilePictureHash = null;

    public UserApi() {}

    public void updateUser(String alias, String username, String profilePictureUri) {
        // A null alias or username becomes an empty string, so their getters give no null after
        // this; the picture URI may stay null.
        this.alias = alias == null ? "" : alias;
        this.username = username == null ? "" : username;
        this.profilePictureHash = profilePictureUri;
    }

    public void updateProfilePicture(String uri) {
        this.profilePictureHash = uri;
    }

    public String getAlias() {
        return alias;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePictureHash() {
        return profilePictureHash;
    }
}
