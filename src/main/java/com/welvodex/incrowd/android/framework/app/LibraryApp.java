/*
 * Application subclass that builds and wires the app's shared services when the process starts.
 * The constructor stores the instance for the static getters. onCreate creates the singletons,
 * sets StrictMode or logging, image loading, styling and font injection, then initialises the
 * singletons and runs app migrations. Subclasses customise this through the protected factory and
 * register methods. Later, openStorage and closeStorage start and stop the provider and processor
 * holders around the storage, and setCurrentUser runs user migrations whenever a non-null user is
 * set.
 */
package com.welvodex.incrowd.android.framework.app;

import android.app.Application;
import android.content.Intent;
import android.os.StrictMode;

import androidx.biometric.BiometricManager;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.content.FragmentResolver;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.imageloader.ImageLoaderFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.app.migrate.CleanAttachmentsMigration;
import com.fendevo.android.core.app.migrate.ClearDatabasesMigration;
import com.fendevo.android.core.app.migrate.ClearPreferencesMigration;
import com.fendevo.android.core.app.migrate.MigrationController;
import com.fendevo.android.core.app.migrate.NotificationSettingsMigration;
import com.fendevo.android.core.app.migrate.ResetAuthModuleUserMigration;
import com.fendevo.android.core.app.migrate.UserLastMigrateChangeMigration;
import com.fendevo.android.core.app.migrate.UserMigrationController;
import com.fendevo.android.core.app.notification.FirebaseNotificationController;
import com.fendevo.android.core.app.notification.NotificationController;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.auth.PreferencesUserStorage;
import com.fendevo.android.core.auth.User;
import com.fendevo.android.core.auth.UserStorage;
import com.fendevo.android.core.auth.biometrics.BiometricsAuthModule;
import com.fendevo.android.core.auth.password.PasswordModule;
import com.fendevo.android.core.auth.pin.PinAuthModule;
import com.fendevo.android.core.dataproviders.ContactProvider;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.LocationProvider;
import com.fendevo.android.core.dataproviders.MediaStreamFilteredProvider;
import com.fendevo.android.core.dataproviders.MediaStreamProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.dataproviders.SearchProvider;
import com.fendevo.android.core.dataproviders.SessionProvider;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.dataproviders.UserProvider;
import com.fendevo.android.core.dataproviders.impl.ContactProviderImpl;
import com.fendevo.android.core.dataproviders.impl.EventProviderImpl;
import com.fendevo.android.core.dataproviders.impl.LinkProviderImpl;
import com.fendevo.android.core.dataproviders.impl.LocationProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MediaStreamFilteredProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MediaStreamProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MenuProviderImpl;
import com.fendevo.android.core.dataproviders.impl.MessageProviderImpl;
import com.fendevo.android.core.dataproviders.impl.SearchProviderImpl;
import com.fendevo.android.core.dataproviders.impl.SessionProviderImpl;
import com.fendevo.android.core.dataproviders.impl.UnreadProviderImpl;
import com.fendevo.android.core.dataproviders.impl.UserProviderImpl;
import com.fendevo.android.core.dataproviders.processor.ContactDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.ContactGetProcessor;
import com.fendevo.android.core.dataproviders.processor.EventProcessor;
import com.fendevo.android.core.dataproviders.processor.LinkDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LinksGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationDefinitionGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.LocationGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MarkAllAsReadProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemDeleteProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemDetailGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikeProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikersProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemPostProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamFilteredGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamSyncLikesProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuNukeProcessor;
import com.fendevo.android.core.dataproviders.processor.MenuUpdatedProcessor;
import com.fendevo.android.core.dataproviders.processor.MenusGetProcessor;
import com.fendevo.android.core.dataproviders.processor.MessageProcessor;
import com.fendevo.android.core.dataproviders.processor.SearchGetProcessor;
import com.fendevo.android.core.dataproviders.processor.SessionLoginProcessor;
import com.fendevo.android.core.dataproviders.processor.SessionLogoutProcessor;
import com.fendevo.android.core.dataproviders.processor.UserInfoGetProcessor;
import com.fendevo.android.core.dataproviders.processor.UserUpdateProfilePictureProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.ContactProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.DummyMenuNukeProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.EventProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.LinksProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.LocationProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.MarkAllAsReadProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MediaItemProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.MediaStreamNukeProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MenuProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.MessageProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.SearchProcessor;
import com.fendevo.android.core.dataproviders.processor.impl.SessionProcessorImpl;
import com.fendevo.android.core.dataproviders.processor.impl.UserProcessor;
import com.fendevo.android.core.model.Session;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.fendevo.android.core.utils.stylar.StylarConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.io.File;
import java.io.FileNotFoundException;

