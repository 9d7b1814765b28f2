/*
 * Tests the option list in the container opened with Type "Options": the first page's request and
 * token, the row text, page 2 being appended when the end comes into reach, and no page 3 once all
 * 12 options are loaded. The list is kept hidden until page 2's reply is scripted, because its
 * first layout sends that request.
 */
package ondemand.store.fragment.products.option;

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

import okhttp3.HttpUrl;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_OptionListTest {
    /**
     * The options route used for replies, counts and last-request lookups.
     */
    private static final String ROUTE = "appstore/option/options";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /**
     * Builds a page of options where sort_order is i + 1 and option_value is i + 2, both as JSON
     * numbers; for i = 1 the row reads "Sort order : 2|Values : 3", and for i = 12 it reads 13 and
     * 14.
     */
    private static String options(int from, int n, int total) {
        StringBuilder b = new StringBuilder("{\"options\":[");
        for (int i = from; i < from + n; i++)
            b.append(i > from ? "," : "").append("{\"name\":\"Option ").append(i)
                    .append("\",\"sort_order\":").append(i + 1).append(",\"option_value\":").append(i + 2).append("}");
        return b.append("],\"total\":").append(total).append("}").toString();
    }

    /**
     * Forces a 480x800 pass so rows bind; making the list visible is what allows the page-2
     * request.
     */
    private static void layout(RecyclerView rv) {
        rv.setVisibility(View.VISIBLE);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /**
     * Joins the texts of every child TextView in the bound row with "|"; the row must already be
     * laid out.
     */
    private static String row(RecyclerView rv, int position) {
        ViewGroup item = (ViewGroup) rv.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < item.getChildCount(); i++)
            b.append(i > 0 ? "|" : "").append(((TextView) item.getChildAt(i)).getText());
        return b.toString();
    }

    @Test
    public void showsTheOptionsAndPagesUpToTheTotal() {
        ApiTestServer.reply(ROUTE, options(1, 10, 12));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "Options");
        ActivityController<Activity_BackBtn_Container> c = Robolectric.buildActivity(Activity_BackBtn_Container.class, i).create().start();
        RecyclerView rv = c.get().findViewById(R.id.rc_option_list);
        // The first layout asks page 2: no layout until its reply is set.
        rv.setVisibility(View.GONE);
        c.postCreate(null).resume().visible();
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        // The first request, sent during creation, asks for page 1.
        HttpUrl first = ApiTestServer.last(ROUTE).getRequestUrl();
        assertEquals("1", first.queryParameter("page"));
        assertEquals("token-1", ApiTestServer.last(ROUTE).getHeader("Store-Authorization"));

        // Scripted before layout, because that layout asks for page 2.
        ApiTestServer.reply(ROUTE, options(11, 2, 12));
        layout(rv);
        // Row 0 is read from this first layout; page 2 only appends, so the row stays the same.
        assertEquals("Option 1|Sort order : 2|Values : 3", row(rv, 0));
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("2", ApiTestServer.last(ROUTE).getRequestUrl().queryParameter("page"));

        // All 12 are loaded: scrolling to the end asks no page 3.
        layout(rv);
        rv.scrollBy(0, 10000);
        // The loader stays hidden, because 12 loaded rows already equal the total.
        assertEquals(View.GONE, c.get().findViewById(R.id.pb_loader_option).getVisibility());
        // An always-true condition gives any request started by the scroll a chance to arrive
        // before counting.
        ApiTestServer.waitFor(() -> true);
        // Only pages 1 and 2 were requested.
        assertEquals(2, ApiTestServer.count(ROUTE));
        // Row 11 is the last option, id 12: sort order 13 and 14 values.
        assertEquals("Option 12|Sort order : 13|Values : 14", row(rv, 11));
    }
}
