/*
 * Checks the coupon report screen: opening the container with type Coupon_Report sends page 1 with
 * limit 10 and the stored token, and each coupon in the reply becomes one list row whose labels
 * show ": " before the reply's field.
 */
package ondemand.store.fragment.reports;

import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.TOKEN;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.layout;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.list;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.open;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.sent;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.text;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Report_CouponTest {
    private static final String ROUTE = "appstore/report/coupons";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        // Stored so the report request's Store-Authorization header reads token-1.
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    @Test
    public void showsARowPerCoupon() {
        ApiTestServer.reply(ROUTE, "{\"total\":1,\"coupons\":["
                + "{\"name\":\"Spring\",\"code\":\"SPR10\",\"orders\":\"4\",\"total\":\"$40.00\"},"
                + "{\"name\":\"Summer\",\"code\":\"SUM20\",\"orders\":\"6\",\"total\":\"$60.00\"}]}");
        RecyclerView rv = list(open("Coupon_Report"), R.id.rc_report_coupon_list);
        assertEquals(List.of("1 10 token-1"), sent(ROUTE, 0, "page", "limit", TOKEN));
        layout(rv);
        // Two coupons give two rows and no header row. Position 1 is therefore the second coupon,
        // Summer, and layout() must run first or that row has no view holder to read.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(": Summer", text(rv, 1, R.id.tv_report_coupon_name_value));
        assertEquals(": SUM20", text(rv, 1, R.id.tv_report_coupon_code_value));
        // The orders count comes in as the string "6" and is shown unchanged.
        assertEquals(": 6", text(rv, 1, R.id.tv_report_coupon_orders_value));
        assertEquals(": $60.00", text(rv, 1, R.id.tv_report_coupon_total_value));
    }
}
