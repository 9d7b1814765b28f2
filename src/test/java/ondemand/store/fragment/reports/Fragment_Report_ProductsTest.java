/*
 * Checks the products report. Opening it fetches the order statuses for the stored language and
 * page 1 of the report, and a full first page brings page 2. Applying the filter panel's dates and
 * status swaps in a new list, and those filters go into each of its pages; the spinner's first
 * entry sends no status at all. List helpers come from Fragment_Report_OrderTest, and the status,
 * date and spinner helpers come from Fragment_Report_ShippingTest.
 */
package ondemand.store.fragment.reports;

import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.TOKEN;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.layout;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.list;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.open;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.sent;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.text;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.toEnd;
import static ondemand.store.fragment.reports.Fragment_Report_ShippingTest.STATUS;
import static ondemand.store.fragment.reports.Fragment_Report_ShippingTest.STATUSES;
import static ondemand.store.fragment.reports.Fragment_Report_ShippingTest.forgetLanguage;
import static ondemand.store.fragment.reports.Fragment_Report_ShippingTest.pickDate;
import static ondemand.store.fragment.reports.Fragment_Report_ShippingTest.select;
import static ondemand.store.fragment.reports.Fragment_Report_ShippingTest.statuses;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;
import ondemand.store.common.LanguageDetailsDB;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Report_ProductsTest {
    private static final String ROUTE = "appstore/report/products";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        // Registered for every test because the screen also asks for the status list, which fills
        // the spinner that statuses() waits on.
        ApiTestServer.reply(STATUS, STATUSES);
    }

    @After
    public void tearDown() throws Exception {
        // Drops the language singleton so a language id set here does not reach the next test.
        forgetLanguage();
    }

    /**
     * Product reply with n rows, where row i is named Tea i and has quantity i and total $i.00;
     * the second argument becomes the reply's report-wide total, such as 12 in rows(10, 12).
     */
    private static String rows(int n, int total) {
        StringBuilder b = new StringBuilder("{\"products\":[");
        for (int i = 1; i <= n; i++)
            b.append(i > 1 ? "," : "").append("{\"name\":\"Tea ").append(i).append("\",\"model\":\"T").append(i)
                    .append("\",\"quantity\":\"").append(i).append("\",\"total\":\"$").append(i).append(".00\"}");
        return b.append("],\"total\":").append(total).append("}").toString();
    }

    @Test
    public void showsTheRowsOfTheReplyAndAsksPage2() {
        // Language 2 must then show up as the status request's language_id.
        LanguageDetailsDB.getInstance(RuntimeEnvironment.getApplication()).set_language_id("2");
        ApiTestServer.reply(ROUTE, rows(10, 12));
        Activity_BackBtn_Container a = open("Products_Report");
        RecyclerView rv = list(a, R.id.rc_report_products_list);
        statuses(a, R.id.s_order_status_products);
        // The first page is in view at once, so page 2 follows.
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // Neither page carries a date or status filter, so each of those three values reads
        // "null".
        assertEquals(List.of("1 10 null null null token-1", "2 10 null null null token-1"),
                sent(ROUTE, 0, "page", "limit", "filter_date_start", "filter_date_end", "filter_order_status_id", TOKEN));
        assertEquals(List.of("2 token-1"), sent(STATUS, 0, "language_id", TOKEN));
        layout(rv);
        // Position 1 is the second product, Tea 2, because this list has no header row.
        assertEquals(": Tea 2", text(rv, 1, R.id.tv_report_product_name_value));
        assertEquals(": 2", text(rv, 1, R.id.tv_report_quantity_value));
        assertEquals(": $2.00", text(rv, 1, R.id.tv_report_total_value));
    }

    @Test
    public void theChosenFiltersGoIntoEveryPageOfTheFilteredReport() {
        ApiTestServer.reply(ROUTE, rows(10, 25));
        Activity_BackBtn_Container a = open("Products_Report");
        RecyclerView rv = list(a, R.id.rc_report_products_list);
        statuses(a, R.id.s_order_status_products);
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        // Kept so the test can tell that applying filters puts in a new adapter rather than adding
        // to the old one.
        RecyclerView.Adapter<?> whole = rv.getAdapter();

        a.findViewById(R.id.ib_filter_products).performClick();
        // Month arguments are 0-based, so 0 and 10 are sent below as months 1 and 11, without zero
        // padding.
        pickDate(a, R.id.tv_report_products_start_date, 2024, 0, 7);
        pickDate(a, R.id.tv_report_products_end_date, 2024, 10, 19);
        // Position 2 is the second status, Complete with id 5; position 0 is an entry ahead of the
        // statuses.
        select(a, R.id.s_order_status_products, 2);
        a.findViewById(R.id.btn_apply_products).performClick();
        // Applying also closes the filter panel.
        assertEquals(View.GONE, a.findViewById(R.id.ll_filter_products_bg).getVisibility());
        // The filtered page 1 replaces the list, page 2 follows in view, page 3 comes at the end;
        // each with the filters and none asked for the old list.
        ApiTestServer.waitFor(() -> rv.getAdapter() != whole && rv.getAdapter().getItemCount() == 20);
        toEnd(rv);
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 30);
        // Starting from index 2 skips the two unfiltered pages, and the filtered list restarts at
        // page 1.
        assertEquals(List.of("1", "2", "3"), sent(ROUTE, 2, "page"));
        assertEquals(Collections.nCopies(3, "2024-1-7 2024-11-19 5"),
                sent(ROUTE, 2, "filter_date_start", "filter_date_end", "filter_order_status_id"));
    }

    @Test
    public void theSelectEntryClearsTheStatusFilter() {
        ApiTestServer.reply(ROUTE, rows(1, 1));
        Activity_BackBtn_Container a = open("Products_Report");
        list(a, R.id.rc_report_products_list);
        statuses(a, R.id.s_order_status_products);
        for (int position : new int[]{2, 0}) {
            a.findViewById(R.id.ib_filter_products).performClick();
            select(a, R.id.s_order_status_products, position);
            a.findViewById(R.id.btn_apply_products).performClick();
            // The count of report requests grows by one per apply: the opening request, then 2
            // after choosing position 2, then 3 after choosing position 0.
            ApiTestServer.waitFor(() -> ApiTestServer.count(ROUTE) == (position == 2 ? 2 : 3));
        }
        // Only the middle request carries a status id; position 0 sends none, just like the
        // opening request.
        assertEquals(List.of("null", "5", "null"), sent(ROUTE, 0, "filter_order_status_id"));
    }
}
