/*
 * Robolectric tests of the Composition screen. Each test registers a coach, buys two players of
 * one position through the server, starts MainActivity signed in and opens Composition. The tests
 * tap rows in the owned-players list and the slots list, check which of the two send buttons is
 * enabled and visible, and wait for answers to refill both lists. The tall-screen qualifier keeps
 * every slot row laid out, because rows are read by child index and a RecyclerView only attaches
 * children for rows on screen.
 */
package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 4: set the team (on a screen tall enough to show every slot's row), from the main screen of a signed-in user who owns players.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CompositionJobTest {

    /**
     * openCompositionOwning fills these fields, and every test calls it first.
     */
    private MainActivity activity;
    private RecyclerView players;
    private RecyclerView slots;
    private Button toField;
    private Button toBench;

    /**
     * Buys the catalogue's cheap player of the position in club 1 and in club 2, then opens
     * Composition from the main screen.
     */
    private void openCompositionOwning(String poste) throws Exception {
        String email = TestSupport.newEmail();
        JSONObject user = TestSupport.register(email, "Coach");
        // The first catalogue entry of the position in each of the two clubs is bought, so the
        // players list is expected to hold two rows.
        for (String club : new String[]{"1", "2"}) {
            JSONObject player = TestSupport.call("get_players.php", "email", email, "password", "secret", "id_club", club, "id_position", poste)
                    .getJSONArray("data").getJSONObject(0);
            TestSupport.call("buy_player.php", "email", email, "password", "secret", "id_player", player.getString("id"));
        }
        // startSignedIn starts the activity with this user already stored, so it opens on the main
        // menu.
        activity = TestSupport.startSignedIn(user);
        activity.findViewById(R.id.buttonComposition).performClick();
        // The slots list exists only once the Composition fragment is in place.
        TestSupport.waitFor(() -> activity.findViewById(R.id.recyclerview_compo_selected_players) != null);
        players = activity.findViewById(R.id.recyclerview_players);
        slots = activity.findViewById(R.id.recyclerview_compo_selected_players);
        toField = activity.findViewById(R.id.buttonEnvoyerSurLeTerrain);
        toBench = activity.findViewById(R.id.buttonEnvoyerSurLeBanc);
    }

    private String slotText(int position) {
        // Child index equals adapter position here only because every row is laid out.
        return ((TextView) slots.getChildAt(position).findViewById(R.id.rowPlayersName)).getText().toString();
    }

    private void waitForRows(RecyclerView list, int count) throws Exception {
        // A list counts as ready when the adapter reports count items and the same number of rows
        // is attached, so indexing children is valid.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
    }

    @Before
    public void startServer() throws Exception {
        TestSupport.serverUrl();
    }

    @Test
    public void sendAPlayerToTheFieldThenBackToTheBench() throws Exception {
        openCompositionOwning("att");
        waitForRows(players, 2);
        // The attackers' tab has four slots, whose free labels run from Att 1 to Att 4.
        waitForRows(slots, 4);

        assertEquals(activity.getString(R.string.Composition_equipe), activity.textViewTitle.getText().toString());
        assertEquals(R.id.button21, ((SegmentedGroup) activity.findViewById(R.id.segmentedPosition)).getCheckedRadioButtonId());
        assertEquals("Att 1", slotText(0));
        assertEquals("Att 4", slotText(3));

        String name = ((TextView) players.getChildAt(1).findViewById(R.id.rowPlayersName)).getText().toString();
        // Selecting an owned player enables the field button and makes it fully opaque.
        players.getChildAt(1).performClick();
        assertTrue(toField.isEnabled());
        assertEquals(1f, toField.getAlpha(), 0f);
        toField.performClick();
        // After the answer, slot 0 shows the sent player's name.
        TestSupport.waitFor(() -> slots.getChildCount() == 4 && slotText(0).equals(name));

        slots.getChildAt(0).findViewById(R.id.rowPlayersName).performClick();
        assertTrue(toBench.isEnabled());
        toBench.performClick();
        // Sent back to the bench, the player leaves slot 0, which shows its free label again.
        TestSupport.waitFor(() -> slots.getChildCount() == 4 && slotText(0).equals("Att 1"));
    }

    @Test
    public void aFreeSlotIgnoresTapsAndTheTwoSelectionsExcludeEachOther() throws Exception {
        openCompositionOwning("att");
        waitForRows(players, 2);
        waitForRows(slots, 4);

        // A free slot holds no player, so tapping it enables neither button.
        slots.getChildAt(2).findViewById(R.id.rowPlayersName).performClick();
        assertFalse(toField.isEnabled());
        assertFalse(toBench.isEnabled());

        players.getChildAt(0).performClick();
        toField.performClick();
        TestSupport.waitFor(() -> slots.getChildCount() == 4 && !slotText(0).equals("Att 1"));
        waitForRows(players, 2);

        players.getChildAt(1).performClick();
        // Tapping a free slot while a player is selected leaves the player selection in place.
        slots.getChildAt(3).findViewById(R.id.rowPlayersName).performClick();
        assertTrue(toField.isEnabled());
        assertFalse(toBench.isEnabled());

        // Tapping a filled slot ends the player selection. The field button becomes disabled and
        // invisible (alpha 0), and the bench button becomes enabled.
        slots.getChildAt(0).findViewById(R.id.rowPlayersName).performClick();
        assertFalse(toField.isEnabled());
        assertEquals(0f, toField.getAlpha(), 0f);
        assertTrue(toBench.isEnabled());

        // Tapping a player again reverses it, hiding and disabling the bench button.
        players.getChildAt(1).performClick();
        assertTrue(toField.isEnabled());
        assertFalse(toBench.isEnabled());
        assertEquals(0f, toBench.getAlpha(), 0f);
    }

    @Test
    public void theServersRefusalShowsAsAToast() throws Exception {
        openCompositionOwning("gar");
        // The goalkeepers' tab is tapped once the first tab's slots are in, as a person would.
        waitForRows(slots, 4);
        // button24 is the goalkeepers' tab, which has a single slot labelled Gardien.
        activity.findViewById(R.id.button24).performClick();
        waitForRows(players, 2);
        waitForRows(slots, 1);
        assertEquals("Gardien", slotText(0));

        players.getChildAt(0).performClick();
        toField.performClick();
        TestSupport.waitFor(() -> slots.getChildCount() == 1 && !slotText(0).equals("Gardien"));
        waitForRows(players, 2);

        players.getChildAt(1).performClick();
        // The only goalkeeper slot is already taken, so the server refuses the second player and
        // its message shows as a toast.
        toField.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No free place for this position", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSelectionEndsWhenTheListsReload() throws Exception {
        openCompositionOwning("att");
        waitForRows(players, 2);
        waitForRows(slots, 4);

        players.getChildAt(1).performClick();
        assertTrue(toField.isEnabled());
        // Switching to button22, the tab with five slots starting at Mil 1, reloads both lists and
        // drops the player selection.
        activity.findViewById(R.id.button22).performClick();
        waitForRows(slots, 5);
        assertFalse(toField.isEnabled());
        assertEquals(0f, toField.getAlpha(), 0f);
        // A tap on the hidden button sends nothing.
        toField.performClick();
        TestSupport.waitForAllAnswers();
        // Slot 0 still shows its free label, so nothing was sent.
        assertEquals("Mil 1", slotText(0));
    }

    @Test
    public void onlyTheLastTappedTabsAnswersFillTheLists() throws Exception {
        openCompositionOwning("att");
        waitForRows(players, 2);
        waitForRows(slots, 4);

        // Three taps, faster than the server answers.
        activity.findViewById(R.id.button22).performClick();
        activity.findViewById(R.id.button21).performClick();
        activity.findViewById(R.id.button22).performClick();
        TestSupport.waitForAllAnswers();
        // The coach owns only attackers. An empty players list with five slots therefore means the
        // lists hold button22's answers, not button21's.
        assertEquals(0, players.getAdapter().getItemCount());
        assertEquals(5, slots.getAdapter().getItemCount());
    }

    @Test
    public void aPullToRefreshWithoutAnAnswerEmptiesTheListsAndSaysSo() throws Exception {
        openCompositionOwning("att");
        waitForRows(players, 2);
        waitForRows(slots, 4);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout);

        // Inside whileAnswering(null, ...) the refresh's requests get no usable answer.
        TestSupport.whileAnswering(null, () -> {
            TestSupport.pullToRefresh(swipe);
            // Rows still drawn from the emptied lists are tapped before the answers come.
            slots.getChildAt(0).findViewById(R.id.rowPlayersName).performClick();
            players.getChildAt(1).performClick();
            // Taps on rows left over from the emptied lists must not enable sending.
            assertFalse(toField.isEnabled());
            TestSupport.waitForAllAnswers();
            return null;
        });
        // Both lists end empty, the refresh spinner and progress bar are gone, and the generic
        // error toast shows.
        assertEquals(0, players.getChildCount());
        assertEquals(0, slots.getChildCount());
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(activity.getString(R.string.error_unknown_error), ShadowToast.getTextOfLatestToast());
    }
}
