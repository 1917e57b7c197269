package com.fendevo.android.core.dataproviders;

public interface MediaStreamFilteredProvider extends DataProvider {
}
