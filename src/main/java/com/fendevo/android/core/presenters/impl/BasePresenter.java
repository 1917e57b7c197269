/*
 * Holds the screen through a weak reference that attachScreen sets and detachScreen clears;
 * isScreenAttached is also false once the screen has been garbage collected, and handleError
 * reaches the screen only while one is attached.
 */
package com.fendevo.android.core.presenters.impl;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.screens.Screen;

import java.lang.ref.WeakReference;

public class BasePresenter<T extends Screen> implements Presenter<T> {
	String TAG;
	
	private WeakReference<T> mScreen;

	
	public BasePresenter() {
		super();
		this.TAG = this.getClass().getSimpleName();
	}

	@Override
	public void attachScreen(T screen) {
		mScreen = new WeakReference<T>(screen);
	}

	@Override
	public void detachScreen() {
		if(mScreen != null) {
			mScreen.clear();
			mScreen = null;
		}
	}

	@Override
	public T getScreen() {
		// Requires a prior attach, so callers check isScreenAttached first.
		return mScreen.get();
	}

	@Override
	public boolean isScreenAttached() {
		return mScreen != null && mScreen.get() != null;
	}
	
	
	/**
	 * Will show an error on the attached screen, if any
	 *
	 */
	public void handleError(IncrowdException exception) {
		if(isScreenAttached()) {
			getScreen().onError(exception);
		}
	}


	
}
