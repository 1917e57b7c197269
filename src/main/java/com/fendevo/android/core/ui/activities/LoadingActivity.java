/*
 * Runs after login. It checks the current session and user, opens a store for that user, starts
 * the menus and user-info requests, and waits on a receiver for the menus job callback. When the
 * menus arrive, it either shows the quick-login offer dialog or finishes with RESULT_OK. A menus
 * error or a missing session finishes with RESULT_CANCELED. The receiver is registered in onCreate
 * and unregistered when loading is done and in onDestroy. If the offer dialog was restored, the
 * setup is skipped and the dialog's dismissal gives the result.
 */
package com.fendevo.android.core.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.MenusGetJob;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.OfferAuthModulesDialog;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.model.Session;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Opens the store of the logged in user and syncs the menus and user info. Answers RESULT_OK, or
 * RESULT_CANCELED with the error extras that IncrowdException.fromIntent reads. A user who is
 * offered the quick login modules sees the offer before the result.
 */
public class LoadingActivity extends AppCompatActivity implements OfferAuthModulesDialog.FirstLoginPickerListener
{
	/**
	 * onCreate looks up this tag to tell that a restored offer dialog already exists.
	 */
	private static final String TAG_OFFER = "OfferAuthModulesDialog";

	/**
	 * Listens only for the menus job callback. No receiver here waits on the user-info request, so
	 * completion depends on the menus alone.
	 */
	private final CallbackReceiver mMenusReceiver = new CallbackReceiver() {
		@Override
		public void onSuccess(Intent intent) {
			onLoadingDone();
		}

		@Override
		public void onError(Intent intent, IncrowdException ex) {
			finishWithError(ex);
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with ViewPump so that its inflation interceptors apply to this
		// activity's views.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		if (null != getSupportFragmentManager().findFragmentByTag(TAG_OFFER)) {
			// The offer was restored with the activity
			return;
		}

		final LibraryApp app = LibraryApp.getCurrent();
		final Session session = app.getCurrentSession();
		final User user = app.getCurrentUser();
		// A missing session, an invalid session or a missing user each end the activity with code
		// 20 before any store is touched.
		if (null == session || !session.isValid() || null == user) {
			finishWithError(new IncrowdException(20, "No valid session"));
			return;
		}

		// Only on a fresh start. After recreation the store opened before is left as it is, while
		// the requests below are sent again.
		if (null == savedInstanceState) {
			// A store left open by an earlier login is closed first.
			app.closeStorage();
			// The file name joins the white-label id and the user id; for example, white-label 3
			// and user 42 give incrowd_3_42.db. The user's password is passed as the second
			// argument.
			app.openStorage("incrowd_" + session.getWhitelabelId() + "_" + session.getUserId() + ".db", user.getPassword());
		}

		// Registered before the requests start, so an early answer still reaches the receiver.
		mMenusReceiver.register(this, new IntentFilter(MenusGetJob.JOB_CALLBACK));
		APIServiceHelper.getMenus(this);
		APIServiceHelper.getUserInfo(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsController.getInstance().activityStarted(this);
		MultitaskingTracker.getInstance().activityStarted(this);
	}

	@Override
	protected void onStop() {
		AnalyticsController.getInstance().activityStopped(this);
		MultitaskingTracker.getInstance().activityStopped(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mMenusReceiver.unregister(this);
		super.onDestroy();
	}

	protected void onLoadingDone() {
		// Unregistered here so that a later menus callback can't run this completion a second
		// time.
		mMenusReceiver.unregister(this);
		final User user = LibraryApp.getCurrent().getCurrentUser();
		// The offer appears only when a user exists, has the offer flag set, and at least one auth
		// module is available; otherwise the result is sent at once.
		if (null != user && user.getOfferAuthModules() && hasQuickAuthModule()) {
			new OfferAuthModulesDialog().show(getSupportFragmentManager(), TAG_OFFER);
		} else {
			finishWithResult();
		}
	}

	protected boolean hasQuickAuthModule() {
		// With the global switch off, no module is checked.
		if (!LibraryApp.getGlobals().AUTH_MODULES_ENABLED) {
			return false;
		}
		for (AuthModule module : LibraryApp.getCurrent().getAuthFactory().getModules().values()) {
			if (module.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	protected void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	protected void finishWithError(IncrowdException ex) {
		Intent data = new Intent()
				.putExtra(IncrowdException.EXTRA_ERROR_CODE, ex.getCode())
				.putExtra(IncrowdException.EXTRA_ERROR_MESSAGE, ex.getMessage());
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public void onOfferAuthDismiss(boolean hasSetUpAuthentication) {
		// The result is RESULT_OK whether or not the user set up authentication.
		finishWithResult();
	}

	@Override
	public void onOfferAuthError(IncrowdException exception) {
		// The error goes to the app's exception handler. No result is set here, and the activity
		// is not finished.
		LibraryApp.getCurrent().getExceptionHandler().handleLoginError(this, exception);
	}
}
