package com.fendevo.android.core.dataproviders.impl;

import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;

public class MediaStreamFilteredProviderImpl extends BaseProvider implements MediaStreamFilteredProvider {
}