public class LibraryApp extends Application
{
	protected static final String TAG = "LibraryApp";

	// Intent actions
	public static final String ACTION_LOGIN = "incrowd.intent.action.LOGIN";
	public static final String ACTION_LOADING = "incrowd.intent.action.LOADING";
	public static final String ACTION_VIEW_CONTENT = "incrowd.intent.action.VIEW_CONTENT";
	public static final String ACTION_NOTIFICATION = "incrowd.intent.action.OPEN_NOTIFICATION";
	public static final String ACTION_OPEN_VIDEO = "incrowd.intent.action.OPEN_VIDEO";

    /**
     * Set in the constructor, so getCurrent and the static getters work as soon as the platform
     * has created the Application. It is never cleared.
     */
    private static LibraryApp sApp;

	/**
	 * These service fields stay null until createSingletons runs from onCreate, and their getters
	 * return them as they are.
	 */
	private LibraryGlobals mGlobals = null;
    private FragmentResolver mFragmentResolver = null;
	private ExceptionHandler mExceptionHandler = null;
    private DataProviderHolder mDataProviderHolder = null;
    private DataProcessorHolder mDataProcessorHolder = null;
    /**
     * Holds a value only between openStorage and closeStorage; otherwise it is null.
     */
    private CDICStorage mStorage = null;
	private NotificationController mNotificationController = null;
    private AuthFactory mAuthFactory = null;
    private IntentBuilder mIntentBuilder = null;
    /**
     * Session and user change only through setSession and setCurrentUser. Logout clears the user
     * but keeps the session reference.
     */
    private Session mSession = null;
    private UserStorage mUserStorage = null;
    private User mUser = null;

    public LibraryApp()
    {
    	super();
        sApp = this;
    }

    /**
     * Factory hooks that subclasses override to supply their own globals, resolver, image loader
     * settings or style config. createSingletons and onCreate each call them once.
     */
    protected LibraryGlobals getGlobalsInternal()
    {
    	return new LibraryGlobals();
    }

    protected FragmentResolver getFragmentResolverInternal()
    {
    	return new FragmentResolver();
    }

    protected ImageLoaderConfiguration.Builder getImageLoaderConfigBuilder()
    {
        return ImageLoaderFactory.createImageLoaderConfig(this);
    }

    protected StylarConfig getStylarConfig()
    {
        return StylarConfig.Builder.defaultBuilder(this)
                .build();
    }

    public static LibraryApp getCurrent()
    {
        return sApp;
    }

    /**
     * Static shortcuts through getCurrent. They return null if called before createSingletons has
     * run.
     */
    public static LibraryGlobals getGlobals()
    {
        return getCurrent().mGlobals;
    }

    public static FragmentResolver getFragmentResolver()
    {
        return getCurrent().mFragmentResolver;
    }

    public ExceptionHandler getExceptionHandler()
    {
        return mExceptionHandler;
    }

    public NotificationController getNotificationController()
    {
    	return mNotificationController;
    }

    public IntentBuilder getIntentBuilder()
    {
        return mIntentBuilder;
    }

    public DataProcessorHolder getDataProcessorHolder()
    {
        return mDataProcessorHolder;
    }

    public DataProviderHolder getDataProviderHolder()
    {
        return mDataProviderHolder;
    }

    /**
     * Gets the AuthFactory that contains all the different authentication modules
     */
    public AuthFactory getAuthFactory()
    {
        return mAuthFactory;
    }

    /**
     * Gets the current UserStorage method
     * By default the Application creates the PreferencesUserStorage, and as long as
     * only the methods within the class UserStorage are used, there are no cast problems.
     *
     * If other methods specific to the Storage class are needed, this method should be overridden
     * to return the correct Storage class. Be careful with overriding this in case the Application
     * needs to use different ways of storing user information (for migration purposes for example).
     *
     * @return Correct UserStorage
     */
    public UserStorage getUserStorage() {
        return mUserStorage;
    }

