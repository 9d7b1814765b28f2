/*
 * Robolectric tests for the order list in two hosts. In the home activity a dashboard panel sits
 * above the list and a status spinner filters it. In the back-button container opened with Type
 * "OrderList" the panel is hidden and the dashboard route is never asked. Each test scripts
 * ApiTestServer replies for the routes it expects, builds the activity, then waits for the views
 * those replies fill. setUp stores the token that every request must carry in Store-Authorization,
 * and scripts the status list that the spinner is built from.
 */
package ondemand.store.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.HttpUrl;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.activity.Activity_Home;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_OrderListHomeTest {
    /**
     * One route string is used for replies, counts and last-request lookups, so all of them refer
     * to the same endpoint.
     */
    private static final String ORDERS = "appstore/order/orders";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        // Stored before any activity is built, so the very first request already carries "token-1"
        // and the header assertions can hold.
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        // Two statuses with ids 1 and 5; with the "All" entry in front they make the three spinner
        // entries used by setSelection(2) below.
        ApiTestServer.reply("appstore/order/order_statuses",
                "{\"order_statuses\":[{\"order_status_id\":\"1\",\"name\":\"Pending\"},{\"order_status_id\":\"5\",\"name\":\"Complete\"}]}");
    }

    /**
     * Builds one order object from its id; for example, order(101, "Pending") gives customer "Ann
     * 101" and total "$101.00", and the row assertion reads both back.
     */
    private static String order(int id, String status) {
        return "{\"order_id\":\"" + id + "\",\"customer\":\"Ann " + id + "\",\"telephone\":\"555\",\"status\":\"" + status
                + "\",\"date_delivery\":\"2024-05-01\",\"total\":\"$" + id + ".00\",\"delivery_type\":\"Pickup\"}";
    }

    /**
     * Builds a page of n consecutive orders starting at from, plus the given total; orders(11, 5,
     * 15) yields ids 11 to 15, which completes a 15-order list.
     */
    private static String orders(int from, int n, int total) {
        StringBuilder b = new StringBuilder("{\"orders\":[");
        for (int i = from; i < from + n; i++)
            b.append(i > from ? "," : "").append(order(i, "Pending"));
        return b.append("],\"total\":").append(total).append("}").toString();
    }

    /**
     * Forces a 480x800 measure and layout pass so rows get bound; without it
     * findViewHolderForAdapterPosition returns null. Setting VISIBLE also undoes the GONE used to
     * hold off the first layout.
     */
    private static void layout(RecyclerView rv) {
        rv.setVisibility(View.VISIBLE);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /**
     * Casts every child of group to TextView and joins their texts with "|" in child order; a
     * child that is not a TextView makes the cast fail.
     */
    private static String texts(View group) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++)
            b.append(i > 0 ? "|" : "").append(((TextView) ((ViewGroup) group).getChildAt(i)).getText());
        return b.toString();
    }

    /**
     * The holder exists only for a bound row, so layout must run first or this throws a
     * NullPointerException.
     */
    private static String row(RecyclerView rv, int position) {
        return texts(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void dashboardShowsTheFiguresAndOrdersAndFiltersByStatus() {
        ApiTestServer.reply("appstore/dashboard/dashboard", "{\"store_info\":{\"host_name\":\"Corner Shop\",\"image\":\"\"},"
                + "\"total_sales\":\"$120.00\",\"total_completed_sales\":\"$80.00\",\"total_orders\":\"14\",\"total_products\":\"9\"}");
        ApiTestServer.reply(ORDERS, "{\"orders\":[" + order(101, "Pending") + "," + order(102, "Complete") + "],\"total\":2}");
        Activity_Home a = Robolectric.buildActivity(Activity_Home.class).setup().get();
        // A non-empty host name marks the dashboard reply as applied; its parent then holds all
        // five figure TextViews read below.
        ApiTestServer.waitFor(() -> a.findViewById(R.id.tv_host_name) != null
                && ((TextView) a.findViewById(R.id.tv_host_name)).length() > 0);
        assertEquals("Corner Shop|Total sales : $120.00|Completed sales : $80.00|Orders : 14|Products : 9",
                texts((View) a.findViewById(R.id.tv_host_name).getParent()));
        assertEquals("token-1", ApiTestServer.last("appstore/dashboard/dashboard").getHeader("Store-Authorization"));

        RecyclerView rv = a.findViewById(R.id.rc_order_list);
        Spinner s = a.findViewById(R.id.s_order_status);
        ApiTestServer.waitFor(() -> rv.getAdapter() != null && s.getAdapter() != null);
        layout(rv);
        assertEquals("Order ID : 101|Customer : Ann 101|Telephone : 555|Status : Pending|Delivery date : 2024-05-01"
                + "|Total : $101.00|Delivery type : Pickup", row(rv, 0));
        HttpUrl first = ApiTestServer.last(ORDERS).getRequestUrl();
        // The first load is unfiltered ("All"), so no status parameter is sent.
        assertNull(first.queryParameter("filter_order_status_id"));
        assertEquals("token-1", ApiTestServer.last(ORDERS).getHeader("Store-Authorization"));

        // Spinner: All, Pending, Complete (id 5).
        ApiTestServer.reply(ORDERS, "{\"orders\":[" + order(102, "Complete") + "],\"total\":1}");
        // Index 2 is the third entry, Complete, whose id is 5; passing false asks for no
        // animation.
        s.setSelection(2, false);
        // Both conditions are needed: the second request has been sent, and the one-order reply
        // has replaced the adapter's contents.
        ApiTestServer.waitFor(() -> ApiTestServer.count(ORDERS) == 2 && rv.getAdapter().getItemCount() == 1);
        assertEquals("5", ApiTestServer.last(ORDERS).getRequestUrl().queryParameter("filter_order_status_id"));
        layout(rv);
        assertEquals("Order ID : 102", row(rv, 0).split("\\|")[0]);
    }

    @Test
    public void orderListHidesTheFiguresAndPagesUpToTheTotal() {
        ApiTestServer.reply(ORDERS, orders(1, 10, 15));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "OrderList");
        ActivityController<Activity_BackBtn_Container> c = Robolectric.buildActivity(Activity_BackBtn_Container.class, i).create().start();
        Activity a = c.get();
        RecyclerView rv = a.findViewById(R.id.rc_order_list);
        // The first layout asks page 2: no layout until its reply is set.
        rv.setVisibility(View.GONE);
        // The remaining lifecycle steps run only after the list is hidden, so the page-2 request
        // cannot fire before its reply is scripted.
        c.postCreate(null).resume().visible();
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        assertEquals(View.GONE, a.findViewById(R.id.ll_dashboard).getVisibility());
        // A count of zero shows that the container path never calls the dashboard route.
        assertEquals(0, ApiTestServer.count("appstore/dashboard/dashboard"));

        // Scripted before layout, because that layout is what sends the page-2 request.
        ApiTestServer.reply(ORDERS, orders(11, 5, 15));
        layout(rv);
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 15);
        assertEquals("2", ApiTestServer.last(ORDERS).getRequestUrl().queryParameter("page"));

        // All 15 are loaded: scrolling to the end asks no page 3.
        layout(rv);
        rv.scrollBy(0, 10000);
        // The loader stays hidden because the 15 loaded rows already equal the total.
        assertEquals(View.GONE, a.findViewById(R.id.pb_loader_order).getVisibility());
        // An always-true condition gives any request started by the scroll a chance to reach the
        // server before the count is read.
        ApiTestServer.waitFor(() -> true);
        // Exactly two requests: page 1 and page 2.
        assertEquals(2, ApiTestServer.count(ORDERS));
        assertEquals("Order ID : 15", row(rv, 14).split("\\|")[0]);
    }
}
