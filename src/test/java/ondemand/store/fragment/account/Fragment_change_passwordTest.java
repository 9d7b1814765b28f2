/*
 * Robolectric tests for the change-password dialog opened from the home screen. setUp builds
 * Activity_Home with a stored token, taps the change-password entry, polls until a fragment tagged
 * "change password" exists and keeps its view, so submit() can fill both fields and tap the
 * button. A good submission posts password and confirm and must close the dialog; empty, unequal
 * or server-refused input must leave it open with a toast.
 */
package ondemand.store.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
import ondemand.store.activity.Activity_Home;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_change_passwordTest {
    private static final String ROUTE = "appstore/account/password";
    private Activity_Home home;
    private View dialog;

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        home.findViewById(R.id.tv_change_password).performClick();
        // The fragment is not read straight after the click; the tag lookup is polled until it
        // returns the dialog.
        ApiTestServer.waitFor(() -> shown() != null);
        dialog = shown().getView();
        assertNotNull(dialog);
    }

    private Fragment_change_password shown() {
        return (Fragment_change_password) home.getSupportFragmentManager().findFragmentByTag("change password");
    }

    private void submit(String password, String confirm) {
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_confirm_password)).setText(confirm);
        dialog.findViewById(R.id.btn_change_password).performClick();
    }

    @Test
    public void sendsThePasswordAndClosesOnSuccess() throws Exception {
        ApiTestServer.reply(ROUTE, "{\"success\":\"Password changed\"}");
        submit("secret1", "secret1");
        // The dialog is gone from the fragment manager once the success reply is handled.
        ApiTestServer.waitFor(() -> shown() == null);
        assertTrue(ShadowToast.showedToast("Password changed"));
        RecordedRequest r = ApiTestServer.last(ROUTE);
        assertEquals("token-1", r.getHeader("Store-Authorization"));
        JSONObject body = new JSONObject(r.getBody().readUtf8());
        // Packs both values and the key count into one string, so "secret1|secret1|2" also proves
        // no third key was sent.
        assertEquals("secret1|secret1|2", body.getString("password") + "|" + body.getString("confirm") + "|" + body.length());
    }

    @Test
    public void refusesEmptyOrUnequalAndStaysOpenOnAServerError() {
        submit("", "");
        assertTrue(ShadowToast.showedToast("Please enter the password and its confirmation"));
        submit("secret1", "");
        assertEquals("Please enter the password and its confirmation", ShadowToast.getTextOfLatestToast());
        submit("secret1", "secret2");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        ApiTestServer.waitFor(() -> true);
        // None of the three refused submissions may reach the password route.
        assertEquals(0, ApiTestServer.count(ROUTE));

        ApiTestServer.reply(ROUTE, 400, "{\"error\":{\"message\":\"Password too short\"}}");
        submit("abc", "abc");
        ApiTestServer.waitFor(() -> ShadowToast.showedToast("Password too short"));
        assertNotNull(shown());
        // After the server error the loader is hidden again while the dialog stays open.
        assertEquals(View.GONE, dialog.findViewById(R.id.pb_loader_password).getVisibility());
    }
}
