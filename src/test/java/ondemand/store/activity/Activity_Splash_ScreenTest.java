/*
 * Tests where the splash screen sends the user after its delay. With no saved token it opens
 * Activity_BackBtn_Container with no Type extra; with a saved token it opens Activity_Home.
 * routeAfterSplash builds the splash, checks that nothing starts at once, moves the main looper
 * 3000 ms ahead and returns the intent that was started.
 */
package ondemand.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ondemand.store.ApiTestServer;
import ondemand.store.common.ApplicationContext;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Activity_Splash_ScreenTest {
    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
    }

    /**
     * Each test must save its token, or leave it unset, before calling this helper, because the
     * splash reads it when it is built.
     */
    private Intent routeAfterSplash() {
        Activity_Splash_Screen splash = Robolectric.buildActivity(Activity_Splash_Screen.class).setup().get();
        // Nothing may start before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        // This fails only when the splash has finished without starting any activity.
        assertFalse(splash.isFinishing() && shadowOf(splash).peekNextStartedActivity() == null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenTheSplashOpensTheLoginContainer() {
        // Confirms that Robolectric created the app's own ApplicationContext class rather than a
        // default Application.
        assertEquals(ApplicationContext.class, RuntimeEnvironment.getApplication().getClass());
        Intent next = routeAfterSplash();
        assertEquals(Activity_BackBtn_Container.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("Type"));
    }

    @Test
    public void withTokenTheSplashOpensHome() {
        // Saved before routeAfterSplash builds the splash, so the routing sees a token.
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        Intent next = routeAfterSplash();
        assertEquals(Activity_Home.class.getName(), next.getComponent().getClassName());
    }
}
