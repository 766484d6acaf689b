/*
 * Tests the match-day screen reached from the main screen's confrontation button, and
 * SelectUsersActivity, the user picker. The setup registers two accounts on the game server and
 * signs in as the first. startPicker launches the picker from an intent and waits for its list;
 * row scrolls the RecyclerView so that a holder exists before it is read. In single mode, tapping
 * a row finishes the picker with that user's id and nickname. In multiple mode, rows toggle ticks
 * from a preset id list and Done returns the ticked ids. A lost connection, or a success answer
 * without data, must stop the progress bar and show the unknown-error toast.
 */
package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 6: the next match days and choosing an opponent, from the main screen; job 7: the users
 * picker, started by intent as a caller does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class OpponentJobsTest {

    /**
     * signedIn and rival hold the data_user objects from registration; their "id" is what the
     * picker's rows and results carry.
     */
    private JSONObject signedIn;
    private JSONObject rival;
    private MainActivity main;

    @Before
    public void registerTwoUsers() throws Exception {
        TestSupport.serverUrl();
        signedIn = TestSupport.register(TestSupport.newEmail(), "Me");
        rival = TestSupport.register(TestSupport.newEmail(), "Rival");
        main = TestSupport.startSignedIn(signedIn);
    }

    private SelectUsersActivity startPicker(Intent intent) throws Exception {
        // setClass lets both the intent captured from the main screen and one built by a test
        // target the picker.
        intent.setClass(main, SelectUsersActivity.class);
        SelectUsersActivity picker = Robolectric.buildActivity(SelectUsersActivity.class, intent).setup().get();
        // The adapter is only set once the user list has arrived, so this also waits for the
        // server's answer.
        TestSupport.waitFor(() -> ((RecyclerView) picker.findViewById(R.id.recyclerview_select_users)).getAdapter() != null);
        return picker;
    }

    /**
     * Linear search of the loaded list by id; -1 means the user is not listed at all.
     */
    private int positionOf(SelectUsersActivity picker, JSONObject user) {
        for (int i = 0; i < picker.listUsers.size(); i++) {
            if (picker.listUsers.get(i).id.equals(user.optString("id"))) {
                return i;
            }
        }
        return -1;
    }

    private View row(SelectUsersActivity picker, int position) throws Exception {
        RecyclerView list = picker.findViewById(R.id.recyclerview_select_users);
        // RecyclerView only keeps holders for laid-out rows, so the row is scrolled into view and
        // the wait lets layout run.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean ticked(View row) {
        // A row counts as ticked when its tick image is visible.
        return row.findViewById(R.id.imageViewTickSelectUsers).getVisibility() == View.VISIBLE;
    }

    @Test
    public void matchDaysShowAndAnOpponentIsChosen() throws Exception {
        main.findViewById(R.id.buttonConfrontation).performClick();
        // The fifth day label only gets text once the match days have been applied, so a non-empty
        // label marks the answer as handled.
        TestSupport.waitFor(() -> main.findViewById(R.id.info_day_5) != null
                && ((TextView) main.findViewById(R.id.info_day_5)).getText().length() > 0);
        assertEquals("J1", ((TextView) main.findViewById(R.id.info_day_1)).getText().toString());
        assertEquals("J5", ((TextView) main.findViewById(R.id.info_day_5)).getText().toString());

        main.findViewById(R.id.buttonSelectOpponent).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectUsersActivity.class.getName(), intent.getComponent().getClassName());
        SelectUsersActivity picker = startPicker(intent);
        // With no extras, the signed-in user is left out of the list.
        assertEquals(-1, positionOf(picker, signedIn));
        // Done is hidden in single mode, where one tap is the choice.
        assertEquals(View.GONE, picker.findViewById(R.id.btnDoneSelectUsers).getVisibility());

        View row = row(picker, positionOf(picker, rival));
        assertEquals("Rival", ((TextView) row.findViewById(R.id.userNicknameSelectUsers)).getText().toString());
        row.performClick();
        // A single tap finishes the picker straight away with RESULT_OK.
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(rival.getString("id"), shadow.getResultIntent().getStringExtra("userId"));
        assertEquals("Rival", shadow.getResultIntent().getStringExtra("userNickname"));
    }

    @Test
    public void multipleModeTogglesRowsAndReturnsTheJoinedIds() throws Exception {
        JSONObject third = TestSupport.register(TestSupport.newEmail(), "Third");
        Intent intent = new Intent();
        // The extras are strings: "1" turns on multiple mode and "0" keeps the signed-in user in
        // the list.
        intent.putExtra("multiple_mode_selection", "1");
        intent.putExtra("exclude_logged_user_from_list", "0");
        // The preset selection is rival's id alone, so rival starts ticked.
        intent.putExtra("selected_users_personal_challenge_when_creating_personal_challenge", rival.getString("id"));
        SelectUsersActivity picker = startPicker(intent);

        assertEquals(View.VISIBLE, picker.findViewById(R.id.btnDoneSelectUsers).getVisibility());
        // Once included, the signed-in user is expected at the top of the list.
        assertEquals(0, positionOf(picker, signedIn));
        assertTrue(ticked(row(picker, positionOf(picker, rival))));
        assertFalse(ticked(row(picker, positionOf(picker, third))));

        // Trace: third becomes ticked and rival unticked, so third's id is the only one joined
        // into the result.
        row(picker, positionOf(picker, third)).performClick();
        assertTrue(ticked(row(picker, positionOf(picker, third))));
        row(picker, positionOf(picker, rival)).performClick();
        assertFalse(ticked(row(picker, positionOf(picker, rival))));

        picker.findViewById(R.id.btnDoneSelectUsers).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(third.getString("id"), shadowOf(picker).getResultIntent().getStringExtra("joinedIds"));
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("multiple_mode_selection", "1");
        intent.putExtra("selected_users_personal_challenge_when_creating_personal_challenge", rival.getString("id"));
        SelectUsersActivity picker = startPicker(intent);

        // Cancelling discards the preset selection: RESULT_CANCELED and no result intent.
        picker.findViewById(R.id.btnCancelSelectUsers).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(null, shadowOf(picker).getResultIntent());
    }

    @Test
    public void matchDaysOrUsersWithoutAUsableAnswerSaySo() throws Exception {
        // A null body fails like a lost connection; the other body says success but carries no
        // data.
        for (String answer : new String[]{null, "{\"result\":\"success\"}"}) {
            ShadowToast.reset();
            TestSupport.whileAnswering(answer, () -> {
                main.findViewById(R.id.buttonConfrontation).performClick();
                TestSupport.waitForAllAnswers();
                return null;
            });
            assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(main.getString(R.string.error_unknown_error), ShadowToast.getTextOfLatestToast());

            ShadowToast.reset();
            // The picker is created inside so that its first request goes through the replaced
            // client.
            SelectUsersActivity picker = TestSupport.whileAnswering(answer, () -> {
                SelectUsersActivity started = Robolectric.buildActivity(SelectUsersActivity.class, new Intent(main, SelectUsersActivity.class)).setup().get();
                TestSupport.waitForAllAnswers();
                return started;
            });
            // Even without a usable answer, the picker's progress bar must be hidden and the error
            // toast shown.
            assertEquals(View.GONE, picker.findViewById(R.id.progress_bar_select_users).getVisibility());
            assertEquals(main.getString(R.string.error_unknown_error), ShadowToast.getTextOfLatestToast());
        }
    }
}
