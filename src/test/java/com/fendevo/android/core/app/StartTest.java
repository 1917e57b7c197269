/*
 * Checks what LibraryApp's start sets up: the image loader and Stylar are initialised, only the
 * default notification channel exists, and the auth modules, data providers and processors are
 * registered. The second test swaps in an application subclass through @Config whose globals turn
 * AUTH_MODULES_ENABLED off, and expects the password module alone.
 */
package com.fendevo.android.core.app;

import android.app.NotificationManager;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.fendevo.android.core.app.notification.Channel;
import com.fendevo.android.core.auth.AuthFactory;
import com.fendevo.android.core.dataproviders.UnreadProvider;
import com.fendevo.android.core.testing.AppTestSupport;
import com.fendevo.android.core.dataproviders.processor.MarkAllAsReadProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaItemLikersProcessor;
import com.fendevo.android.core.dataproviders.processor.MediaStreamGetProcessor;
import com.fendevo.android.core.utils.stylar.Stylar;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * What LibraryApp.onCreate sets up and registers, as the globals say.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void startSetsUpLoadersChannelsAuthModulesProvidersAndProcessors() {
        LibraryApp app = LibraryApp.getCurrent();
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(Stylar.get().isInited());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(Channel.DEFAULT.getChannelName()));
        // The badge channel is never created, which is why a badge push shows nothing.
        assertNull(manager.getNotificationChannel(Channel.BADGE.getChannelName()));

        // The globals enable PIN and fingerprint, and the device can authenticate.
        assertEquals(new HashSet<>(Arrays.asList(AuthFactory.AUTH_KEY_PASSWORD, AuthFactory.AUTH_KEY_PIN, AuthFactory.AUTH_KEY_BIO)),
                app.getAuthFactory().getModules().keySet());

        assertNotNull(app.getDataProviderHolder().get(UnreadProvider.class));
        assertNotNull(app.getDataProcessorHolder().get(MarkAllAsReadProcessor.class));
        // A single processor instance is registered for both classes, so looking up either gives
        // the same object.
        assertSame(app.getDataProcessorHolder().get(MediaStreamGetProcessor.class), app.getDataProcessorHolder().get(MediaItemLikersProcessor.class));
    }

    @Test
    @Config(application = NoAuthModulesApp.class)
    public void withoutAuthModulesOnlyThePasswordModuleIsRegistered() {
        assertEquals(Collections.singleton(AuthFactory.AUTH_KEY_PASSWORD), LibraryApp.getCurrent().getAuthFactory().getModules().keySet());
    }

    /**
     * Public and static, so Robolectric can create it as the test's application.
     */
    public static class NoAuthModulesApp extends LibraryApp {
        @Override
        protected LibraryGlobals getGlobalsInternal() {
            return new LibraryGlobals() {
                @Override
                public void ensureValues() {
                    // super runs first so every other value gets its default, then the flag is set
                    // last so that value is not overwritten.
                    super.ensureValues();
                    AUTH_MODULES_ENABLED = false;
                }
            };
        }
    }
}
