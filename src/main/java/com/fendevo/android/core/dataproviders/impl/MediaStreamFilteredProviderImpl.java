/*
 * Starts a media stream job filtered by hashtag for a menu; results come back only through the
 * filtered job callback, and nothing is read from the store here.
 */
package com.fendevo.android.core.dataproviders.impl;

import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.MediaStreamFilteredGetJob;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;

public class MediaStreamFilteredProviderImpl extends BaseProvider implements MediaStreamFilteredProvider {

    public MediaStreamFilteredProviderImpl() {
        super(MediaStreamFilteredGetJob.JOB_CALLBACK);
    }

    @Override
    public void loadItemsForHashtag(Integer menuId, String hashtag) {
        // Fire-and-forget: the hashtag is passed as given, and the results arrive through the
        // callback registered in the constructor.
        APIServiceHelper.getMediaStreamFiltered(getContext(), menuId, hashtag);
    }
}
