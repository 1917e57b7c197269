/*
 * Shows the current user's settings page: alias, username, avatar, auth module name, notification
 * switch and version text, plus rows that open profile editing, disclaimer, licenses, the auth
 * challenge and logout. Views are bound in onViewCreated. Between onStart and onStop the fragment
 * listens to the UserProvider, and every update or error repaints through updateUI, which onResume
 * also calls. onPause writes the switch back to the user only when it changed. A full-screen
 * avatar overlay sits above the page and back presses close it first. Auth callbacks open the auth
 * picker on success, or on error code 25 reset the user's auth module and force logout.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.MultiClickListener;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.AuthListener;
import com.fendevo.android.core.auth.AuthModule;
import com.fendevo.android.core.auth.AuthPickerFragment;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.model.UserApi;
import com.fendevo.android.core.utils.AppCompatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SettingsDefaultFragment extends ContentFragment implements AuthListener, Listener {

    /**
     * Together with NO_OF_CLICKS, passed to the MultiClickListener on the root view, whose
     * multi-click opens the version dialog.
     */
    private static final long INTERVAL = 1500;
    private static final int NO_OF_CLICKS = 4;
    private static final String TAG = "Settings";

    private static final String HTML_DISCLAIMER_FILE_NAME = "disclaimer_android.html";

    private ImageView avatar;
    private TextView username;
    private TextView alias;
    private TextView authModuleName;
    private SwitchCompat notificationToggle;

    //A 'fullscreen' avatar view, overlaid above the normal settings-view
    private ImageView avatarFullscreen;
    private View cellAuthModule;
    /**
     * Set in onCreate; updateUI and showAvatarFullscreen read the current user from it, so both
     * depend on onCreate having run.
     */
    private UserProvider userProvider;

    public SettingsDefaultFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userProvider = DataProviderHolder.getInstance().get(UserProvider.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatar = view.findViewById(R.id.avatar);
        avatarFullscreen = view.findViewById(R.id.avatar_fullscreen);
        username = view.findViewById(R.id.username);
        alias = view.findViewById(R.id.alias);
        notificationToggle = view.findViewById(R.id.notification_toggle);
        cellAuthModule = view.findViewById(R.id.auth_row);
        authModuleName = view.findViewById(R.id.fragment_settings_auth_name);

        // Get version numbers
        String flavorAndVersionNumbers = LibraryApp.getGlobals().APP_VERSION_NAME + " - (" + LibraryGlobals.LIBRARY_VERSION_NAME + ")";
        TextView versionNumbers = view.findViewById(R.id.fragment_settings_version_numbers);
        // E.g. app version "2.1" and library version "1.4" show as "2.1 - (1.4)".
        versionNumbers.setText(flavorAndVersionNumbers);

        // Tapping the small avatar opens the overlay, and tapping the overlay closes it again.
        avatar.setOnClickListener(v -> showAvatarFullscreen());
        avatarFullscreen.setOnClickListener(v -> closeFullscreenAvatar());

        view.findViewById(R.id.user_row).setOnClickListener(v -> showEditProfile());

        // updateUI hides this row when auth modules are disabled, so the listener only matters
        // while they are enabled.
        cellAuthModule.setOnClickListener(v -> showAuthChallengeDialog());

        view.findViewById(R.id.disclaimer).setOnClickListener(v -> showDisclaimer());

        view.findViewById(R.id.licenses).setOnClickListener(v -> showLicenses());
        view.findViewById(R.id.logout).setOnClickListener(v -> logout());

        // set the state of the notification switch
        notificationToggle.setEnabled(LibraryApp.getCurrent().getNotificationController().getAvailable());

        // register a multi-click listener on the root view
        view.setOnClickListener(new MultiClickListener(NO_OF_CLICKS, INTERVAL) {
            @Override
            public void onMultiClick(View v) {
                createVersionDialog();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removal in onStop, so onUpdate and onError only repaint while the fragment
        // is started.
        userProvider.addUpdateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsController.getInstance().trackScreen(TAG);
        // Repainting on every resume shows any user change made while this screen was hidden, and
        // the switch is then reset to the user's stored setting.
        updateUI();
        notificationToggle.setChecked(getAuthModuleUser().getNotificationsEnabled());
    }

    @Override
    public void onPause() {
        // On pause, we automatically store our current switch settings
        final boolean switchIsChecked = notificationToggle.isChecked();
        final User user = getAuthModuleUser();
        // The user is only updated, saved, tracked and sent to the server when the switch differs
        // from the stored value, so an untouched switch causes no write or request.
        if (user != null && user.getNotificationsEnabled() != switchIsChecked) {
            getAuthModuleUser().setNotificationsEnabled(switchIsChecked);
            getAuthModuleUser().save();

            AnalyticsController.getInstance()
                    .trackEvent("Push", "changed receive-push setting", null, switchIsChecked ? "on" : "off");

            APIServiceHelper.sendNotificationSettings(getContext());
        }

        // stop any image loading process
        ImageLoader.getInstance().cancelDisplayTask(avatar);

        // The parent's onPause runs only after the switch has been saved and the avatar load
        // cancelled.
        super.onPause();
    }

    @Override
    public void onStop() {
        userProvider.removeUpdateListener(this);
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // closeFullscreenAvatar returns true only if the overlay was showing, so the first back
        // press just closes it; with no overlay the press goes to the parent.
        return closeFullscreenAvatar() || super.onBackPressed();

    }

    @Override
    public boolean onBackItemSelected() {
        // Same order as onBackPressed: the toolbar back item first closes the overlay.
        return closeFullscreenAvatar() || super.onBackItemSelected();
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs args) {
        updateUI();
    }

    @Override
    public void onError(DataProvider provider, IncrowdException error) {
        // Errors also repaint, so the page shows whatever the provider currently holds.
        updateUI();
    }

    protected void updateUI() {
        UserApi user = userProvider.getCurrentUser();

        //alias
        if (user.getAlias().isEmpty()) {
            // With no alias, the username takes the alias field and the username field is cleared,
            // e.g. alias "" and username "user1" show "user1" once.
            alias.setText(user.getUsername());
            username.setText("");
        } else {
            alias.setText(user.getAlias());
            username.setText(user.getUsername());
        }

        //avatar
        String url = userProvider.getCurrentUser().getProfilePictureHash();
        // An empty value puts the placeholder in, which also replaces an image shown earlier.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, avatar);
        } else {
            avatar.setImageResource(R.drawable.photo_placeholder);
        }

        // With modules on, the row shows the name of the module matching the user's key, or the
        // "none" text when no module matches.
        if (LibraryApp.getGlobals().AUTH_MODULES_ENABLED) {
            AuthModule module = getAuthModule(getAuthModuleUser().getAuthModuleKey());
            if (module != null) {
                authModuleName.setText(module.getName());
            } else {
                authModuleName.setText(R.string.auth_none);
            }
        } else {
            cellAuthModule.setVisibility(View.GONE);
        }
    }


    protected void showAvatarFullscreen() {
        String url = userProvider.getCurrentUser().getProfilePictureHash();
        if (!TextUtils.isEmpty(url)) {

            // NONE leaves the picture unscaled, the view stays black while loading, and the EXIF
            // orientation is applied.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.NONE)
                    .showImageOnLoading(R.color.Color_Black)
                    .considerExifParams(true)
                    .build();

            ImageLoader.getInstance().displayImage(url, avatarFullscreen, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // hide the action bar before showing the full screen avatar
                    AppCompatUtils.hideActionBar(getActivity());

                    // The overlay only becomes visible once loading has begun, so an empty URL
                    // never opens it.
                    avatarFullscreen.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    DLog.e(TAG, this.getClass().getSimpleName() + ".onLoadingFailed()", failReason.getCause());
                    // Closing here also brings the action bar back, which onLoadingStarted had
                    // hidden.
                    closeFullscreenAvatar();
                }
            });
        }
    }

    /**
     * Closes the full screen avatar
     *
     * @return true if the full screen was showing, false if nothing was done
     */
    private boolean closeFullscreenAvatar() {
        // Only GONE counts as closed; any other visibility is treated as showing and is closed.
        if (avatarFullscreen.getVisibility() == View.GONE) {
            return false;
        } else {
            AppCompatUtils.showActionBar(getActivity());
            avatarFullscreen.setVisibility(View.GONE);
            // Stops a load still running for the overlay once it is closed.
            ImageLoader.getInstance().cancelDisplayTask(avatarFullscreen);
            return true;
        }
    }

    protected void showEditProfile() {

        Intent editProfileIntent = new Intent();
        // The TYPE and LAYOUT pair is the same one used for licenses and the disclaimer; only the
        // LAYOUT value differs.
        editProfileIntent.putExtra("incrowd.defines.TYPE", "settings");
        editProfileIntent.putExtra("incrowd.defines.LAYOUT", "_edit_profile");
        startFragment(editProfileIntent);
    }

    protected void showLicenses() {
        Intent startIntent = new Intent();
        startIntent.putExtra("incrowd.defines.TYPE", "settings");
        startIntent.putExtra("incrowd.defines.LAYOUT", "_license");
        startFragment(startIntent);
    }

    protected void showDisclaimer() {
        // The localized button text becomes the page title passed to HtmlPresenterFragment.
        String title = getString(R.string.fragment_settings_button_disclaimer);
        Intent startIntent = new Intent();
        startIntent.putExtra("incrowd.defines.TYPE", "settings");
        startIntent.putExtra("incrowd.defines.LAYOUT", "_html_presenter");
        startIntent.putExtra("incrowd.defines.html_file_name", HTML_DISCLAIMER_FILE_NAME);
        startIntent.putExtra("incrowd.defines.html_presenter_title", title);
        startFragment(startIntent);
    }

    protected void logout() {
        LibraryApp.getCurrent().logout();
    }

    /**
     * Shows the flavor, the version name and the long version name; opened by the root view's
     * multi-click.
     */
    protected void createVersionDialog() {
        // version
        final GenericDialogFragment dialog = GenericDialogFragment.newDialog(
                this.getString(R.string.app_info_title),
                this.getString(R.string.app_info_message_flavour_title, LibraryApp.getGlobals().APP_FLAVOR, LibraryApp.getGlobals().APP_VERSION_NAME, LibraryApp.getGlobals().APP_VERSION_NAME_LONG),
                R.string.app_info_ok_button);

        dialog.show(getFragmentManager(), TAG);
    }

    protected void showAuthChallengeDialog() {
        //ask the module to give a challenge dialog, falling back to the default module
        User user = getAuthModuleUser();
        AuthModule module = getAuthFactory().getModule(user.getAuthModuleKey());
        // A user whose key matches no module gets the factory's default module instead.
        if (module == null) {
            module = getAuthFactory().getDefaultModule();
        }

        // The child fragment manager ties the dialog to this fragment.
        module.createAuthDialog().show(getChildFragmentManager(), null);
    }

    protected void showAuthPicker() {
        AuthPickerFragment fragment = new AuthPickerFragment();
        startFragment(fragment);
    }

    /**
     * Notification and auth data come from this User, while the shown names and avatar come from
     * the UserProvider's UserApi.
     */
    protected User getAuthModuleUser() {
        return LibraryApp.getCurrent().getCurrentUser();
    }

    protected AuthModule getAuthModule(String key) {
        return getAuthFactory().getModule(key);
    }

    protected AuthFactory getAuthFactory() {
        return LibraryApp.getCurrent().getAuthFactory();
    }

    @Override
    public void onAuthSuccess(User user) {
        // After a successful auth challenge the user goes on to pick a module.
        showAuthPicker();
    }

    @Override
    public void onError(IncrowdException error) {

        // 25: maximum number of auth attempts reached
        if (25 == error.getCode()) {

            User user = LibraryApp.getCurrent().getCurrentUser();

            // hasAuthModule is read before resetAuthModule, so the offer flag keeps the state from
            // before the reset.
            final boolean modulesEnabled = user.hasAuthModule();
            user.resetAuthModule();
            user.setOfferAuthModules(modulesEnabled);
            user.save();

            final GenericDialogFragment dialog = GenericDialogFragment.newDialog(
                    (dialogInterface, which) -> logout(),
                    null,
                    this.getString(R.string.auth_error_max_attempts),
                    R.string.ok);

            // With cancel off, back and outside taps do nothing, and the only way out is the
            // button, which logs out.
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "BruteForceDialog");
        } else {
            // Any other error code is passed to the host activity.
            getHostActivity().onError(error);
        }
    }

}
