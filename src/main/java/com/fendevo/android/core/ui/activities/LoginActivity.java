/*
 * Hosts the login flow. It shows a background image and places the default auth module's login
 * fragment in a container, or moves on to the last user's module. On success it saves the user
 * name, sets the current user and starts a loading activity. A good loading result starts the
 * content activity for a result; when that activity returns, the session, storage and current user
 * are cleared and login finishes. A failed load keeps its exception until onResume, where it goes
 * to the app's login error handler. While started, a status-message presenter shows any status
 * message as a dialog.
 */
package com.fendevo.android.core.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welvodex.android.cdac.secure.SecurePreferences;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.welvodex.incrowd.android.framework.fragment.dialogs.InAppStatusDialogFragment;
import com.welvodex.incrowd.android.framework.imageloader.IncrowdScheme;
import com.fendevo.android.core.R;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.auth.AuthLoginListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.presenters.StatusMessagePresenter;
import com.fendevo.android.core.presenters.impl.StatusMessagePresenterImpl;
import com.fendevo.android.core.ui.screens.StatusMessageScreen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LoginActivity extends AppCompatActivity implements AuthLoginListener
{

	public static final String TAG = "LoginActivity";
	/**
	 * Request codes that onActivityResult uses to tell the loading activity's result apart from
	 * the content activity's return.
	 */
	public static final int REQUEST_LOADING = 1233;
	public static final int REQUEST_KILL_LOGIN = 1234;
	/**
	 * Set from a failed loading result, because onActivityResult runs before onResume. It is
	 * handled once in onResume and then cleared so it is reported only once.
	 */
	IncrowdException mPendingException = null;

	/**
	 * Our container
	 */

	private FrameLayout mAuthPanel;

	/**
	 * Presenters
	 */
	StatusMessagePresenter mStatusMessagePresenter;

	StatusMessageScreen mStatusMessageScreen = new StatusMessageScreen() {
		@Override
		public void onError( IncrowdException ex ) {
			// Only this one error code is logged, together with the client header the app builds.
			// Every other error is ignored by this screen.
			if (-40001 == ex.getCode()) {// incorrect X-ICP-CLIENT-header
				DLog.e(TAG, this.getClass().getSimpleName() + ".onError() Incorrect X-ICP-CLIENT-header:" + LibraryApp.getGlobals().buildHeaderXICPClient(), ex);
			}
		}

		@Override
		public void onStatusMessage( StatusMessageApiResponses.StatusMessage statusMessage ) {
			// Any earlier status dialog under the same tag is dismissed first, so at most one is
			// shown. dismissAllowingStateLoss lets this run even after state has been saved.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("onStatusMessage");
			if (fragment != null && fragment instanceof DialogFragment) {
				((DialogFragment) fragment).dismissAllowingStateLoss();
			}
			InAppStatusDialogFragment.newDialog(statusMessage).show(getSupportFragmentManager(), "onStatusMessage");
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context with ViewPump lets its interceptors see every view this
		// activity inflates.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DLog.v(TAG, this.getClass().getSimpleName() + ".onCreate() intent:" + getIntent());
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			for (String key:extras.keySet()) {
				DLog.v(TAG, this.getClass().getSimpleName() + ".onCreate() intent.extras[" + key + ":" + extras.get(key) + "]");
			}
		}

		setContentView(getLayoutRes());

		setupBackground();

		mAuthPanel = findViewById(R.id.login_container);


		//If there is a login fragment to return to, don't replace it. Otherwise, setup the builtin login.
		if(null == getSupportFragmentManager().findFragmentById(R.id.login_container))
		{
			setupAuthModules();
		}
	}

	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent(intent);
		DLog.v(TAG, this.getClass().getSimpleName() + ".onNewIntent() intent" + intent);
		Bundle extras = intent.getExtras();
		if (null != extras) {
			for (String key:extras.keySet()) {
				DLog.v(TAG, this.getClass().getSimpleName() + ".onNewIntent() intent.extras[" + key + ":" + extras.get(key) + "]");
			}
		}
		// Makes later getIntent calls, in loadRequestedUser, setupAuthModules and
		// onLoadingComplete, read the newest intent's extras.
		setIntent(intent);
	}

	/**
	 * Subclasses may return another layout. It must still contain login_container, because
	 * mAuthPanel is looked up by that id and used without a null check.
	 */
	protected int getLayoutRes()
	{
		return R.layout.activity_login;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AnalyticsController.getInstance().activityStarted(this);
		MultitaskingTracker.getInstance().activityStarted(this);

		// The presenter is created once and reattached on every start. onStop detaches it, which
		// unregisters its broadcast receiver.
		if (mStatusMessagePresenter == null) {
			mStatusMessagePresenter = new StatusMessagePresenterImpl();
		}
		mStatusMessagePresenter.attachScreen(mStatusMessageScreen);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mPendingException != null)
		{
			LibraryApp.getCurrent().getExceptionHandler().handleLoginError(this, mPendingException);

			mPendingException = null;
		}

		// Runs on every resume, including after a failed load; it returns early if the panel is
		// already visible.
		showAuthModulePanel();
	}

	@Override
	protected void onStop()
	{
		AnalyticsController.getInstance().activityStopped(this);
		MultitaskingTracker.getInstance().activityStopped(this);

		mStatusMessagePresenter.detachScreen();

		super.onStop();
	}

	protected void setupBackground()
	{
		ImageView backgroundView = findViewById(R.id.background);

		if (backgroundView != null)
		{
			DisplayImageOptions opts = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(500))
					.build();
			// The image address combines the app's whitelabel id with a fixed file path in the
			// whitelabel-file scheme.
			String backgroundImage = IncrowdScheme.WHITELABEL_FILE.wrap("whitelabel/%s/file/%s/binary", LibraryApp.getGlobals().WHITELABEL_STRING_ID, "image/login/background_portrait");

			// purge before loading to force a fresh load
			ImageLoader.getInstance().getDiskCache().remove(backgroundImage);
			MemoryCacheUtils.removeFromCache(backgroundImage, ImageLoader.getInstance().getMemoryCache());

			// opts caches the image in memory and on disk again, and the next setupBackground
			// purges those copies before loading.
			ImageLoader.getInstance().displayImage(backgroundImage, backgroundView, opts);
		}
	}

	/**
	 * Auth panel stuff
	 */

	public void showAuthModulePanel()
	{
		if (mAuthPanel.getVisibility() == View.VISIBLE)
		{
			return;
		}

		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_show);

		mAuthPanel.startAnimation(animation);

		mAuthPanel.setVisibility(View.VISIBLE);
	}

	public void hideAuthModulePanel()
	{
		if (mAuthPanel.getVisibility() == View.GONE)
		{
			return;
		}

		// onAuthSuccess reads this animation back through getAnimation to wait for it to finish.
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.login_hide);

		mAuthPanel.startAnimation(animation);

		mAuthPanel.setVisibility(View.GONE);
	}

	/**
	 * Auth stuff
	 */

	public void setupAuthModules()
	{
		// An explicitly requested user id in the intent takes priority over the last saved user
		// name.
		User lastUser = loadUser();
		Bundle bundle = createAuthBundle(lastUser);
		AuthModule defaultModule = LibraryApp.getCurrent().getAuthFactory().getDefaultModule();
		Fragment fragment = defaultModule.createLoginFragment();
		fragment.setArguments(bundle);

		// The default module's fragment is placed without a back-stack entry, so popping a module
		// started later returns to it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.login_container, fragment)
				.commit();

		if (lastUser != null)
		{
			String moduleKey = lastUser.getAuthModuleKey();
			// Switches only when the last user's module key is non-empty, differs from the default
			// key ignoring case, and the intent is not a logout. A key the factory does not know
			// leaves the default fragment showing.
			if (!TextUtils.isEmpty(moduleKey) && !moduleKey.equalsIgnoreCase(defaultModule.getKey()) && !getIntent().getBooleanExtra("incrowd.intent.extra.LOGOUT", false)) {
				// something else is the default
				AuthModule module = LibraryApp.getCurrent().getAuthFactory().getModule(moduleKey);
				if (module != null) {
					startModule(module, lastUser);
				}
			}
		}


	}

	/**
	 * lastUser may be null, in which case the fragment receives a null EXTRA_USER.
	 */
	protected static Bundle createAuthBundle(User lastUser) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_USER", lastUser);
		return bundle;
	}

	@Override
	public void startModule(AuthModule module, User lastUser)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();

		Fragment fragment = module.createLoginFragment();
		fragment.setArguments(createAuthBundle(lastUser));

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The first two animations play on the forward replace, and the last two play when the
		// back stack is popped.
		transaction.setCustomAnimations(
				R.anim.login_slide_in_right,
				R.anim.login_slide_out_left,
				R.anim.login_slide_in_left,
				R.anim.login_slide_out_right
		);
		transaction.replace(R.id.login_container, fragment);
		// The back-stack entry is what lets cancelModule's popBackStack return to the previous
		// fragment.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void cancelModule()
	{
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onError(IncrowdException ex)
	{
		LibraryApp.getCurrent().getExceptionHandler().handleLoginError(this, ex);
		// The numeric error code is sent to analytics as a string label.
		AnalyticsController.getInstance().trackEvent("Authentication", "login", "error code", ex.getCode() + "");
	}

	@Override
	public void onAuthSuccess(User user)
	{
		hideAuthModulePanel();

		saveLastUser(user);

		LibraryApp.getCurrent().setCurrentUser(user);
		AnalyticsController.getInstance().trackEvent("Authentication", "Login", null, null);


		// If the hide animation is still running, the loading screen waits for it to end. With no
		// animation, or one that has already ended, loading starts at once. setAnimationListener
		// replaces any listener already set.
		Animation animation = mAuthPanel.getAnimation();

		if ((animation == null) || animation.hasEnded())
		{
			showLoadingScreen();
		}
		else
		{
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					showLoadingScreen();
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});
		}
	}

	protected User loadUser()
	{
		User user = loadRequestedUser();

		if (user == null)
		{
			user = loadLastUser();
		}
		return user;
	}

	protected User loadRequestedUser()
	{
		User result;

		Intent intent = getIntent();
		// The value -1 is the default meaning no user id was passed.
		int userId = intent.getIntExtra("incrowd.intent.extra.USER_ID", -1);

		if (-1 != userId)
		{
			result = LibraryApp.getCurrent().getUserStorage().getUser(userId);
		}
		else
		{
			result = null; // No user requested
		}

		return result;
	}

	protected User loadLastUser()
	{
		User result;

		SecurePreferences prefs = new SecurePreferences(this);
		// Reads the name that saveLastUser stored under the same key in SecurePreferences.
		String lastUserName = prefs.getString("login.last_user", null);

		if (lastUserName != null)
		{
			result = LibraryApp.getCurrent().getUserStorage().getUser(lastUserName);
		}
		else
		{
			result = null; // Either no preferences or no last user
		}

		return result;
	}

	protected void saveLastUser(User user)
	{
		SecurePreferences prefs = new SecurePreferences(this);
		SecurePreferences.Editor editor = prefs.edit();
		editor.putString("login.last_user", user.getUserName());
		// apply writes in the background, so the call returns before the value reaches storage.
		editor.apply();
	}

	protected void showLoadingScreen()
	{
		Intent intent = new Intent(LibraryApp.ACTION_LOADING);
		// The category is the app id, so only an activity declaring that category matches the
		// loading action.
		intent.addCategory(LibraryApp.getGlobals().APP_ID)
				.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		startActivityForResult(intent, REQUEST_LOADING);
	}

	protected void onLoadingComplete()
	{
		Intent intent = getIntent();

		// Missing ids default to -1 and are passed on unchanged to the content intent.
		int whitelabelId = intent.getIntExtra("incrowd.intent.extra.WHITELABEL_ID", -1);
		int userId = intent.getIntExtra("incrowd.intent.extra.USER_ID", -1);
		Route route = Route.cast(intent.getSerializableExtra("incrowd.intent.extra.ROUTE"));

		Intent contentIntent = IntentBuilder.get().openContentActivity(whitelabelId, userId, route);

		// Consume the route so it isn't opened again.
		if (route != null) {
			intent.removeExtra("incrowd.intent.extra.ROUTE");
			setIntent(intent);
		}

		// When the content activity finishes, onActivityResult sees REQUEST_KILL_LOGIN and ends
		// the login activity.
		startActivityForResult(contentIntent, REQUEST_KILL_LOGIN);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		DLog.d(TAG, this.getClass().getSimpleName() + ".onActivityResult() all actions finished");
		// Example: loading returns RESULT_OK and the content activity opens. Any other code with
		// data stores the exception for onResume. Any other code with null data stores nothing,
		// and onResume just shows the auth panel again.
		if (REQUEST_LOADING == requestCode)
		{
			if (resultCode == RESULT_OK)
			{
				onLoadingComplete();
			}
			else
			{
				if (data != null)
				{
					mPendingException = IncrowdException.fromIntent(data);
				}
			}
		}
		else if (REQUEST_KILL_LOGIN == requestCode) {
			// Clears the session, storage and current user before finishing, so leaving the
			// content activity leaves no signed-in state behind.
			LibraryApp.getCurrent().setSession(null);
			LibraryApp.getCurrent().closeStorage();
			LibraryApp.getCurrent().setCurrentUser(null);
			finish();
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
