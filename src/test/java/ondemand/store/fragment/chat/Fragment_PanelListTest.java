/*
 * Robolectric tests for the chat panel list opened as Activity_BackBtn_Container with Type
 * "Message", plus static helpers that Fragment_StoreChatTest reuses. open() waits for the list
 * adapter, then lays the RecyclerView out, because view holders exist only after a layout. text()
 * then reads a view inside the row at a given adapter position. The tests check the POST for the
 * panel list, the rows it produces, the thread request a tap sends, and that a load failing after
 * the screen is destroyed still shows the failure toast.
 */
package ondemand.store.fragment.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;

@RunWith(RobolectricTestRunner.class)
public class Fragment_PanelListTest {
    /**
     * PANELS and THREAD have package access so the chat thread test can queue replies on the same
     * routes.
     */
    static final String PANELS = "app/chat/chatPanellist", THREAD = "app/chat/chatlist";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        // Marks the device online through the connectivity shadow before any screen opens.
        Fragment_StoreChatTest.network(true);
    }

    /** Opens the "Message" container as the home screen does and waits for the panel list. */
    static Activity_BackBtn_Container open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "Message");
        Activity_BackBtn_Container a = Robolectric.buildActivity(Activity_BackBtn_Container.class, i).setup().get();
        RecyclerView rv = a.findViewById(R.id.rc_chat_panel_list);
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        Fragment_StoreChatTest.layout(rv);
        return a;
    }

    /** A reply that comes a second late and then breaks off, so the call fails. */
    static MockResponse lateFailure() {
        // Headers arrive after a one second delay and the socket then drops mid-body, so the call
        // fails only after the test has had time to leave the screen.
        return new MockResponse().setBody("{\"panel\":[]}").setHeadersDelay(1, TimeUnit.SECONDS)
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
    }

    static void waitForFailureToast() {
        // The failure text is read from string resources, so the check follows the app's wording.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.txt_process_failed_please_try_again);
        ApiTestServer.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(RecyclerView rv, int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePanelsAndATapOpensThatPanelsThread() {
        ApiTestServer.reply(PANELS, "{\"panel\":[{\"receiver\":7,\"message\":\"Hello\",\"sender_name\":\"Alice\"},"
                + "{\"receiver\":9,\"message\":\"See you\",\"sender_name\":\"Bob\"}]}");
        ApiTestServer.reply(THREAD, "{\"chats\":[]}");
        Activity_BackBtn_Container a = open();
        RecyclerView rv = a.findViewById(R.id.rc_chat_panel_list);
        RecordedRequest r = ApiTestServer.last(PANELS);
        assertEquals("POST", r.getMethod());
        assertEquals("token-1", r.getHeader("Store-Authorization"));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Alice", text(rv, 0, R.id.tv_vendor_name));
        assertEquals("Hello", text(rv, 0, R.id.tv_vendor_message));
        assertEquals("Bob", text(rv, 1, R.id.tv_vendor_name));
        assertEquals("See you", text(rv, 1, R.id.tv_vendor_message));

        // Tapping the second row must ask for the thread with that row's receiver, 9, as the
        // sender query parameter and show that row's sender name as the chat title.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        ApiTestServer.waitFor(() -> ApiTestServer.last(THREAD) != null);
        RecordedRequest thread = ApiTestServer.last(THREAD);
        assertEquals("9", thread.getRequestUrl().queryParameter("sender"));
        assertEquals("token-1", thread.getHeader("Store-Authorization"));
        assertEquals("Bob", ((TextView) a.findViewById(R.id.tv_restaurant_name)).getText().toString());
    }

    @Test
    public void anEmptyPanelListShowsTheEmptyRow() {
        ApiTestServer.reply(PANELS, "{\"panel\":[]}");
        RecyclerView rv = open().findViewById(R.id.rc_chat_panel_list);
        // An empty panel array still yields one row, the empty-state row.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("No conversations yet", text(rv, 0, R.id.tv_empty));
    }

    @Test
    public void aLoadThatFailsAfterTheScreenIsLeftStillShowsTheFailure() {
        ApiTestServer.reply(PANELS, lateFailure());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Activity_BackBtn_Container.class).putExtra("Type", "Message");
        // The activity is taken all the way to destroy before the one second delay ends, so the
        // failure is reported after the screen is gone.
        Robolectric.buildActivity(Activity_BackBtn_Container.class, i).setup().pause().stop().destroy();
        waitForFailureToast();
    }
}
