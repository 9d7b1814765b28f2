/*
 * Checks the order report and supplies the helpers the other report tests import. open() starts
 * the container with a report type, and list() waits for the RecyclerView's adapter. layout()
 * sizes the list so rows get bound, text() reads one label from a bound row, and sent() turns the
 * requests recorded for a route into space-joined strings. The order report puts a totals row at
 * position 0 with orders after it, and it shows the server's error message as a toast when a reply
 * is refused.
 */
package ondemand.store.fragment.reports;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;

/** Order report; also holds the helpers the other report tests use. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_Report_OrderTest {
    /**
     * A header name, not a query parameter; sent() looks it up in the request headers instead.
     */
    static final String TOKEN = "Store-Authorization";
    private static final String ROUTE = "appstore/report/orders";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    static Activity_BackBtn_Container open(String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", type);
        // setup() runs the activity through create, start and resume, so its views exist when the
        // helpers look them up.
        return Robolectric.buildActivity(Activity_BackBtn_Container.class, i).setup().get();
    }

    static RecyclerView list(Activity_BackBtn_Container a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Tests read counts and rows only after this, since getAdapter() is null until the adapter
        // is attached.
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measures and lays the list out in a fixed 480 by 800 box; without this no view holders
        // are bound and text() would get null.
        rv.layout(0, 0, 480, 800);
    }

    /** Lays the list out and scrolls to its end, as a person reaching the last rows. */
    static void toEnd(RecyclerView rv) {
        layout(rv);
        // 100000 pixels is far past any list these tests build, so the last rows come into view;
        // the paging tests rely on this to get page 3.
        rv.scrollBy(0, 100000);
    }

    static String text(RecyclerView rv, int position, int id) {
        // The position is an adapter position, and it must be among the laid-out rows or the
        // holder lookup returns null.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** For each request to the route (from the index-th on), its values of the query parameters or header. */
    static List<String> sent(String route, int from, String... params) {
        List<String> sent = new ArrayList<>();
        for (RecordedRequest r : ApiTestServer.requests) {
            if (!ApiTestServer.route(r).equals(route)) continue;
            StringBuilder b = new StringBuilder();
            // A missing query parameter or header appends the text "null", so "1 10 null token-1"
            // means that filter was absent.
            for (String p : params) b.append(b.length() > 0 ? " " : "").append(p.equals(TOKEN) ? r.getHeader(p) : r.getRequestUrl().queryParameter(p));
            sent.add(b.toString());
        }
        // Dropping the first from entries lets a test look only at requests made after an earlier
        // step; a from larger than the count throws.
        return sent.subList(from, sent.size());
    }

    /**
     * Reply with fixed totals and n orders numbered from to from+n-1. For example, orders(1, 10,
     * 12) gives ids 1 to 10 with amounts $1.00 to $10.00 and a report total of 12.
     */
    private static String orders(int from, int n, int total) {
        StringBuilder b = new StringBuilder("{\"total\":").append(total).append(",\"total_order_amount\":\"$900.00\","
                + "\"total_order_products\":31,\"today_sale\":\"2\",\"today_total\":\"$20.00\",\"weekly_sale\":\"5\","
                + "\"weekly_total\":\"$50.00\",\"monthly_sale\":\"9\",\"monthly_total\":\"$90.00\",\"orders\":[");
        for (int i = from; i < from + n; i++)
            b.append(i > from ? "," : "").append("{\"order_id\":\"").append(i).append("\",\"customer\":\"Ann ").append(i)
                    .append("\",\"status\":\"Pending\",\"products\":\"3\",\"total\":\"$").append(i).append(".00\",\"date_added\":\"2024-05-0").append(i % 10).append("\"}");
        return b.append("]}").toString();
    }

    @Test
    public void showsTheTotalsRowThenTheOrdersAndPagesWithoutASecondTotalsRow() {
        ApiTestServer.reply(ROUTE, orders(1, 10, 12));
        RecyclerView rv = list(open("Order_Report"), R.id.rc_report_order_list);
        // The first page is in view at once, so page 2 follows; it adds 10 orders and no totals row.
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 21);
        // Page 2 gets the same registered body, which is why exactly 10 more rows arrive: 1 totals
        // row plus 10 plus 10 gives 21.
        assertEquals(List.of("1 10 token-1", "2 10 token-1"), sent(ROUTE, 0, "page", "limit", TOKEN));
        layout(rv);
        // Position 0 is the totals row, built from the reply's total (12), today_sale,
        // weekly_total and monthly_sale.
        assertEquals(": 12", text(rv, 0, R.id.tv_report_order_total_orders_value));
        assertEquals(": $900.00", text(rv, 0, R.id.tv_report_order_total_amount_value));
        assertEquals(": 31", text(rv, 0, R.id.tv_report_order_total_products_value));
        assertEquals(": 2", text(rv, 0, R.id.tv_report_order_today_orders_value));
        assertEquals(": $50.00", text(rv, 0, R.id.tv_report_order_week_total_value));
        assertEquals(": 9", text(rv, 0, R.id.tv_report_order_month_orders_value));
        // Position 1 is the first order, id 1, whose amount is $1.00.
        assertEquals(": 1", text(rv, 1, R.id.tv_report_order_id_value));
        assertEquals(": Ann 1", text(rv, 1, R.id.tv_report_order_customer_value));
        assertEquals(": Pending", text(rv, 1, R.id.tv_report_order_status_value));
        assertEquals(": $1.00", text(rv, 1, R.id.tv_report_order_amount_value));
    }

    @Test
    public void aRefusedReportShowsTheServersMessage() {
        ApiTestServer.reply(ROUTE, 401, "{\"error\":{\"message\":\"Token expired\"}}");
        open("Order_Report");
        // A 401 reply whose body has error.message makes the screen toast that message text.
        ApiTestServer.waitFor(() -> "Token expired".equals(ShadowToast.getTextOfLatestToast()));
    }
}
