/*
 * Contract for storing the thumbnail returned after a profile picture upload.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.responsemodels.FilesJson;

public interface UserUpdateProfilePictureProcessor {
    void processProfilePicture(FilesJson.ThumbnailJson thumbnail);
}
