package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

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
}
