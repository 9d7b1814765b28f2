/*
 * Robolectric tests drive the Products screen of the back-button container activity against a mock
 * web server, checking the list requests it sends and the rows it binds from the replies. The
 * static helpers build a JSON page of products, open the activity with the list hidden so an early
 * layout cannot ask a further page, and force a measured layout so view holders exist before rows
 * are read. Each test queues a reply for a route with ApiTestServer.reply before the action that
 * asks it, then polls with waitFor and reads the recorded requests. settle is called where a late
 * reply could otherwise land after a newer one.
 */
package ondemand.store.fragment.products.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_ProductListTest {
    /**
     * Route keys for ApiTestServer.reply, count and last; sentPage compares LIST with
     * ApiTestServer.route of each recorded request.
     */
    static final String LIST = "appstore/product/products";
    private static final String FEATURED = "appstore/product/featured_status";
    private static final String DELETE = "appstore/product/delete";

    @Before
    public void setUp() throws Exception {
        // Started before every test, so each test's list, featured and delete requests go to this
        // server.
        ApiTestServer.start();
        // The stored token is what the first list request must carry in its Store-Authorization
        // header, as the first test asserts.
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /** Products from..from+n-1 (id 10 + i, status and featured i % 2); product 1 has two options. */
    static String products(int from, int n, int total) {
        // Example: products(1, 2, 0) yields product_id 11 "Product 1" with status "1",
        // featured_status 1 and two options, then product_id 12 "Product 2" with status "0",
        // featured_status 0 and no options; status is a JSON string while featured_status is a
        // number.
        StringBuilder b = new StringBuilder("{\"products\":[");
        for (int i = from; i < from + n; i++)
            b.append(i > from ? "," : "").append("{\"product_id\":").append(10 + i).append(",\"name\":\"Product ").append(i)
                    .append("\",\"status\":\"").append(i % 2).append("\",\"featured_status\":").append(i % 2)
                    .append(i == 1 ? ",\"option_values\":[{\"name\":\"Small\",\"price\":8,\"offer_price\":5},{\"name\":\"Large\",\"price\":10}]" : "")
                    .append("}");
        // total drives paging: with total 12 and ten rows shown, a layout asks page 2.
        return b.append("],\"total\":").append(total).append("}").toString();
    }

    /** Opens the Products container with the list kept out of layout (each layout may ask the next page). */
    static Activity_BackBtn_Container open(String reply) {
        // The reply is queued before the activity is built, because page 1 is asked during startup
        // and the first test reads that request right after open returns.
        ApiTestServer.reply(LIST, reply);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "Products");
        ActivityController<Activity_BackBtn_Container> c = Robolectric.buildActivity(Activity_BackBtn_Container.class, i).create().start();
        RecyclerView rv = c.get().findViewById(R.id.rc_product_list);
        // Hiding the list between start and postCreate keeps RecyclerView from laying out rows,
        // since a layout that reaches the end may ask the next page before the test has queued its
        // reply.
        rv.setVisibility(View.GONE);
        c.postCreate(null).resume().visible();
        // Polls until the fragment has set an adapter; callers then read counts or rows from it.
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        return c.get();
    }

    static RecyclerView layout(RecyclerView rv) {
        // The tests read up to the third row after this layout, so this height must place at least
        // three rows.
        return layout(rv, 1600);
    }

    static RecyclerView layout(RecyclerView rv, int height) {
        // Undoes the GONE set in open; this layout is what lets the list reach its end and ask the
        // next page.
        rv.setVisibility(View.VISIBLE);
        // EXACTLY specs fix the size whatever the content, so the rows placed depend only on the
        // height; layout then creates and binds the view holders that row() looks up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, height);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a position the last layout did not
        // place, so callers lay out, and scroll for far positions, first; otherwise this throws
        // NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static HttpUrl sentPage(int page) {
        // Every recorded request is searched, not just the latest, since other requests may follow
        // the one asking this page; the page is compared as a string, e.g. "2".
        for (RecordedRequest r : ApiTestServer.requests)
            if (ApiTestServer.route(r).equals(LIST) && String.valueOf(page).equals(r.getRequestUrl().queryParameter("page")))
                return r.getRequestUrl();
        // Failing as an assertion turns a page that was never asked into a test failure instead of
        // a null.
        throw new AssertionError("page " + page + " not asked");
    }

    /**
     * Clicks the positive button of the most recent dialog; the last test confirms only after the
     * list has changed, so the dialog must act on the product it was opened for.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsProductsWithTheirOptionRowsAndAsksPage2() {
        // Total 12 with ten products in page 1 means one more page of two is expected.
        Activity_BackBtn_Container a = open(products(1, 10, 12));
        RecordedRequest first = ApiTestServer.last(LIST);
        assertEquals("1", first.getRequestUrl().queryParameter("page"));
        assertEquals("10", first.getRequestUrl().queryParameter("limit"));
        assertEquals("token-1", first.getHeader("Store-Authorization"));

        RecyclerView rv = a.findViewById(R.id.rc_product_list);
        // Page 2's reply is queued before the layout that asks it.
        ApiTestServer.reply(LIST, products(11, 2, 12));
        layout(rv);
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() >= 12);
        assertNotNull(sentPage(2));

        // A second layout binds rows for the twelve items now in the adapter.
        layout(rv);
        View p1 = row(rv, 0);
        assertEquals("Product 1", text(p1, R.id.tv_product_title));
        // Product 1 has status "1" and featured 1, so the featured badge shows and
        // mark-as-featured is hidden; product 2 below shows the reverse.
        assertEquals("Status : 1", text(p1, R.id.tv_product_status));
        assertEquals(View.VISIBLE, p1.findViewById(R.id.tv_product_featured).getVisibility());
        assertEquals(View.GONE, p1.findViewById(R.id.tv_product_mark_as_featured).getVisibility());
        RecyclerView options = p1.findViewById(R.id.rc_product_option_list);
        assertEquals(2, options.getAdapter().getItemCount());
        View small = row(options, 0);
        // Small has offer_price 5 below price 8, so 5 is the shown price and 8 is struck through;
        // Large has no offer_price, so its strike view is gone.
        assertEquals("Small - ", text(small, R.id.tv_option_title));
        assertEquals("5.0", text(small, R.id.tv_option_price));
        TextView strike = small.findViewById(R.id.tv_option_strike_price);
        assertEquals("8.0", strike.getText().toString());
        assertEquals(View.VISIBLE, strike.getVisibility());
        // Masking tests the strike flag alone, as other paint flags may be set.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, strike.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        View large = row(options, 1);
        assertEquals("10.0", text(large, R.id.tv_option_price));
        assertEquals(View.GONE, large.findViewById(R.id.tv_option_strike_price).getVisibility());

        View p2 = row(rv, 1);
        assertEquals("Status : 0", text(p2, R.id.tv_product_status));
        assertEquals(View.GONE, p2.findViewById(R.id.tv_product_featured).getVisibility());
        assertEquals(View.VISIBLE, p2.findViewById(R.id.tv_product_mark_as_featured).getVisibility());
        // Row 11 lies beyond the 1600 px laid out, so it is scrolled to and laid out again before
        // being read.
        rv.scrollToPosition(11);
        layout(rv);
        assertEquals("Product 12", text(row(rv, 11), R.id.tv_product_title));
    }

    @Test
    public void aRecycledRowShowsTheNewProductsOptionsAndStrikePrice() {
        Activity_BackBtn_Container a = open(products(1, 2, 0));
        RecyclerView rv = layout(a.findViewById(R.id.rc_product_list));
        RecyclerView.ViewHolder p1 = rv.findViewHolderForAdapterPosition(0);
        RecyclerView options = p1.itemView.findViewById(R.id.rc_product_option_list);

        // An option row that showed "Large" (no offer) is reused for "Small" (offer): the struck price shows again.
        RecyclerView.ViewHolder large = options.findViewHolderForAdapterPosition(1);
        // Binding holder 1 to position 0 reproduces recycling without scrolling.
        options.getAdapter().bindViewHolder(large, 0);
        assertEquals("5.0", text(large.itemView, R.id.tv_option_price));
        assertEquals(View.VISIBLE, large.itemView.findViewById(R.id.tv_option_strike_price).getVisibility());

        // The row of product 1 is reused for product 2, which has no options: none are left showing.
        rv.getAdapter().bindViewHolder(p1, 1);
        assertEquals("Product 2", text(p1.itemView, R.id.tv_product_title));
        // The nested list may have no adapter after the rebind, so null counts as zero rows.
        RecyclerView.Adapter<?> left = options.getAdapter();
        assertEquals(0, left == null ? 0 : left.getItemCount());
    }

    @Test
    public void sortAndFilterSendTheirParametersAndPage2KeepsBoth() {
        Activity_BackBtn_Container a = open(products(1, 1, 1));
        a.findViewById(R.id.tv_sorting).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_sorting_product_bg).getVisibility());
        a.findViewById(R.id.tv_product_name_desc_sorting).performClick();
        // Sorting sends a second list request, starting again at page 1.
        ApiTestServer.waitFor(() -> ApiTestServer.count(LIST) == 2);
        ApiTestServer.settle(); // else the sorted page's reply may land after the filtered one's
        HttpUrl sorted = ApiTestServer.last(LIST).getRequestUrl();
        assertEquals("1 pd.name DESC", sorted.queryParameter("page") + " " + sorted.queryParameter("sort") + " " + sorted.queryParameter("order"));
        assertEquals(View.GONE, a.findViewById(R.id.ll_sorting_product_bg).getVisibility());

        // A filter without a name is refused.
        a.findViewById(R.id.tv_filter).performClick();
        a.findViewById(R.id.btn_apply_products).performClick();
        // The toast is compared to the app's string resource, so its wording is not fixed here.
        assertEquals(a.getString(R.string.txt_filter_enter_value), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_product_name)).setText("Tea & Milk");
        Spinner status = a.findViewById(R.id.s_status_product);
        // Position 2 sends filter_status "0", as asserted below.
        status.setSelection(2);
        // Polled so the apply click reads the new selection.
        ApiTestServer.waitFor(() -> status.getSelectedItemPosition() == 2);
        // The filtered reply claims a total of 12 so that a layout asks page 2.
        ApiTestServer.reply(LIST, products(1, 10, 12));
        a.findViewById(R.id.btn_apply_products).performClick();
        ApiTestServer.waitFor(() -> ApiTestServer.count(LIST) == 3);
        HttpUrl filtered = ApiTestServer.last(LIST).getRequestUrl();
        assertEquals(View.GONE, a.findViewById(R.id.ll_filter_product_bg).getVisibility());

        RecyclerView rv = a.findViewById(R.id.rc_product_list);
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        ApiTestServer.reply(LIST, products(11, 2, 12));
        layout(rv);
        ApiTestServer.waitFor(() -> ApiTestServer.count(LIST) >= 4);
        HttpUrl page2 = sentPage(2);
        // queryParameter returns decoded values, so "Tea & Milk" arriving whole shows the
        // ampersand was encoded rather than splitting the query.
        for (HttpUrl u : new HttpUrl[]{filtered, page2})
            assertEquals("pd.name DESC Tea & Milk 0", u.queryParameter("sort") + " " + u.queryParameter("order") + " "
                    + u.queryParameter("filter_name") + " " + u.queryParameter("filter_status"));
        // Applying a filter restarts at page 1 while keeping the sort chosen before.
        assertEquals("1", filtered.queryParameter("page"));

        // "Select" again drops the status from the filter.
        a.findViewById(R.id.tv_filter).performClick();
        // Position 0 is the "Select" entry.
        status.setSelection(0);
        ApiTestServer.settle();
        // The request count before the click lets the next request be read by index.
        int sent = ApiTestServer.requests.size();
        a.findViewById(R.id.btn_apply_products).performClick();
        ApiTestServer.waitFor(() -> ApiTestServer.requests.size() > sent);
        // A missing parameter reads as null, so "1 null" means page 1 with no filter_status.
        assertEquals("1 null", ApiTestServer.requests.get(sent).getRequestUrl().queryParameter("page") + " "
                + ApiTestServer.requests.get(sent).getRequestUrl().queryParameter("filter_status"));
    }

    @Test
    public void afterASortOneScrollAsksTheNextPageOnce() {
        // Total 30 leaves pages 2 and 3 after the first ten.
        Activity_BackBtn_Container a = open(products(1, 10, 30));
        a.findViewById(R.id.tv_sorting).performClick();
        a.findViewById(R.id.tv_product_name_desc_sorting).performClick();
        ApiTestServer.waitFor(() -> ApiTestServer.count(LIST) == 2);
        ApiTestServer.settle();

        // The first list's adapter must not page on as well, which asked page 3 with page 2.
        RecyclerView rv = a.findViewById(R.id.rc_product_list);
        // Only a page-2 reply is queued; any third list request would come from the adapter of the
        // unsorted list.
        ApiTestServer.reply(LIST, products(11, 10, 30));
        layout(rv);
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() >= 20);
        ApiTestServer.settle();
        List<String> sent = new ArrayList<>();
        for (RecordedRequest r : ApiTestServer.requests)
            sent.add(r.getRequestUrl().queryParameter("page") + " " + r.getRequestUrl().queryParameter("order"));
        // The exact sequence excludes both a repeated page 2 and any page 3; the first request has
        // no order parameter.
        assertEquals(Arrays.asList("1 null", "1 DESC", "2 DESC"), sent);
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void afterADeleteTheRowsActOnTheirOwnProducts() {
        // Products 1 to 5 have ids 11 to 15, and the odd ones are featured.
        Activity_BackBtn_Container a = open(products(1, 5, 0));
        RecyclerView rv = layout(a.findViewById(R.id.rc_product_list));
        ApiTestServer.reply(FEATURED, "{\"success\":\"ok\"}");
        ApiTestServer.reply(DELETE, "{\"success\":\"ok\"}");

        row(rv, 0).findViewById(R.id.ib_product_delete).performClick();
        confirm();
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // Deleting row 0 sends id 11 of Product 1 in the JSON body.
        assertEquals("{\"product_id\":11}", ApiTestServer.last(DELETE).getBody().readUtf8());
        layout(rv);
        assertEquals("Product 2", text(row(rv, 0), R.id.tv_product_title));

        row(rv, 0).findViewById(R.id.ib_product_edit).performClick();
        // The edit screen is added as a child fragment of the container's back_btn_loader fragment
        // under tag "EditProduct"; the id in its arguments shows row 0 now maps to Product 2.
        ApiTestServer.waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.back_btn_loader).getChildFragmentManager().findFragmentByTag("EditProduct") != null);
        assertEquals(12, a.getSupportFragmentManager().findFragmentById(R.id.back_btn_loader).getChildFragmentManager()
                .findFragmentByTag("EditProduct").getArguments().getInt(Constant.PRODUCT_ID));

        // Mark as featured is sent at once and shows the row as featured.
        row(rv, 0).findViewById(R.id.tv_product_mark_as_featured).performClick();
        ApiTestServer.waitFor(() -> ApiTestServer.count(FEATURED) == 1);
        // Product 2 is not featured, so its row offers mark-as-featured, which sends status "1"
        // without a dialog.
        assertEquals("{\"product_id\":12,\"status\":\"1\"}", ApiTestServer.last(FEATURED).getBody().readUtf8());
        // layout always returns rv, so the non-null check only forces a relayout on every poll
        // until the rebound row shows the badge.
        ApiTestServer.waitFor(() -> layout(rv) != null && row(rv, 0).findViewById(R.id.tv_product_featured).getVisibility() == View.VISIBLE);

        // Unfeaturing is sent after the confirmation.
        row(rv, 1).findViewById(R.id.tv_product_featured).performClick();
        // Row 1 is Product 3, id 13 and featured; its badge asks confirmation before status "0" is
        // sent.
        confirm();
        ApiTestServer.waitFor(() -> ApiTestServer.count(FEATURED) == 2);
        assertEquals("{\"product_id\":13,\"status\":\"0\"}", ApiTestServer.last(FEATURED).getBody().readUtf8());

        // Row 2 is Product 4, id 14; afterwards the list holds Products 2, 3 and 5.
        row(rv, 2).findViewById(R.id.ib_product_delete).performClick();
        confirm();
        ApiTestServer.waitFor(() -> ApiTestServer.count(DELETE) == 2 && rv.getAdapter().getItemCount() == 3);
        assertEquals("{\"product_id\":14}", ApiTestServer.last(DELETE).getBody().readUtf8());

        // Rows tapped before an earlier delete lands: product 2 goes, then product 5 is unfeatured
        // (third row when tapped), and with product 3 going, product 5 is deleted.
        ApiTestServer.settle();
        layout(rv);
        row(rv, 0).findViewById(R.id.ib_product_delete).performClick();
        confirm();
        // Row 2 is Product 5 when tapped; its dialog is confirmed only after Product 2's delete
        // shrinks the list to two, and the request still names id 15.
        row(rv, 2).findViewById(R.id.tv_product_featured).performClick();
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        confirm();
        ApiTestServer.waitFor(() -> ApiTestServer.count(FEATURED) == 3);
        assertEquals("{\"product_id\":15,\"status\":\"0\"}", ApiTestServer.last(FEATURED).getBody().readUtf8());
        ApiTestServer.settle();
        layout(rv);
        // Product 3 is deleted from row 0 and Product 5 tapped at row 1 before that lands; after
        // the shrink its confirmation still sends id 15, the fifth delete after ids 11, 14, 12 and
        // 13.
        row(rv, 0).findViewById(R.id.ib_product_delete).performClick();
        confirm();
        row(rv, 1).findViewById(R.id.ib_product_delete).performClick();
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        confirm();
        ApiTestServer.waitFor(() -> ApiTestServer.count(DELETE) == 5);
        assertEquals("{\"product_id\":15}", ApiTestServer.last(DELETE).getBody().readUtf8());
    }
}