    public User getCurrentUser()
    {
        return mUser;
    }

    public Session getCurrentSession()
    {
        return mSession;
    }

    /**
     * True only when a session has been set and reports itself valid; a null session counts as
     * invalid.
     */
    public boolean isCurrentSessionValid()
    {
        return (null != mSession 
                && true == mSession.isValid());
    }

    /**
     * Globals are created first, and ensureValues runs before anything reads their flags, because
     * onCreate and initSingletons branch on them right after. PreferencesUserStorage receives
     * sApp, which the constructor has already set.
     */
    protected void createSingletons()
    {
        mGlobals = getGlobalsInternal();
        mGlobals.ensureValues();

    	mFragmentResolver = getFragmentResolverInternal();
        mExceptionHandler = new ExceptionHandler();
        mNotificationController = new FirebaseNotificationController();
        mAuthFactory = new AuthFactory();
        mUserStorage = new PreferencesUserStorage(sApp);

        mDataProviderHolder = new DataProviderHolder();
        mDataProcessorHolder = new DataProcessorHolder();
        mIntentBuilder = new IntentBuilder();
    }

    public void onCreate()
    {
        // Boot the singleton creation
        createSingletons();

        // In debug builds, StrictMode logs every thread and VM policy violation it can detect, and
        // DLog is enabled. Otherwise the image loader's own logging is switched off.
        if (true == getGlobals().APP_DEBUG) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build();
            StrictMode.setVmPolicy(vmPolicy);

            DLog.enable();
        }
        else {
            L.writeLogs(false);
        }

        // The singletons and StrictMode policy are in place before super.onCreate, and the image
        // loader, Stylar and ViewPump are set up after it.
        super.onCreate();
        ImageLoaderConfiguration.Builder builder = getImageLoaderConfigBuilder();
        // ImageLoader is a process-wide singleton set up once here. Subclasses change its settings
        // by overriding getImageLoaderConfigBuilder.
        ImageLoader.getInstance().init(builder.build());

        StylarConfig stylarConfig = getStylarConfig();
        Stylar.get().init(stylarConfig);

