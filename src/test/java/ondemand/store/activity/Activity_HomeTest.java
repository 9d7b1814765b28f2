/*
 * Robolectric tests for the home screen, run with a token and a store-details JSON already saved.
 * setUp starts the test API server, saves both values through Constant.DataStoreValue, and only
 * then builds Activity_Home. That order matters because the activity reads the saved values while
 * it is created. The tests then check the drawer header text. They click every drawer entry and
 * check the activity or fragment it opens. Finally they log out and follow the restart through the
 * splash screen to the login container.
 */
package ondemand.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.common.Constant;
import ondemand.store.fragment.account.ChangeLanguage;
import ondemand.store.fragment.account.Fragment_change_password;
import ondemand.store.fragment.home.Fragment_OrderListHome;

/** The logged-in home screen: drawer header, drawer entries and logout. */
@RunWith(RobolectricTestRunner.class)
public class Activity_HomeTest {
    /**
     * A new activity is built for every test in setUp, so no click state carries over between
     * tests.
     */
    private Activity_Home a;

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        // Both values must be saved before buildActivity, because the header text asserted below
        // comes from the store details read during setup.
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.StoreDetails,
                "{\"name\":\"Corner Shop\",\"email\":\"owner@shop.com\",\"telephone\":\"555\"}");
        a = Robolectric.buildActivity(Activity_Home.class).setup().get();
    }

    @Test
    public void theDrawerHeaderShowsTheStoredStoreDetails() {
        // The header joins the stored name, email and telephone, in that order, with a newline
        // between each.
        assertEquals("Corner Shop\nowner@shop.com\n555", ((TextView) a.findViewById(R.id.store_info)).getText().toString());
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        // ids and types are parallel arrays: clicking ids[i] must open Activity_BackBtn_Container
        // with the Type extra types[i]. A new drawer entry needs an element in both arrays at the
        // same index.
        int[] ids = {R.id.tv_coupon, R.id.tv_order_list, R.id.tv_setting, R.id.tv_category, R.id.tv_product,
                R.id.tv_option, R.id.tv_report_order_list, R.id.tv_report_shipping_list,
                R.id.tv_report_commission_list, R.id.tv_report_coupon_list, R.id.tv_report_product_list};
        String[] types = {"Coupons", "OrderList", "EditAccount", "Category", "Products", "Options", "Order_Report",
                "Shipping_Report", "Commission_Report", "Coupon_Report", "Products_Report"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own click.
            Intent next = shadowOf(a).getNextStartedActivity();
            // types[i] is passed as the failure message, so a failing assertion names the drawer
            // entry.
            assertEquals(types[i], Activity_BackBtn_Container.class.getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("Type"));
        }

        // Dashboard, change password and change language start no activity; they change fragments
        // inside the home activity.
        a.findViewById(R.id.tv_dashboard).performClick();
        // The dashboard click should leave two back-stack entries. The test waits for that state
        // because the fragment transaction may not have run yet when the click returns.
        ApiTestServer.waitFor(() -> a.getSupportFragmentManager().getBackStackEntryCount() == 2);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.home_loader) instanceof Fragment_OrderListHome);

        a.findViewById(R.id.tv_change_password).performClick();
        // The password and language screens are found by their tags, "change password" and
        // "language", not by container id.
        ApiTestServer.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("change password") instanceof Fragment_change_password);
        a.findViewById(R.id.tv_change_language).performClick();
        ApiTestServer.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("language") instanceof ChangeLanguage);
    }

    @Test
    public void logoutRemovesTheTokenAndRestartsAtTheSplashWhichOpensLogin() {
        a.findViewById(R.id.tv_logout).performClick();
        // After logout the token reads back as "empty", which the splash then treats as having no
        // token.
        assertEquals("empty", Constant.DataGetValue(a, Constant.Token));
        assertEquals(a.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        Intent restart = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity_Splash_Screen.class.getName(), restart.getComponent().getClassName());

        // The restart intent is passed to a real splash activity, so the test checks where the app
        // goes after logout and not only which intent was started.
        Activity_Splash_Screen splash = Robolectric.buildActivity(Activity_Splash_Screen.class, restart).setup().get();
        // Moving the main looper 3000 ms ahead runs the splash's delayed routing; the splash tests
        // use the same delay.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Activity_BackBtn_Container.class.getName(), next.getComponent().getClassName());
        // Having no Type extra is what separates the login container from the drawer screens
        // checked above.
        assertNull(next.getStringExtra("Type"));
    }
}
