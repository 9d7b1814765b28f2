/*
 * Each test starts the shared mock server, stores a token, builds Activity_BackBtn_Container
 * through setup with a "Type" extra, and then checks either the fragment placed in back_btn_loader
 * or whether the activity is finishing. One test walks twelve types; the other presses the home
 * menu item.
 */
package ondemand.store.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.common.Constant;
import ondemand.store.fragment.account.Fragment_EditAccount;
import ondemand.store.fragment.chat.Fragment_PanelList;
import ondemand.store.fragment.coupon.Fragment_CouponList;
import ondemand.store.fragment.home.Fragment_OrderListHome;
import ondemand.store.fragment.products.category.Fragment_CategoryList;
import ondemand.store.fragment.products.option.Fragment_OptionList;
import ondemand.store.fragment.products.product.Fragment_ProductList;
import ondemand.store.fragment.reports.Fragment_Report_Commission;
import ondemand.store.fragment.reports.Fragment_Report_Coupon;
import ondemand.store.fragment.reports.Fragment_Report_Order;
import ondemand.store.fragment.reports.Fragment_Report_Products;
import ondemand.store.fragment.reports.Fragment_Report_Shipping;

/** The container: the screen each "Type" hosts and its up arrow. */
@RunWith(RobolectricTestRunner.class)
public class Activity_BackBtn_ContainerTest {
    @Before
    public void setUp() throws Exception {
        // start() clears all replies, so any request a hosted screen sends gets the 404 "No reply
        // set" body; these tests check only which fragment is shown, not loaded data.
        ApiTestServer.start();
        // Runs before any activity is built, so a screen that reads the token sees "token-1".
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    private static Activity_BackBtn_Container open(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", type);
        // setup() runs the activity through create, start, resume and visible before get() returns
        // it.
        return Robolectric.buildActivity(Activity_BackBtn_Container.class, i).setup().get();
    }

    private static Fragment shown(Activity_BackBtn_Container a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.back_btn_loader);
    }

    @Test
    public void eachTypeHostsItsScreen() {
        // types[i] pairs with screens[i], so a new type needs its fragment class at the same index
        // or every later pair shifts.
        String[] types = {"Coupons", "OrderList", "EditAccount", "Category", "Products", "Options", "Message",
                "Order_Report", "Shipping_Report", "Commission_Report", "Coupon_Report", "Products_Report"};
        Class<?>[] screens = {Fragment_CouponList.class, Fragment_OrderListHome.class, Fragment_EditAccount.class,
                Fragment_CategoryList.class, Fragment_ProductList.class, Fragment_OptionList.class, Fragment_PanelList.class,
                Fragment_Report_Order.class, Fragment_Report_Shipping.class, Fragment_Report_Commission.class,
                Fragment_Report_Coupon.class, Fragment_Report_Products.class};
        for (int i = 0; i < types.length; i++) {
            // The type string is the assertion message, so a failure names the type; each pass
            // builds a fresh container.
            assertEquals(types[i], screens[i], shown(open(types[i])).getClass());
        }
    }

    @Test
    public void theUpArrowFinishesTheContainer() {
        Activity_BackBtn_Container a = open("Coupons");
        // Sends the home item id, the one the action bar's up arrow uses, through the activity's
        // options-item handling.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
