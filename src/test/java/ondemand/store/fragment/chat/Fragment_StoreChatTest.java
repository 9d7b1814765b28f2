/*
 * Robolectric tests for a single chat thread, reached the way a user reaches it: setUp opens the
 * panel list with one panel whose receiver is 7, taps it, and waits until the chat RecyclerView
 * has an adapter. The thread reply TWO holds one message of type 1, shown in the sender views, and
 * one of type 2, shown in the receiver views. The tests cover a send, a refused send, the
 * thirty-second refresh driven by the main looper clock, a refresh failing after the chat is left,
 * and the offline notice.
 */
package ondemand.store.fragment.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;
import ondemand.store.fragment.dialog.DialogNetworkError;

@RunWith(RobolectricTestRunner.class)
public class Fragment_StoreChatTest {
    private static final String THREAD = Fragment_PanelListTest.THREAD, SEND = "app/chat/send";
    private static final String TWO = "{\"chats\":[{\"type\":1,\"message\":\"Order is ready\",\"sent_date\":\"10:00\"},"
            + "{\"type\":2,\"message\":\"On my way\",\"sent_date\":\"10:05\"}]}";
    private Activity_BackBtn_Container activity;
    private RecyclerView rv;
    private EditText et;

    /**
     * Sets the active network to a connected Wi-Fi entry, or to null when off; the offline test
     * passes false to simulate having no network.
     */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Measures and lays out the list at a fixed 480 by 1600 so RecyclerView binds the view holders
     * that findViewHolderForAdapterPosition returns.
     */
    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 1600);
    }

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
        network(true);
        // The thread is joined from the panel list: a tap on the panel with receiver 7.
        ApiTestServer.reply(Fragment_PanelListTest.PANELS, "{\"panel\":[{\"receiver\":7,\"message\":\"Hi\",\"sender_name\":\"Alice\"}]}");
        ApiTestServer.reply(THREAD, TWO);
        activity = Fragment_PanelListTest.open();
        RecyclerView panels = activity.findViewById(R.id.rc_chat_panel_list);
        panels.findViewHolderForAdapterPosition(0).itemView.performClick();
        ApiTestServer.waitFor(() -> activity.findViewById(R.id.rc_chat_list) != null
                && ((RecyclerView) activity.findViewById(R.id.rc_chat_list)).getAdapter() != null);
        rv = activity.findViewById(R.id.rc_chat_list);
        et = activity.findViewById(R.id.et_chat_message);
    }

    /** Runs the action, then waits until a thread reply has replaced the adapter. */
    private void reloadAfter(Runnable action) {
        // Keeps the current adapter by identity; the wait ends once a reply has installed a
        // different adapter, which is then laid out before rows are read.
        RecyclerView.Adapter<?> old = rv.getAdapter();
        action.run();
        ApiTestServer.waitFor(() -> rv.getAdapter() != old);
        layout(rv);
    }

    @Test
    public void showsBothSidesAndASendPostsClearsAndReloads() {
        layout(rv);
        assertEquals("7", ApiTestServer.last(THREAD).getRequestUrl().queryParameter("sender"));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Order is ready", Fragment_PanelListTest.text(rv, 0, R.id.tv_chat_sender_message));
        assertEquals("10:00", Fragment_PanelListTest.text(rv, 0, R.id.tv_chat_sender_time));
        assertEquals("On my way", Fragment_PanelListTest.text(rv, 1, R.id.tv_chat_receiver_message));

        ApiTestServer.reply(SEND, "{\"success\":\"Sent\"}");
        // Queues the reload reply: the same two messages plus a third of type 1 with the text
        // Thanks.
        ApiTestServer.reply(THREAD, TWO.replace("]}", ",{\"type\":1,\"message\":\"Thanks\",\"sent_date\":\"10:06\"}]}"));
        et.setText("Thanks");
        reloadAfter(() -> activity.findViewById(R.id.tv_chat_send).performClick());
        RecordedRequest send = ApiTestServer.last(SEND);
        assertEquals("POST", send.getMethod());
        assertEquals("token-1", send.getHeader("Store-Authorization"));
        // The send is a form-encoded POST where store_id carries the panel's receiver, 7, and type
        // is 1, the type the thread shows on the sender side.
        assertEquals("store_id=7&message=Thanks&type=1", send.getBody().readUtf8());
        // One thread load from opening the chat and one after the send.
        assertEquals(2, ApiTestServer.count(THREAD));
        // A successful send clears the input.
        assertEquals("", et.getText().toString());
        assertEquals("Thanks", Fragment_PanelListTest.text(rv, 2, R.id.tv_chat_sender_message));
    }

    @Test
    public void aRefusedSendKeepsTheTextAndShowsTheServerMessage() {
        ApiTestServer.reply(SEND, 422, "{\"error\":{\"message\":\"Message too long\"}}");
        et.setText("Draft");
        activity.findViewById(R.id.tv_chat_send).performClick();
        ApiTestServer.waitFor(() -> "Message too long".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Draft", et.getText().toString());
        // A refused send keeps the draft and causes no reload, so the count stays at the single
        // load from opening.
        assertEquals(1, ApiTestServer.count(THREAD));
    }

    @Test
    public void everyThirtySecondsTheThreadIsAskedAgainAndTheTypedTextStays() {
        et.setText("Half typed");
        // At 29 seconds no refresh has happened yet; the 30th second triggers exactly one more
        // thread request, still for sender 7.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals(1, ApiTestServer.count(THREAD));
        reloadAfter(() -> ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS));
        assertEquals(2, ApiTestServer.count(THREAD));
        assertEquals("7", ApiTestServer.last(THREAD).getRequestUrl().queryParameter("sender"));
        assertEquals("Half typed", et.getText().toString());
    }

    @Test
    public void aRefreshThatFailsAfterTheChatIsLeftStillShowsTheFailure() {
        ApiTestServer.reply(THREAD, Fragment_PanelListTest.lateFailure());
        // Advancing 30 seconds starts the refresh whose reply fails late; popping the back stack
        // then leaves the chat before that failure arrives.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        activity.getSupportFragmentManager().popBackStackImmediate();
        Fragment_PanelListTest.waitForFailureToast();
    }

    @Test
    public void offlineTheNoticeShowsOnceAndItsButtonClosesIt() {
        Fragment chat = activity.getSupportFragmentManager().findFragmentById(R.id.back_btn_loader);
        FragmentManager fm = chat.getChildFragmentManager();
        network(false);
        // Three refresh periods pass offline: no thread request is sent, and the notice is added
        // only once to the chat fragment's child fragment manager.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(1, ApiTestServer.count(THREAD));
        int shown = 0;
        for (Fragment f : fm.getFragments())
            if (f instanceof DialogNetworkError) shown++;
        assertEquals(1, shown);

        DialogNetworkError notice = (DialogNetworkError) fm.findFragmentByTag("NetworkError");
        assertNotNull(notice);
        notice.getDialog().findViewById(R.id.btn_network_error_ok).performClick();
        // Runs the pending dismissal so the tag lookup below sees the dialog removed.
        ShadowLooper.idleMainLooper();
        assertNull(fm.findFragmentByTag("NetworkError"));
    }
}
