package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.androidnetworking.common.ANRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * Starts the game-server stand-in at the port SERVER_URL names, and waits for the answers, which
 * reach the app on the main looper.
 */
final class TestSupport {

    private static int accounts;

    private TestSupport() {
    }

    static String serverUrl() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.SERVER_URL);
        GameServer.start(Uri.parse(url).getPort());
        return url;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /**
     * A form POST to the stand-in, as a setup step that is not the job under test.
     */
    static JSONObject call(String service, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl() + "services/" + service).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    static String newEmail() {
        return "user" + (++accounts) + "_" + System.nanoTime() + "@example.org";
    }

    /**
     * A new account on the stand-in; returns its data_user.
     */
    static JSONObject register(String email, String nickname) throws Exception {
        return call("register.php", "email", email, "password", "secret", "password2", "secret", "nickname", nickname).getJSONObject("data_user");
    }

    /**
     * Stores the account as signing in does and starts the app: it opens on the main screen.
     */
    static MainActivity startSignedIn(JSONObject user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_infos", Context.MODE_PRIVATE).edit()
                .putString("user_id", user.optString("id"))
                .putString("user_email", user.optString("email"))
                .putString("user_password", "secret")
                .commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The OkHttp client that the networking stand-in sends the app's requests with.
     */
    private static Field client() throws Exception {
        Field client = ANRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        return client;
    }

    /**
     * Runs the steps with every request that they send answered by this body instead of the
     * stand-in; a null body fails as a lost connection does.
     */
    static <T> T whileAnswering(String body, Callable<T> steps) throws Exception {
        Field client = client();
        Object server = client.get(null);
        client.set(null, new OkHttpClient.Builder().addInterceptor(chain -> {
            if (body == null) {
                throw new IOException("no network");
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build());
        try {
            return steps.call();
        } finally {
            client.set(null, server);
        }
    }

    /**
     * Waits until no request is in flight, then hands their answers to the app.
     */
    static void waitForAllAnswers() throws Exception {
        OkHttpClient client = (OkHttpClient) client().get(null);
        waitFor(() -> client == null || client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A pull on the list, as the user's gesture ends.
     */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
