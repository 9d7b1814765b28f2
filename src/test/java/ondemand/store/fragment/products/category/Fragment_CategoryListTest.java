/*
 * Tests for the category list in the container opened with Type "Category": the first page's
 * query, paging, sorting, and delete with confirmation. The static helpers and LIST are
 * package-visible because Dialog_ModifyCategoryTest reuses them. Each test scripts the first reply
 * and then opens the list while it is hidden, so rows are bound only when layout() is called. A
 * layout that brings the end of the loaded rows into reach sends the next page request, so each
 * test scripts that reply before calling layout.
 */
package ondemand.store.fragment.products.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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

import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;

/** The category list in the container; also holds the helpers Dialog_ModifyCategoryTest uses. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_CategoryListTest {
    /**
     * The categories route, shared with Dialog_ModifyCategoryTest for replies and request counts.
     */
    static final String LIST = "appstore/category/categories";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /**
     * Each category's id and sort_order equal i and its name is "Cat i"; categories(1, 0, 2) gives
     * an empty array with total 2.
     */
    static String categories(int from, int n, int total) {
        StringBuilder b = new StringBuilder("{\"categories\":[");
        for (int i = from; i < from + n; i++)
            b.append(i > from ? "," : "").append("{\"category_id\":\"").append(i).append("\",\"name\":\"Cat ").append(i)
                    .append("\",\"sort_order\":\"").append(i).append("\"}");
        return b.append("],\"total\":").append(total).append("}").toString();
    }

    /** Opens the "Category" container with the list kept out of the window's layout (which would ask page 2). */
    static Activity_BackBtn_Container open(String reply) {
        // Scripted before the activity is built, since its creation sends the page-1 request.
        ApiTestServer.reply(LIST, reply);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "Category");
        ActivityController<Activity_BackBtn_Container> c = Robolectric.buildActivity(Activity_BackBtn_Container.class, i).create().start();
        RecyclerView rv = c.get().findViewById(R.id.rc_category_list);
        // Hidden between start and postCreate, so the window's first layout does not bind rows or
        // ask for page 2.
        rv.setVisibility(View.GONE);
        c.postCreate(null).resume().visible();
        // On return the page-1 request has been answered and the adapter is set, but the list is
        // still GONE.
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        return c.get();
    }

    /**
     * Measures and lays out at 480x800; making the list visible lets rows bind and may trigger the
     * next-page request.
     */
    static void layout(RecyclerView rv) {
        rv.setVisibility(View.VISIBLE);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    /**
     * Returns null for a row that is not bound, so callers must run layout first.
     */
    static View row(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The view found under id must be a TextView or the cast fails.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCategoriesAndAsksPageTwoPastTen() {
        // 10 of 12 categories: a full first page with more still to come.
        Activity_BackBtn_Container a = open(categories(1, 10, 12));
        RecyclerView rv = a.findViewById(R.id.rc_category_list);
        RecordedRequest first = ApiTestServer.last(LIST);
        assertEquals("1", first.getRequestUrl().queryParameter("page"));
        // A limit of 10 is the page size; it is why 10 rows fill the first page and page 2 is
        // needed for the rest.
        assertEquals("10", first.getRequestUrl().queryParameter("limit"));
        // No sort has been chosen yet, so no sort parameter is sent.
        assertNull(first.getRequestUrl().queryParameter("sort"));
        assertEquals("token-1", first.getHeader("Store-Authorization"));
        assertEquals(10, rv.getAdapter().getItemCount());

        // The end of the first page is in reach: page 2 is asked and appended.
        ApiTestServer.reply(LIST, categories(11, 2, 12));
        layout(rv);
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("2", ApiTestServer.last(LIST).getRequestUrl().queryParameter("page"));
        // A second pass binds the rows against the adapter after page 2 was appended.
        layout(rv);
        assertEquals("Cat 1", text(row(rv, 0), R.id.tv_category_title));
        // The sort order is shown with a label prefix, not as the bare number.
        assertEquals("Sort order : 1", text(row(rv, 0), R.id.tv_category_sort_order));
    }

    @Test
    public void aSortChoiceAsksPageOneSortedAndItsNextPageKeepsTheSort() {
        // A total of 30 leaves room for more pages after the sorted first page.
        Activity_BackBtn_Container a = open(categories(1, 10, 30));
        RecyclerView rv = a.findViewById(R.id.rc_category_list);
        View panel = a.findViewById(R.id.ll_sorting_category_bg);
        a.findViewById(R.id.tv_sorting).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        ApiTestServer.reply(LIST, "{\"categories\":[{\"category_id\":\"2\",\"name\":\"Zest\",\"sort_order\":\"9\"}],\"total\":30}");
        // Keeping the old adapter lets the test detect that the sorted reply replaces the list
        // instead of appending to it.
        RecyclerView.Adapter<?> before = rv.getAdapter();
        // Choosing descending by sort order closes the panel, shows the sorting button again, and
        // asks for page 1.
        a.findViewById(R.id.tv_sort_order_desc_sorting).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sorting).getVisibility());
        ApiTestServer.waitFor(() -> rv.getAdapter() != before);
        // Only the single sorted row remains from the new page 1.
        assertEquals(1, rv.getAdapter().getItemCount());

        // Its end is in reach: page 2 is asked once, still sorted. (A list loaded twice kept the
        // first list's scroll listener too, which asked page 3 at the same time.)
        ApiTestServer.reply(LIST, categories(11, 25, 30));
        // The row is read right after this layout, before page 2's reply has been applied.
        layout(rv);
        assertEquals("Zest", text(row(rv, 0), R.id.tv_category_title));
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() >= 26);
        List<String> sent = new ArrayList<>();
        // Every recorded request is listed in order, so an extra request, such as a duplicate page
        // 3, would break the exact list below.
        for (RecordedRequest r : ApiTestServer.requests)
            sent.add(r.getRequestUrl().queryParameter("page") + " " + r.getRequestUrl().queryParameter("sort")
                    + " " + r.getRequestUrl().queryParameter("order"));
        // Unsorted page 1, then sorted page 1, then page 2 with the same sort and order
        // parameters.
        assertEquals(Arrays.asList("1 null null", "1 sort_order DESC", "2 sort_order DESC"), sent);
        // 1 sorted row plus 25 from page 2 gives 26.
        assertEquals(26, rv.getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksFirstThenSendsTheIdAndDropsTheRow() throws Exception {
        Activity_BackBtn_Container a = open(categories(1, 2, 2));
        RecyclerView rv = a.findViewById(R.id.rc_category_list);
        // An empty page with total 2 is scripted before layout, so any page request that layout
        // makes adds no rows and the counts below stay at 2 and then 1.
        ApiTestServer.reply(LIST, categories(1, 0, 2));
        layout(rv);
        String delete = "appstore/category/delete";
        ApiTestServer.reply(delete, "{\"success\":\"ok\"}");

        // "No" sends nothing.
        row(rv, 1).findViewById(R.id.ib_category_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ApiTestServer.waitFor(() -> !dialog.isShowing());
        assertEquals(0, ApiTestServer.count(delete));

        row(rv, 1).findViewById(R.id.ib_category_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation shows the delete_message string as its message.
        assertEquals(a.getString(R.string.delete_message),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        RecordedRequest r = ApiTestServer.last(delete);
        // The body carries only the id, as a JSON integer: 2 for Cat 2.
        assertEquals("{\"category_id\":2}", r.getBody().readUtf8());
        assertEquals("token-1", r.getHeader("Store-Authorization"));
        layout(rv);
        // After the delete, Cat 1 is the only row left at position 0.
        assertEquals("Cat 1", text(row(rv, 0), R.id.tv_category_title));
    }

    /**
     * Taps the row's delete button and presses the positive button of the newest dialog, without
     * waiting for any reply.
     */
    private static void confirmDelete(View row) {
        row.findViewById(R.id.ib_category_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void twoPendingDeletesDropTheirOwnRowsAndTheLastLeavesTheEmptyRow() {
        Activity_BackBtn_Container a = open(categories(1, 2, 2));
        RecyclerView rv = a.findViewById(R.id.rc_category_list);
        ApiTestServer.reply(LIST, categories(1, 0, 2));
        layout(rv);
        // One reply route serves both delete calls.
        ApiTestServer.reply("appstore/category/delete", "{\"success\":\"ok\"}");
        // Both are sent before either reply is handled; the second one was the last row.
        confirmDelete(row(rv, 0));
        confirmDelete(row(rv, 1));
        // Lets both delete replies be handled before the list is checked.
        ApiTestServer.settle();
        layout(rv);
        // Once both rows are dropped, position 0 holds the empty-state row with the category_empty
        // text.
        assertEquals(a.getString(R.string.category_empty), text(row(rv, 0), R.id.tv_empty));
    }
}
