/*
 * Robolectric tests for the coupon list opened as Activity_BackBtn_Container with Type "Coupons",
 * which asks for coupons with a limit of 10 per page. open() drives the activity lifecycle by hand
 * so the RecyclerView stays hidden until the test has queued the page 2 reply, and layout() then
 * shows it at 480 by 800. The tests check the page and limit query parameters, that paging stops
 * once total_coupons rows are loaded, and the empty-state row.
 */
package ondemand.store.fragment.coupon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_CouponListTest {
    private static final String ROUTE = "appstore/coupon/coupons";
    private Activity_BackBtn_Container activity;

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /**
     * Builds a coupons reply with n coupons numbered from "from", each with code C<i>, discount
     * "<i>.00" and status 1, plus the given total_coupons; coupons(11, 2, 12) yields coupons 11
     * and 12 with a total of 12.
     */
    private static String coupons(int from, int n, int total) {
        StringBuilder b = new StringBuilder("{\"coupons\":[");
        for (int i = from; i < from + n; i++)
            b.append(i > from ? "," : "").append("{\"name\":\"Coupon ").append(i)
                    .append("\",\"code\":\"C").append(i).append("\",\"discount\":\"").append(i).append(".00\",\"status\":\"1\"}");
        return b.append("],\"total_coupons\":").append(total).append("}").toString();
    }

    private RecyclerView open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "Coupons");
        // Stops after create and start so the list can be hidden before resume and the later
        // lifecycle steps.
        ActivityController<Activity_BackBtn_Container> c = Robolectric.buildActivity(Activity_BackBtn_Container.class, i).create().start();
        activity = c.get();
        RecyclerView rv = activity.findViewById(R.id.rc_coupon_list);
        // The first layout asks page 2: no layout until its reply is set.
        rv.setVisibility(View.GONE);
        c.postCreate(null).resume().visible();
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    private static void layout(RecyclerView rv) {
        rv.setVisibility(View.VISIBLE);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    private static String row(RecyclerView rv, int position) {
        // Joins the text of every direct child TextView of the row with "|", so a row is compared
        // as one string that includes the adapter's labels.
        ViewGroup item = (ViewGroup) rv.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < item.getChildCount(); i++)
            b.append(i > 0 ? "|" : "").append(((TextView) item.getChildAt(i)).getText());
        return b.toString();
    }

    @Test
    public void showsTheCouponsAndPagesUpToTheTotal() {
        ApiTestServer.reply(ROUTE, coupons(1, 10, 12));
        RecyclerView rv = open();
        RecordedRequest first = ApiTestServer.last(ROUTE);
        assertEquals("1", first.getRequestUrl().queryParameter("page"));
        assertEquals("10", first.getRequestUrl().queryParameter("limit"));
        assertEquals("token-1", first.getHeader("Store-Authorization"));

        ApiTestServer.reply(ROUTE, coupons(11, 2, 12));
        layout(rv);
        // Page 1 gave 10 rows; once laid out, the list asks for page 2, whose two coupons bring
        // the count to 12.
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("2", ApiTestServer.last(ROUTE).getRequestUrl().queryParameter("page"));

        // All 12 are loaded: scrolling to the end asks no page 3.
        layout(rv);
        rv.scrollBy(0, 10000);
        // The page loader stays hidden because no further page is requested.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loader_coupon).getVisibility());
        ApiTestServer.waitFor(() -> true);
        assertEquals(2, ApiTestServer.count(ROUTE));
        assertEquals("Coupon 12|Code : C12|Discount : 12.00|Status : 1", row(rv, 11));
    }

    @Test
    public void anEmptyReplyShowsTheEmptyRow() {
        ApiTestServer.reply(ROUTE, "{\"coupons\":[],\"total_coupons\":0}");
        RecyclerView rv = open();
        layout(rv);
        // The empty row's item view is itself the TextView.
        assertEquals("No coupons found", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView).getText().toString());
    }
}
