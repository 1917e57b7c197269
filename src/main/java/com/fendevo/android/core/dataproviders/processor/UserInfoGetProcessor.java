/*
 * Contract for storing user info, optionally updating profile fields.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.UserResponses;

public interface UserInfoGetProcessor {
    void processUser(UserResponses.JsonUser user, boolean updateProfileInfo);
}
