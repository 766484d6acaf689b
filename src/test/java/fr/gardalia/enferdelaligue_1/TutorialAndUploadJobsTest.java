/*
 * Robolectric tests that start TutorialViewActivity from an intent with a "type" extra and check
 * its pager pages, page indicator and close button. They also run DataUploadIntentService on an
 * intent of extras and read the outcome from the broadcasts the shadow application records.
 * startTutorial and uploadIntent build the intents as the app's callers would, and broadcastOfType
 * searches the recorded broadcasts. That list grows with every send, so checks that count
 * broadcasts assume it holds only the current test's. The upload tests need the server behind
 * TestSupport.serverUrl() and poll with TestSupport.waitFor, because the answer broadcast may come
 * after onHandleIntent returns.
 */
package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.gardalia.enferdelaligue_1.IntroView.IntroView;
import fr.gardalia.enferdelaligue_1.IntroView.TutorialViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: the tutorial screens; job 9: the upload service, each started by intent as its callers do.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialAndUploadJobsTest {

    /**
     * The type goes in as its toString text, so the activity always reads a string extra; a null
     * type leaves the extra out altogether, which is the no-type case checked later.
     */
    private TutorialViewActivity startTutorial(Object type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialViewActivity.class);
        if (type != null) {
            intent.putExtra("type", type.toString());
        }
        return Robolectric.buildActivity(TutorialViewActivity.class, intent).setup().get();
    }

    /**
     * Assumes the child at that index is a TextView: the tests read the title at 0 and the text at
     * 1, and any other view type fails the cast.
     */
    private String pageText(ViewGroup page, int index) {
        return ((TextView) page.getChildAt(index)).getText().toString();
    }

    @Test
    public void tutorialTwoShowsFourPagesAndCloses() {
        TutorialViewActivity tutorial = startTutorial("2");
        IntroView pager = tutorial.findViewById(R.id.tutorial_view_introview);
        String[] titles = tutorial.getResources().getStringArray(R.array.titles_tutorial_2);
        String[] texts = tutorial.getResources().getStringArray(R.array.texts_tutorial_2);

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((CircleIndicator) tutorial.findViewById(R.id.tutorial_view_circle_indicator)).getChildCount());
        // All four page views must be children of the pager at once, so every page's title and
        // text can be read without swiping.
        assertEquals(4, pager.getChildCount());
        // Page i must show the i-th entry of both arrays, in the same order, and have a background
        // set.
        for (int i = 0; i < 4; i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            assertEquals(titles[i], pageText(page, 0));
            assertEquals(texts[i], pageText(page, 1));
            assertNotNull(page.getBackground());
        }

        tutorial.findViewById(R.id.tutorial_view_button_close).performClick();
        assertTrue(tutorial.isFinishing());
        // A result code of 0 is Activity.RESULT_CANCELED, so closing must not set any other
        // result.
        assertEquals(0, shadowOf(tutorial).getResultCode());
    }

    @Test
    public void removeAllChildViewsRemovesEveryPlainChild() throws Exception {
        TutorialViewActivity tutorial = startTutorial("1");
        FrameLayout parent = new FrameLayout(tutorial);
        for (int i = 0; i < 3; i++) {
            parent.addView(new View(tutorial));
        }
        // The method is private, so it is reached by reflection; getDeclaredMethod needs the exact
        // parameter type ViewGroup or it throws NoSuchMethodException.
        Method removeAllChildViews = TutorialViewActivity.class.getDeclaredMethod("removeAllChildViews", ViewGroup.class);
        removeAllChildViews.setAccessible(true);
        removeAllChildViews.invoke(tutorial, parent);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void tutorialOneShowsOnePageAndNoTypeShowsNone() {
        TutorialViewActivity tutorial = startTutorial("1");
        IntroView pager = tutorial.findViewById(R.id.tutorial_view_introview);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(tutorial.getResources().getStringArray(R.array.titles_tutorial_1)[0], pageText((ViewGroup) pager.getChildAt(0), 0));

        // Each pass builds a new activity: both a missing extra and the unknown type "3" must
        // leave the pager without an adapter and the activity still open.
        for (Object type : new Object[]{null, "3"}) {
            tutorial = startTutorial(type);
            assertNull(((IntroView) tutorial.findViewById(R.id.tutorial_view_introview)).getAdapter());
            assertFalse(tutorial.isFinishing());
        }
    }

    private List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /**
     * The first broadcast of this type; every broadcast so far must be for this app alone.
     */
    private Intent broadcastOfType(String type) {
        for (Intent intent : broadcasts()) {
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
        }
        for (Intent intent : broadcasts()) {
            // Matches on both the intra-app action and the "type" extra; the null return for no
            // match is what lets waitFor keep polling until the broadcast appears.
            if ("BROADCAST_INTRA_APP".equals(intent.getAction()) && type.equals(intent.getStringExtra("type"))) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Only the extras shared by every upload test; each test adds the file and extra parameters or
     * overrides the URL, and the two broadcast types are the ones broadcastOfType looks for
     * afterwards.
     */
    private Intent uploadIntent(String email) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataUploadIntentService.class);
        intent.putExtra("stringServerUrl", TestSupport.serverUrl() + "services/upload_file.php");
        intent.putExtra("stringSecretKey", RuntimeEnvironment.getApplication().getString(R.string.secret_key));
        intent.putExtra("stringEmail", email);
        intent.putExtra("stringPassword", "secret");
        intent.putExtra("broadcastTypeUploaded", "profile_image_uploaded");
        intent.putExtra("broadcastTypeUploadInProgress", "profile_image_upload_in_progress");
        return intent;
    }

    @Test
    public void uploadSendsTheFileAndBroadcastsProgressAndTheAnswer() throws Exception {
        String email = TestSupport.newEmail();
        // The email is registered first so that the upload's email and password name an existing
        // account on the server.
        TestSupport.register(email, "Uploader");
        File file = File.createTempFile("profile", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 3000 zero bytes give a known size, which the answer must echo back as the string
            // "3000".
            out.write(new byte[3000]);
        }
        Intent intent = uploadIntent(email);
        intent.putExtra("fileToUpload", file);
        intent.putExtra("stringAdditionalKey1", "team");
        intent.putExtra("stringAdditionalValue1", "Paris");
        // An empty key with the value "kept" must come back under "additional_parameter_2", and
        // the unset slots 3 and 4 must come back as "---".
        intent.putExtra("stringAdditionalKey2", "");
        intent.putExtra("stringAdditionalValue2", "kept");

        // onHandleIntent is called directly on the created service instead of through
        // startService, and the answer is awaited separately by polling.
        Robolectric.buildIntentService(DataUploadIntentService.class, intent).create().get().onHandleIntent(intent);
        TestSupport.waitFor(() -> broadcastOfType("profile_image_uploaded") != null);

        JSONObject response = new JSONObject(broadcastOfType("profile_image_uploaded").getStringExtra("response"));
        assertEquals(file.getName(), response.getString("file_name"));
        assertEquals("3000", response.getString("file_size"));
        JSONObject parameters = response.getJSONObject("parameters");
        assertEquals(email, parameters.getString("email"));
        assertEquals("Paris", parameters.getString("team"));
        assertEquals("kept", parameters.getString("additional_parameter_2"));
        assertEquals("---", parameters.getString("additional_parameter_3"));
        assertEquals("---", parameters.getString("additional_parameter_4"));

        Intent progress = broadcastOfType("profile_image_upload_in_progress");
        assertNotNull(progress);
        long total = progress.getLongExtra("totalBytes", 0);
        // The total exceeds 3000 because the multipart body adds boundaries, part headers and the
        // text parameters around the 3000 file bytes.
        assertTrue(total > 3000);
        Intent last = progress;
        for (Intent broadcast : broadcasts()) {
            if ("profile_image_upload_in_progress".equals(broadcast.getStringExtra("type"))) {
                last = broadcast;
            }
        }
        // The last progress broadcast must report the whole body as written, so bytesUploaded
        // equals the totalBytes of the first one.
        assertEquals(total, last.getLongExtra("bytesUploaded", 0));
    }

    @Test
    public void uploadWithoutAFileBroadcastsTheFixedError() throws Exception {
        Intent intent = uploadIntent("nobody@example.org");
        Robolectric.buildIntentService(DataUploadIntentService.class, intent).create().get().onHandleIntent(intent);

        // Without a fileToUpload extra, exactly one broadcast may be sent, the error one, so no
        // progress or answer broadcast may follow.
        assertEquals(1, broadcasts().size());
        assertNotNull(broadcastOfType("error_upload_cannot_be_processed_invalid_file"));
    }

    @Test
    public void anUploadWithoutAnAnswerBroadcastsAnError() throws Exception {
        Intent intent = uploadIntent("nobody@example.org");
        // An unserved path makes the server answer with an error status. The service must still
        // send the usual uploaded broadcast, carrying a JSON result of "error". An empty temp file
        // is enough because only this failure path is checked.
        intent.putExtra("stringServerUrl", TestSupport.serverUrl() + "services/missing.php");
        intent.putExtra("fileToUpload", File.createTempFile("profile", ".jpg"));
        Robolectric.buildIntentService(DataUploadIntentService.class, intent).create().get().onHandleIntent(intent);

        TestSupport.waitFor(() -> broadcastOfType("profile_image_uploaded") != null);
        assertEquals("error", new JSONObject(broadcastOfType("profile_image_uploaded").getStringExtra("response")).getString("result"));
    }
}