        // Installs Calligraphy as a ViewPump interceptor. Inflated views default to the font path
        // held in the Font_Regular string resource, and the fontPath attribute selects a font for
        // a single view.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(
                                        getResources().getString(R.string.Font_Regular))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Runs after the library setup above. Migrations come last, after the auth modules,
        // providers and processors have been registered.
        initSingletons();
        migrateApp();
    }

    protected void initSingletons()
    {
        // The notification controller receives the Application before anything else in this method
        // uses it.
        mNotificationController.init(this);

        try {
            // Downloads go under the cache directory, which the system may clear, while
            // offline-available files go under the files directory.
            File cacheDir = new File(getCacheDir(), "attachments");
            File downloadsDir = new File(cacheDir, "downloads");
            File offlineAvailableDir = new File(getFilesDir(), "offline_available");

            AttachmentController.initInstance(offlineAvailableDir, downloadsDir, this);
        }
        catch (FileNotFoundException e) {
            // A failure here is fatal: startup stops with a RuntimeException rather than running
            // without attachment directories.
            throw new RuntimeException("No cache dir available, critical error!", e);
        }

        // The password module is registered in every case, while the PIN and biometrics modules
        // depend on the globals flags below.
        mAuthFactory.registerModule(new PasswordModule());

        // SHOULD WE USE THE NEW AUTHMODULES?
        if(true == getGlobals().AUTH_MODULES_ENABLED) {

            if (true == getGlobals().AUTH_MODULE_PIN_ENABLED) {
                mAuthFactory.registerModule(new PinAuthModule());
            }

            // DEVICE HAS TO SUPPORT BIOMETRICS ALSO
            BiometricManager manager = BiometricManager.from(this);
            // Biometrics needs both the fingerprint flag and a canAuthenticate result of
            // BIOMETRIC_SUCCESS.
            try {
                if (true == getGlobals().AUTH_MODULE_FINGERPRINT_ENABLED
                        && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                    mAuthFactory.registerModule(new BiometricsAuthModule(this));
                }
            }
            catch(Exception e) {
                // Biometrics unavailable; record and continue without the module
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Providers and processors are registered here but not started; openStorage starts them
        // once storage exists.
        registerDataProviders(mDataProviderHolder);
        registerDataProcessors(mDataProcessorHolder);
    }

    protected void migrateApp()
    {
    	// The controller receives its list from registerAppMigrations before performMigrations
    	// runs, so subclasses can override that method to change the list.
    	MigrationController controller = new MigrationController(this);
    	registerAppMigrations(controller);
    	controller.performMigrations();
    }

    protected void registerAppMigrations(MigrationController controller)
    {
    	// Each migration is added under a numeric key. The same class can appear under two keys,
    	// as CleanAttachmentsMigration and ClearDatabasesMigration do, each as a separate
    	// instance.
    	controller.add(2016022901, new ClearDatabasesMigration());
    	controller.add(2016022902, new ClearPreferencesMigration());
    	controller.add(2016022903, new CleanAttachmentsMigration());
    	controller.add(2016071201, new CleanAttachmentsMigration());
        controller.add(2019071001, new ClearDatabasesMigration());
        controller.add(2020020401, new UserLastMigrateChangeMigration());
    }

    protected void migrateUser(User user)
    {
        // Runs the user migrations registered below for the given user, then saves the user so its
        // state after migration is stored.
        UserMigrationController controller = new UserMigrationController(this, user);
        registerUserMigrations(controller);
        controller.performMigrations();
        user.save();
    }

    protected void registerUserMigrations(UserMigrationController controller)
    {
        controller.add(2018062401, new NotificationSettingsMigration());
        controller.add(2019112701, new ResetAuthModuleUserMigration());
    }

    public void logout()
    {
        // Depends on initSingletons having registered SessionProvider. The session passed on may
        // be null if setSession was never called.
        final SessionProvider provider = mDataProviderHolder.get(SessionProvider.class);
        provider.logout(mSession);
        setCurrentUser(null);
        // The extra incrowd.intent.extra.LOGOUT, set to true, marks this login launch as coming
        // from logout.
        Intent i = getIntentBuilder().openLogin(-1, -1, null);
        i.putExtra("incrowd.intent.extra.LOGOUT", true);
        startActivity(i);

        // Sent through the shared AnalyticsController; if no activity has started it yet, the
        // event is only logged as an error.
        AnalyticsController.getInstance().trackEvent("Authentication", "Logout", null, null);
    }

    /**
     * Setting a non-null user runs the user migrations and saves the user each time, while null
     * just clears the current user.
     */
    public final void setCurrentUser(User user)
    {
        mUser = user;
        if (null != mUser) {
            migrateUser(mUser);
        }
    }

    public final void setSession(Session session)
    {
        mSession = session;
    }

    /**
     * Synchronized getter; returns null unless storage is open.
     */
    public synchronized CDICStorage getStorage()
    {
        return mStorage;
    }

    /**
     * Storage is created before the holders start, so they start with the new storage already set
     * on this app.
     */
    public final void openStorage(String dbName, String password)
    {
        mStorage = createStorage(dbName, password);
        mDataProviderHolder.start(this);
        mDataProcessorHolder.start(this);
    }

    /**
     * Holders stop before the storage closes, the reverse of openStorage. When nothing is open the
     * call does nothing, so calling it twice is harmless.
     */
    public void closeStorage()
    {
        if (null != mStorage) {
            mDataProviderHolder.stop();
            mDataProcessorHolder.stop();
            mStorage.closeStorage();
            mStorage = null;
        }
    }

    /**
     * Subclasses can override this to supply different storage; openStorage passes along the name
     * and password it received.
     */
    public CDICStorage createStorage(String dbName, String password) {
        return new CDICStorage(this.getApplicationContext(), dbName, 0, password);
    }

    /**
     * Binds each provider interface to one implementation. Callers look a provider up by its
     * interface class, as logout does with SessionProvider.
     */
    public void registerDataProviders(DataProviderHolder provider)
    {
        provider.register(SessionProvider.class, new SessionProviderImpl());
        provider.register(UserProvider.class, new UserProviderImpl());
        provider.register(MenuProvider.class, new MenuProviderImpl());
        provider.register(MessageProvider.class, new MessageProviderImpl());
        provider.register(EventProvider.class, new EventProviderImpl());
        provider.register(LinkProvider.class, new LinkProviderImpl());
        provider.register(ContactProvider.class, new ContactProviderImpl());
        provider.register(LocationProvider.class, new LocationProviderImpl());
        provider.register(MediaStreamProvider.class, new MediaStreamProviderImpl());
        provider.register(MediaStreamFilteredProvider.class, new MediaStreamFilteredProviderImpl());
        provider.register(SearchProvider.class, new SearchProviderImpl());
        provider.register(UnreadProvider.class, new UnreadProviderImpl());
   }

    public void registerDataProcessors(DataProcessorHolder provider)
    {
        // One processor instance is registered under several processor interfaces, so lookups
        // through any of those keys reach the same object.
        MenuProcessorImpl menuProcessor = new MenuProcessorImpl();
        provider.register(MenusGetProcessor.class, menuProcessor);
        provider.register(MenuUpdatedProcessor.class, menuProcessor);

    	provider.register(MessageProcessor.class, new MessageProcessorImpl());
        
    	provider.register(EventProcessor.class, new EventProcessorImpl());
    	
    	LinksProcessorImpl linksProcessor = new LinksProcessorImpl();
        provider.register(LinksGetProcessor.class, linksProcessor);
        provider.register(LinkDetailGetProcessor.class, linksProcessor);

        SessionProcessorImpl sessionProcessor = new SessionProcessorImpl();
        provider.register(SessionLogoutProcessor.class, sessionProcessor);
        provider.register(SessionLoginProcessor.class, sessionProcessor);

        UserProcessor userProcessor = new UserProcessor();
        provider.register(UserInfoGetProcessor.class, userProcessor);
        provider.register(UserUpdateProfilePictureProcessor.class, userProcessor);

        // This single MediaItemProcessor serves all eight media stream and media item keys below.
        MediaItemProcessor mediaStreamProcessor = new MediaItemProcessor();
        provider.register(MediaStreamGetProcessor.class, mediaStreamProcessor);
        provider.register(MediaStreamSyncLikesProcessor.class, mediaStreamProcessor);
        provider.register(MediaItemDetailGetProcessor.class, mediaStreamProcessor);
        provider.register(MediaItemPostProcessor.class, mediaStreamProcessor);
        provider.register(MediaItemLikeProcessor.class, mediaStreamProcessor);
        provider.register(MediaItemDeleteProcessor.class, mediaStreamProcessor);
        provider.register(MediaItemLikersProcessor.class, mediaStreamProcessor);
        provider.register(MediaStreamFilteredGetProcessor.class, mediaStreamProcessor);

        ContactProcessor contactProcessor = new ContactProcessor();
        provider.register(ContactGetProcessor.class, contactProcessor);
        provider.register(ContactDetailGetProcessor.class, contactProcessor);
        provider.register(ContactDefinitionGetProcessor.class, contactProcessor);

        LocationProcessor locationProcessor = new LocationProcessor();
        provider.register(LocationGetProcessor.class, locationProcessor);
        provider.register(LocationDetailGetProcessor.class, locationProcessor);
        provider.register(LocationDefinitionGetProcessor.class, locationProcessor);

        // One DummyMenuNukeProcessor serves the message, event, contact, location and link nuke
        // keys. Media streams get their own MediaStreamNukeProcessorImpl instead.
        DummyMenuNukeProcessor dummyMenuProcessor = new DummyMenuNukeProcessor();
        provider.register(MenuNukeProcessor.MessageNukeProcessor.class, dummyMenuProcessor);
        provider.register(MenuNukeProcessor.EventNukeProcessor.class, dummyMenuProcessor);
        provider.register(MenuNukeProcessor.ContactNukeProcessor.class, dummyMenuProcessor);
        provider.register(MenuNukeProcessor.LocationNukeProcessor.class, dummyMenuProcessor);
        provider.register(MenuNukeProcessor.MediaStreamNukeProcessor.class, new MediaStreamNukeProcessorImpl());
        provider.register(MenuNukeProcessor.LinkNukeProcessor.class, dummyMenuProcessor);

        // Search and mark-all-as-read each get their own instance under a single key.
        provider.register(SearchGetProcessor.class, new SearchProcessor());
        
        // Mark all as read processor in general
        provider.register(MarkAllAsReadProcessor.class, new MarkAllAsReadProcessorImpl());
    }
}
