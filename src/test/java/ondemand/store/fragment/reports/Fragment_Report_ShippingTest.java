/*
 * Checks the shipping report and holds the filter helpers that the products test shares. setUp
 * registers the order status list that fills the status spinner. statuses() waits for that
 * spinner's adapter, select() moves a spinner, and pickDate() taps a date label and confirms its
 * picker. Opening the report sends page 1 with no filters; applying the filter panel swaps in a
 * new list whose pages 1 to 3 each carry both dates, the group and the status id. forgetLanguage()
 * resets the language singleton after each test.
 */
package ondemand.store.fragment.reports;

import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.TOKEN;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.layout;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.list;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.open;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.sent;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.text;
import static ondemand.store.fragment.reports.Fragment_Report_OrderTest.toEnd;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;
import ondemand.store.common.LanguageDetailsDB;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Report_ShippingTest {
    private static final String ROUTE = "appstore/report/shipping";
    /**
     * Route of the status list; both report screens here ask it for the stored language_id.
     */
    static final String STATUS = "appstore/order/order_statuses";
    /**
     * Two statuses with ids 1 and 5. Spinner position 2 is sent as id 5, so position 0 is an entry
     * ahead of them.
     */
    static final String STATUSES = "{\"order_statuses\":[{\"order_status_id\":\"1\",\"name\":\"Pending\"},"
            + "{\"order_status_id\":\"5\",\"name\":\"Complete\"}]}";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        ApiTestServer.reply(STATUS, STATUSES);
    }

    /** LanguageDetailsDB's singleton outlives the test and would hand the stored "2" to later tests. */
    @After
    public void tearDown() throws Exception {
        forgetLanguage();
    }

    /**
     * Closes the current instance, then uses reflection to set the private static field named
     * instance to null, so the next getInstance call builds a new object.
     */
    static void forgetLanguage() throws Exception {
        LanguageDetailsDB.getInstance(RuntimeEnvironment.getApplication()).close();
        java.lang.reflect.Field instance = LanguageDetailsDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Shipping reply with n rows, where row i has title Flat i, orders i and total $i.00; the
     * second argument becomes the reply's report-wide total.
     */
    private static String rows(int n, int total) {
        StringBuilder b = new StringBuilder("{\"orders\":[");
        for (int i = 1; i <= n; i++)
            b.append(i > 1 ? "," : "").append("{\"date_start\":\"2024-05-0").append(i).append("\",\"date_end\":\"2024-05-1")
                    .append(i).append("\",\"title\":\"Flat ").append(i).append("\",\"orders\":\"").append(i).append("\",\"total\":\"$").append(i).append(".00\"}");
        return b.append("],\"total\":").append(total).append("}").toString();
    }

    /** Taps the date label and sets the date in the picker it opens (month 0-based). */
    static void pickDate(Activity a, int label, int year, int month, int day) {
        a.findViewById(label).performClick();
        // The click just made opens the picker, so the latest dialog is that picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // Pressing the positive button is what hands the date to the screen; updateDate by itself
        // changes only the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position, false);
        ApiTestServer.waitFor(() -> true);
    }

    static Spinner statuses(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        // Waiting for the adapter means the spinner has entries before select() picks a position.
        ApiTestServer.waitFor(() -> s.getAdapter() != null);
        return s;
    }

    @Test
    public void showsTheRowsOfTheReply() {
        // Language 2 must come back as the status request's language_id.
        LanguageDetailsDB.getInstance(RuntimeEnvironment.getApplication()).set_language_id("2");
        ApiTestServer.reply(ROUTE, rows(2, 1));
        Activity_BackBtn_Container a = open("Shipping_Report");
        RecyclerView rv = list(a, R.id.rc_shipping_list);
        statuses(a, R.id.s_order_status);
        // The one request so far is page 1 with no filters, so dates, group and status all read
        // "null".
        assertEquals(List.of("1 10 null null null null token-1"),
                sent(ROUTE, 0, "page", "limit", "filter_date_start", "filter_date_end", "filter_group", "filter_order_status_id", TOKEN));
        assertEquals(List.of("2 token-1"), sent(STATUS, 0, "language_id", TOKEN));
        layout(rv);
        // Two rows and no header row, so position 1 is the second shipping row, Flat 2.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(": 2024-05-02", text(rv, 1, R.id.tv_report_date_start_value));
        assertEquals(": 2024-05-12", text(rv, 1, R.id.tv_report_date_end_value));
        assertEquals(": Flat 2", text(rv, 1, R.id.tv_report_shipping_value));
        assertEquals(": 2", text(rv, 1, R.id.tv_report_no_orders_value));
        assertEquals(": $2.00", text(rv, 1, R.id.tv_report_total_value));
    }

    @Test
    public void theChosenFiltersGoIntoEveryPageOfTheFilteredReport() {
        ApiTestServer.reply(ROUTE, rows(10, 25));
        Activity_BackBtn_Container a = open("Shipping_Report");
        RecyclerView rv = list(a, R.id.rc_shipping_list);
        statuses(a, R.id.s_order_status);
        // The first page is in view at once, so page 2 of the whole report follows.
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        RecyclerView.Adapter<?> whole = rv.getAdapter();

        a.findViewById(R.id.ib_filter_shipping).performClick();
        pickDate(a, R.id.tv_report_shipping_start_date, 2024, 0, 7);
        pickDate(a, R.id.tv_report_shipping_end_date, 2024, 10, 19);
        // Group-by position 2 is sent as filter_group "month".
        select(a, R.id.s_group_by, 2);
        // Status position 2 is sent as id 5.
        select(a, R.id.s_order_status, 2);
        a.findViewById(R.id.btn_apply_shipping).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_filter_shipping_bg).getVisibility());
        // The filtered page 1 replaces the list, page 2 follows in view, page 3 comes at the end;
        // each with the filters and none asked for the old list.
        ApiTestServer.waitFor(() -> rv.getAdapter() != whole && rv.getAdapter().getItemCount() == 20);
        toEnd(rv);
        // Page 3 takes the count from 20 to 30, because the same 10-row reply serves every page.
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 30);
        // Months go out 1-based and unpadded: month argument 0 becomes 1 and 10 becomes 11.
        List<String> filters = Collections.nCopies(3, "2024-1-7 2024-11-19 month 5");
        // Index 2 skips the two unfiltered pages, since the filtered list restarts at page 1.
        assertEquals(List.of("1", "2", "3"), sent(ROUTE, 2, "page"));
        assertEquals(filters, sent(ROUTE, 2, "filter_date_start", "filter_date_end", "filter_group", "filter_order_status_id"));
    }
}
