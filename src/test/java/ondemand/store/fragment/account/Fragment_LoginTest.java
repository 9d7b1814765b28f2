/*
 * Robolectric tests for the login form shown when Activity_BackBtn_Container starts without a Type
 * extra. Each test fills email and password and taps login. Input the screen rejects must raise a
 * toast and send nothing, while a sent login is checked against a reply queued on the test API
 * server. A successful reply must leave the token and store_info in preferences, start
 * Activity_Home and finish the container.
 */
package ondemand.store.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.activity.Activity_Home;
import ondemand.store.common.Constant;

/** The login screen, as the splash opens it: the container without "Type". */
@RunWith(RobolectricTestRunner.class)
public class Fragment_LoginTest {
    private static final String LOGIN = "appstore/store/login";
    private Activity_BackBtn_Container a;

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        // setUp stores no token, so the refused-login test expects token() to read the "empty"
        // default.
        a = Robolectric.buildActivity(Activity_BackBtn_Container.class,
                new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class)).setup().get();
    }

    private void login(String email, String password) {
        ((EditText) a.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) a.findViewById(R.id.et_login_password)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
    }

    private String token() {
        return Constant.DataGetValue(a, Constant.Token);
    }

    @Test
    public void emptyFieldsAndABadEmailAreRefusedWithNothingSent() {
        login("", "secret");
        assertEquals(a.getString(R.string.login_fields_empty), ShadowToast.getTextOfLatestToast());
        login("owner@shop.com", "");
        assertEquals(a.getString(R.string.login_fields_empty), ShadowToast.getTextOfLatestToast());
        login("owner.shop.com", "secret");
        assertEquals(a.getString(R.string.login_email_invalid), ShadowToast.getTextOfLatestToast());
        // Rejected input must leave the login loader hidden.
        assertEquals(View.GONE, a.findViewById(R.id.pb_loader_login).getVisibility());
        ApiTestServer.waitFor(() -> true);
        // Counts every recorded request, not only the login route, so rejected input may cause no
        // call of any kind.
        assertEquals(0, ApiTestServer.requests.size());
    }

    @Test
    public void anEmailWithASubdomainDigitsAHyphenOrCapitalsIsSent() {
        // Capitals, digits, a hyphen and a multi-part domain must pass the email check; the test
        // passes once a login request is recorded.
        login("Owner@mail-2.Shop.co.uk", "secret");
        ApiTestServer.waitFor(() -> ApiTestServer.last(LOGIN) != null);
    }

    @Test
    public void aRefusedLoginShowsTheServerMessageAndStoresNoToken() {
        ApiTestServer.reply(LOGIN, 401, "{\"error\":{\"message\":\"Wrong password\"}}");
        login("owner@shop.com", "bad");
        View pb = a.findViewById(R.id.pb_loader_login);
        ApiTestServer.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pb.getVisibility());
        assertEquals("empty", token());
        // A refused login must not start another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void theRightCredentialsStoreTokenAndStoreDetailsAndOpenHome() throws Exception {
        ApiTestServer.reply(LOGIN, "{\"token\":\"tok-9\",\"store_info\":{\"name\":\"Corner Shop\","
                + "\"email\":\"owner@shop.com\",\"telephone\":\"555\"}}");
        // The email is padded with spaces; the body check below expects it to be sent trimmed.
        login(" owner@shop.com ", "secret");
        // Waits for the started activity, the last effect the test expects from a successful
        // reply.
        ApiTestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        JSONObject sent = new JSONObject(ApiTestServer.last(LOGIN).getBody().readUtf8());
        // Exactly two keys, email and password, are sent.
        assertEquals(2, sent.length());
        assertEquals("owner@shop.com", sent.getString("email"));
        assertEquals("secret", sent.getString("password"));
        assertEquals("tok-9", token());
        JSONObject details = new JSONObject(Constant.DataGetValue(a, Constant.StoreDetails));
        assertEquals("Corner Shop", details.getString("name"));
        assertEquals("555", details.getString("telephone"));
        assertEquals(Activity_Home.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
