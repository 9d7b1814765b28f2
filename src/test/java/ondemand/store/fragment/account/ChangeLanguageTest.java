/*
 * Tests picking a language in the change-language dialog opened from the home drawer. setUp starts
 * the test API server and saves a token. The test stubs the language route, opens the dialog and
 * checks the request's query and the two listed rows. It then clicks the second row and checks the
 * saved id and code, the resulting locale, the restart through the splash screen, and that a later
 * request sends the new language id. tearDown closes and clears the LanguageDetailsDB singleton so
 * the saved choice does not reach other tests.
 */
package ondemand.store.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_Home;
import ondemand.store.activity.Activity_Splash_Screen;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.LanguageDetailsDB;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {
    /**
     * Route used both to stub the language list reply and to read back the recorded request.
     */
    private static final String ROUTE = "appstore/local/language";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /**
     * LanguageDetailsDB is a static singleton that outlives the test's Application and keeps its
     * database open, so the stored "2" would reach later tests: close and forget it.
     */
    @After
    public void tearDown() throws Exception {
        LanguageDetailsDB.getInstance(RuntimeEnvironment.getApplication()).close();
        // The private static field is looked up by the name "instance". If that field is renamed,
        // tearDown fails with NoSuchFieldException.
        java.lang.reflect.Field instance = LanguageDetailsDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null and the value set is null.
        instance.set(null, null);
    }

    private static String row(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_language_name)).getText().toString();
    }

    @Test
    public void pickingTheSecondLanguageStoresItAndRestartsTheApp() {
        ApiTestServer.reply(ROUTE, "{\"languages\":[{\"language_id\":\"1\",\"name\":\"English\",\"code\":\"en\",\"default\":true},"
                + "{\"language_id\":\"2\",\"name\":\"Arabic\",\"code\":\"ar-AE\",\"default\":false}]}");
        Activity_Home home = Robolectric.buildActivity(Activity_Home.class).setup().get();
        home.findViewById(R.id.tv_change_language).performClick();
        // The dialog is added by a fragment transaction, so the test waits for it to appear by
        // tag.
        ApiTestServer.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("language") != null);
        View dialog = home.getSupportFragmentManager().findFragmentByTag("language").getView();
        RecyclerView rv = dialog.findViewById(R.id.rc_language_list);
        // The adapter is set only once the language reply has been parsed, so the test waits for
        // it.
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        RecordedRequest r = ApiTestServer.last(ROUTE);
        // Before any choice, the list request carried language id 1 and code "en".
        assertEquals("1|en", r.getRequestUrl().queryParameter("language_id") + "|" + r.getRequestUrl().queryParameter("language_code"));
        assertEquals(2, rv.getAdapter().getItemCount());
        // A RecyclerView creates no view holders until it is measured and laid out. An exact 480
        // by 800 size leaves room for both rows, so row() can find positions 0 and 1.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals("English|Arabic", row(rv, 0) + "|" + row(rv, 1));
        // Clears any activity started earlier, so the next getNextStartedActivity returns the
        // restart caused by the click.
        shadowOf(home).clearNextStartedActivities();

        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_language_name).performClick();
        // Choosing a row dismisses the dialog, so its tag lookup becomes null.
        ApiTestServer.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("language") == null);
        // The chosen language is then read back as id 2 and code "ar-AE", while the database holds
        // the id as the text "2".
        assertEquals(2, Constant.current_language_id());
        assertEquals("ar-AE", Constant.current_language_code());
        assertEquals("2", LanguageDetailsDB.getInstance(home).get_language_id());
        // Even when passed "en", onAttach gives a context whose first locale language is "ar", the
        // language part of the chosen "ar-AE".
        assertEquals("ar", AppLanguageSupport.onAttach(RuntimeEnvironment.getApplication(), "en")
                .getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Activity_Splash_Screen.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // The next request that sends a language carries the chosen one.
        ApiTestServer.reply(Fragment_EditAccountTest.INFO, Fragment_EditAccountTest.STORE);
        Fragment_EditAccountTest.open();
        assertEquals("2", ApiTestServer.last(Fragment_EditAccountTest.INFO).getRequestUrl().queryParameter("language_id"));
    }
}
