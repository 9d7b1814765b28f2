/*
 * Robolectric tests for the account editing screen, opened as Activity_BackBtn_Container with Type
 * "EditAccount" against the test API server. Each test first queues a reply for the info route.
 * open() then builds the activity and blocks until that one info request is recorded and the
 * account loader is hidden, so the form is filled before any field is read. The tests edit fields,
 * press save and check the JSON posted to the edit route, the toasts, and what lands in the
 * StoreDetails preference.
 */
package ondemand.store.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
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

@RunWith(RobolectricTestRunner.class)
public class Fragment_EditAccountTest {
    /**
     * Route path used both to queue replies and to find recorded requests; INFO and STORE have
     * package access so other tests in this package can use them.
     */
    static final String INFO = "appstore/account/info";
    private static final String EDIT = "appstore/account/edit";
    /**
     * Info reply whose five store_info values the first test expects in the form, in the order
     * name, owner, email, telephone, preparing time.
     */
    static final String STORE = "{\"non_available_date\":\"\",\"store_info\":{\"name\":\"Shop A\",\"owner\":\"Ann\","
            + "\"email\":\"ann@shop.com\",\"telephone\":\"555\",\"preparing_time\":\"20\"}}";
    private Activity_BackBtn_Container activity;

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        // Stored before each test; every request check below expects this value in the
        // Store-Authorization header.
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /** Opens the container as the drawer's "Setting" entry does and waits for the info reply. */
    static Activity_BackBtn_Container open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "EditAccount");
        Activity_BackBtn_Container a = Robolectric.buildActivity(Activity_BackBtn_Container.class, i).setup().get();
        // Both conditions are needed: the request count alone can be met before the reply reaches
        // the fields, so the hidden loader is also awaited.
        ApiTestServer.waitFor(() -> ApiTestServer.count(INFO) == 1
                && a.findViewById(R.id.pb_loader_account).getVisibility() != android.view.View.VISIBLE);
        return a;
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private void save() {
        activity.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void showsTheStoreAndSavesTheEditedValues() throws Exception {
        ApiTestServer.reply(INFO, STORE);
        activity = open();
        RecordedRequest info = ApiTestServer.last(INFO);
        assertEquals("1", info.getRequestUrl().queryParameter("language_id"));
        assertEquals("token-1", info.getHeader("Store-Authorization"));
        assertEquals("Shop A|Ann|ann@shop.com|555|20", field(R.id.et_store_name).getText() + "|" + field(R.id.et_owner).getText()
                + "|" + field(R.id.et_email).getText() + "|" + field(R.id.et_telephone).getText() + "|" + field(R.id.et_preparing_time).getText());

        ApiTestServer.reply(EDIT, "{\"success\":\"Account saved\"}");
        // Seeds StoreDetails with a store_id the form never shows, so the later check proves the
        // save rewrites name and telephone while keeping other keys, e.g. store_id stays 4.
        Constant.DataStoreValue(activity, Constant.StoreDetails, "{\"name\":\"Shop A\",\"email\":\"ann@shop.com\",\"telephone\":\"555\",\"store_id\":\"4\"}");
        field(R.id.et_store_name).setText("Shop B");
        field(R.id.et_telephone).setText("777");
        save();
        // The edit reply's success text shown as a toast marks that the save round trip has
        // finished.
        ApiTestServer.waitFor(() -> "Account saved".equals(ShadowToast.getTextOfLatestToast()));
        RecordedRequest edit = ApiTestServer.last(EDIT);
        assertEquals("token-1", edit.getHeader("Store-Authorization"));
        JSONObject body = new JSONObject(edit.getBody().readUtf8());
        assertEquals("Shop B|Ann|ann@shop.com|777|20", body.getString("name") + "|" + body.getString("owner") + "|"
                + body.getString("email") + "|" + body.getString("telephone") + "|" + body.getString("preparing_time"));
        // The drawer header reads StoreDetails when Activity_Home is next created.
        JSONObject details = new JSONObject(Constant.DataGetValue(activity, Constant.StoreDetails));
        assertEquals("Shop B|ann@shop.com|777|4", details.getString("name") + "|" + details.getString("email") + "|"
                + details.getString("telephone") + "|" + details.getString("store_id"));
    }

    @Test
    public void anEmptyNameOrABadEmailIsRefusedWithNothingSent() {
        ApiTestServer.reply(INFO, STORE);
        activity = open();
        field(R.id.et_store_name).setText("");
        save();
        assertEquals("Please enter the store name", ShadowToast.getTextOfLatestToast());
        field(R.id.et_store_name).setText("Shop A");
        // Each bad email is tried with a valid name: empty, no @, and a domain with no dot; the
        // assertion message carries the failing value.
        for (String bad : new String[]{"", "ann.shop.com", "ann@shop"}) {
            field(R.id.et_email).setText(bad);
            // Clearing the toast record lets the assertion see only the toast raised by this save,
            // not one left from the previous pass.
            ShadowToast.reset();
            save();
            assertEquals(bad, "Please enter a valid email", ShadowToast.getTextOfLatestToast());
        }
        ApiTestServer.waitFor(() -> true);
        assertEquals(0, ApiTestServer.count(EDIT));
    }

    @Test
    public void serverErrorsShowTheirMessage() {
        ApiTestServer.reply(INFO, 401, "{\"error\":{\"message\":\"Token expired\"}}");
        activity = open();
        ApiTestServer.waitFor(() -> "Token expired".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", field(R.id.et_store_name).getText().toString());

        ApiTestServer.reply(EDIT, 422, "{\"error\":{\"message\":\"E-Mail is already used\"}}");
        field(R.id.et_store_name).setText("Shop B");
        field(R.id.et_email).setText("b@shop.com");
        save();
        ApiTestServer.waitFor(() -> "E-Mail is already used".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ApiTestServer.count(EDIT) == 1);
        // A refused edit must not write StoreDetails, which this test never stored, so the read
        // still returns the "empty" default.
        assertEquals("empty", Constant.DataGetValue(activity, Constant.StoreDetails));
    }
}
