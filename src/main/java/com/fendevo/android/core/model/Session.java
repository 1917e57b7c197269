package com.fendevo.android.core.model;

import java.io.Serializable;

/**
 * Login session from the server; the token goes with every request while it is valid.
 */
public class Session implements Serializable {

    private static final long serialVersionUID = 2958165379120647334L;

    private String sessionToken;

    private Integer userId;

    private Integer whitelabelId;

    private boolean valid;

    public String getSessionToken() {
        return sessionToken;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getWhitelabelId() {
        return whitelabelId;
    }

    public boolean isValid() {
        return valid;
    }
}
