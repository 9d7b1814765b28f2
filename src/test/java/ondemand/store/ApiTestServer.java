package ondemand.store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import ondemand.store.Api.ApiClient;

/**
 * The one MockWebServer the tests share. ApiClient builds Retrofit once per class loader, so
 * start() points ApiClient.base_url here before the first call. Replies are set per API route
 * (the "route" query parameter, e.g. "appstore/category/categories"); every request is kept.
 */
public final class ApiTestServer {
    private static MockWebServer server;
    private static final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    public static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    private ApiTestServer() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    requests.add(request);
                    MockResponse reply = replies.get(route(request));
                    return reply != null ? reply : new MockResponse().setResponseCode(404)
                            .setBody("{\"error\":{\"message\":\"No reply set\"}}");
                }
            });
            server.start();
        }
        ApiClient.base_url = server.url("/").toString();
        replies.clear();
        requests.clear();
    }

    public static String route(RecordedRequest request) {
        String route = request.getRequestUrl().queryParameter("route");
        return route == null ? "" : route.trim();
    }

    public static void reply(String route, String body) {
        reply(route, 200, body);
    }

    public static void reply(String route, int code, String body) {
        reply(route, new MockResponse().setResponseCode(code).setBody(body));
    }

    public static void reply(String route, MockResponse response) {
        replies.put(route, response);
    }

    /** The last request sent to the route, or null. */
    public static RecordedRequest last(String route) {
        RecordedRequest found = null;
        for (RecordedRequest request : requests) {
            if (route(request).equals(route)) {
                found = request;
            }
        }
        return found;
    }

    public static int count(String route) {
        int count = 0;
        for (RecordedRequest request : requests) {
            if (route(request).equals(route)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper until the condition holds (replies arrive on OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met within 10 s");
    }

    /**
     * Runs the main looper until no call is in flight and every reply has been handled: OkHttp
     * counts a call as running until Retrofit has posted its callback to the main looper.
     */
    public static void settle() {
        okhttp3.Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        do {
            waitFor(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }
}
