/*
 * Checks the commission report screen. With a canned reply and a stored token, opening the
 * container with type Commission_Report sends page 1 with limit 10 and the token header. It shows
 * the reply's commission_total once, in a label above the list, and gives each order its own list
 * row. It borrows open, list, layout, text and sent from Fragment_Report_OrderTest.
 */
package ondemand.store.fragment.reports;

import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.TOKEN;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.layout;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.list;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.open;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.sent;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Report_CommissionTest {
    private static final String ROUTE = "appstore/report/commission";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        // Stored before the screen opens so its report request carries token-1 in the
        // Store-Authorization header, as the sent() check expects.
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    @Test
    public void showsTheCommissionTotalOnceAndARowPerOrder() {
        ApiTestServer.reply(ROUTE, "{\"total\":1,\"commission_total\":\"$7.50\",\"orders\":["
                + "{\"order_id\":\"41\",\"restaurant\":\"Corner Shop\",\"commission\":\"$2.50\",\"balance\":\"$22.50\",\"total\":\"$25.00\"},"
                + "{\"order_id\":\"42\",\"restaurant\":\"Corner Shop\",\"commission\":\"$5.00\",\"balance\":\"$45.00\",\"total\":\"$50.00\"}]}");
        Activity_BackBtn_Container a = open("Commission_Report");
        RecyclerView rv = list(a, R.id.rc_report_commission_list);
        // Read as soon as the list has an adapter: one request so far, with page 1, limit 10 and
        // the header value joined by spaces.
        assertEquals(List.of("1 10 token-1"), sent(ROUTE, 0, "page", "limit", TOKEN));
        TextView total = a.findViewById(R.id.tv_report_commission_total);
        assertEquals(View.VISIBLE, total.getVisibility());
        // The label puts the reply's commission_total string after its own text, with no
        // reformatting of the amount.
        assertEquals("Total commission: $7.50", total.getText().toString());
        layout(rv);
        // Two orders give two rows, because unlike the order report no totals row takes position
        // 0. Position 1 is therefore the second order, id 42.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(": 42", text(rv, 1, R.id.tv_report_commission_order_id_value));
        assertEquals(": Corner Shop", text(rv, 1, R.id.tv_report_commission_restaurant_value));
        // Each value label shows ": " followed by the reply's string as sent, so "$5.00" stays
        // "$5.00".
        assertEquals(": $5.00", text(rv, 1, R.id.tv_report_commission_value));
        assertEquals(": $45.00", text(rv, 1, R.id.tv_report_commission_balance_value));
        assertEquals(": $50.00", text(rv, 1, R.id.tv_report_commission_total_value));
    }
}
