/*
 * Drives the transfer-market screen of MainActivity against the game server that TestSupport
 * starts. Each test registers a fresh account, may buy players straight through the server's
 * services to set capital and squad, then opens the market from the signed-in main screen. The
 * helpers chain: openMercato fills activity, spinner and players, and every other helper needs
 * those fields. showPlayers then picks a club and a position tab, tapPlayer and answer walk
 * through the confirmation dialog, and waitForFigures polls the capital/players/salaries header
 * until the server's answer has been applied. The cases are buying, refusals, answers arriving out
 * of order, lost connections and leaving early.
 */
package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: the transfer market, from the main screen of a signed-in user. The stand-in's catalogue
 * gives each club a player at 10 and one at 45 for every position; an account starts with a
 * capital of 100 and room for 4 players.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MercatoJobTest {

    /**
     * Made fresh for each test in the setup, so accounts never share a squad; the direct service
     * calls reuse it with the password "secret" that register sets.
     */
    private String email;
    /**
     * These three are only set by openMercato, or activity alone by startSignedIn, and stay null
     * until then.
     */
    private MainActivity activity;
    private MaterialSpinner spinner;
    private RecyclerView players;

    @Before
    public void register() throws Exception {
        // Starts the server at the port of SERVER_URL; the returned URL is not needed here.
        TestSupport.serverUrl();
        email = TestSupport.newEmail();
    }

    /**
     * Buys without the UI: lists the club's players at one position and buys the one at index.
     * From the figures in these tests, index 0 costs 10 with salary 3 and index 1 costs 45 with
     * salary 10.
     */
    private String buy(String club, String poste, int index) throws Exception {
        String id = TestSupport.call("get_players.php", "email", email, "password", "secret", "id_club", club, "id_position", poste)
                .getJSONArray("data").getJSONObject(index).getString("id");
        // Returns the server's result word, which is "error" for a fifth player in the full-squad
        // test.
        return TestSupport.call("buy_player.php", "email", email, "password", "secret", "id_player", id).getString("result");
    }

    private void openMercato(JSONObject user) throws Exception {
        activity = TestSupport.startSignedIn(user);
        activity.findViewById(R.id.buttonMercato).performClick();
        // The market fragment is attached through a transaction, so the spinner view may not exist
        // right after the click.
        TestSupport.waitFor(() -> activity.findViewById(R.id.spinnerClubs) != null);
        spinner = activity.findViewById(R.id.spinnerClubs);
        players = activity.findViewById(R.id.recyclerview_players);
        // Four items means the club list has arrived: the placeholder plus three clubs.
        TestSupport.waitFor(() -> spinner.getItems() != null && spinner.getItems().size() == 4);
    }

    private String figures() {
        // Reads the header as capital/players/salaries, for example "100/0/0" for a new account.
        return text(R.id.userCapitalValue) + "/" + text(R.id.userNbPlayersValue) + "/" + text(R.id.userTotalSalairesValue);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Picks a spinner item as a tap in its drop-down does; the drop-down leaves out the selected item.
     */
    private void chooseClub(int index) {
        int selected = spinner.getSelectedIndex();
        spinner.expand();
        // The drop-down omits the selected item, so later items shift up by one. With Paris (1)
        // selected, Lyon (3) sits at position 2 and the placeholder (0) stays at 0.
        int position = index < selected ? index : index - 1;
        spinner.getListView().performItemClick(null, position, position);
    }

    /**
     * Chooses the club, then the position tab, each after the list shown before has loaded, as a
     * person would.
     */
    private void showPlayers(int club, int tab) throws Exception {
        // Re-picking the club already selected is impossible, because it is not in the drop-down.
        if (spinner.getSelectedIndex() != club) {
            chooseClub(club);
            // A club change reloads the list only when some tab is already checked (-1 means
            // none). Waiting for that reload first keeps it apart from the answer for the tab
            // tapped next.
            if (((RadioGroup) activity.findViewById(R.id.segmentedPosition)).getCheckedRadioButtonId() != -1) {
                waitForTwoPlayers();
            }
        }
        activity.findViewById(tab).performClick();
        waitForTwoPlayers();
    }

    private void waitForTwoPlayers() throws Exception {
        // Each club has two players per position. Waiting on the child count too makes sure rows
        // are laid out before getChildAt reads them.
        TestSupport.waitFor(() -> players.getAdapter().getItemCount() == 2 && players.getChildCount() == 2);
    }

    private void waitForFigures(String expected) throws Exception {
        // The progress bar must also be gone, since the figures may already match before the
        // request ends, as with the initial "100/0/0".
        TestSupport.waitFor(() -> figures().equals(expected) && activity.findViewById(R.id.progress_bar_players).getVisibility() == View.GONE);
    }

    private void tapPlayer(int position) {
        // Cleared so that the latest toast can only come from this tap.
        ShadowToast.reset();
        players.getChildAt(position).performClick();
    }

    private boolean dialogShows() {
        // The dialog field stays null until a first dialog has been built.
        return activity.dialog != null && activity.dialog.isShowing();
    }

    private void answer(int choice) {
        ListView list = (ListView) activity.dialog.getHolderView();
        // Header rows come before the choices in the list. In these tests choice 0 confirms the
        // purchase and choice 1 cancels it.
        list.performItemClick(null, list.getHeaderViewsCount() + choice, choice);
    }

    @Test
    public void buyTwoPlayers() throws Exception {
        openMercato(TestSupport.register(email, "Buyer"));
        waitForFigures("100/0/0");
        assertEquals(Arrays.asList("--- Sélectionnez un club ---", "Paris", "Marseille", "Lyon"), spinner.getItems());

        // Club 1 is Paris; button21 shows attackers, and row 1 is the 45-priced one.
        showPlayers(1, R.id.button21);
        assertEquals("ATT Paris 45", ((TextView) players.getChildAt(1).findViewById(R.id.rowPlayersName)).getText().toString());
        assertEquals("10", ((TextView) players.getChildAt(1).findViewById(R.id.rowPlayersSalary)).getText().toString());
        assertEquals("45", ((TextView) players.getChildAt(1).findViewById(R.id.rowPlayersPrice)).getText().toString());

        tapPlayer(1);
        assertTrue(dialogShows());
        assertEquals("Confirmez-vous l'achat de ce joueur ? (ATT Paris 45, 45)",
                ((TextView) activity.dialog.getHeaderView().findViewById(R.id.btnDialogPlusTitle1)).getText().toString());
        answer(0);
        // Worked: 100 − 45 = 55 capital, 1 player, salary 10.
        waitForFigures("55/1/10");
        assertEquals("ATT Paris 45 fait désormais partie de votre effectif", ShadowToast.getTextOfLatestToast());

        // From Paris to Marseille: index 2 with index 1 selected gives drop-down position 1.
        // button22 is the midfield tab.
        showPlayers(2, R.id.button22);
        tapPlayer(0);
        answer(0);
        // Worked: 55 − 10 = 45, 2 players, 10 + 3 = 13 in salaries.
        waitForFigures("45/2/13");
        assertEquals("MIL Marseille 10 fait désormais partie de votre effectif", ShadowToast.getTextOfLatestToast());

        // The placeholder club must empty the list rather than keep Marseille's rows.
        chooseClub(0);
        assertEquals(0, players.getAdapter().getItemCount());
    }

    @Test
    public void ownedOrTooDearPlayersAreRefusedAndNoCancels() throws Exception {
        JSONObject user = TestSupport.register(email, "Buyer");
        buy("1", "att", 1);
        buy("2", "att", 1);
        openMercato(user);
        // Worked: two 45 attackers leave 100 − 90 = 10, with 2 players and 20 in salaries.
        waitForFigures("10/2/20");

        showPlayers(1, R.id.button21);
        // Paris's 45 attacker is already owned, so the refusal comes as a toast and no dialog
        // opens.
        tapPlayer(1);
        assertEquals("Ce joueur est déjà présent dans votre effectif", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShows());

        showPlayers(1, R.id.button22);
        // Paris's 45 midfielder costs more than the remaining capital of 10.
        tapPlayer(1);
        assertEquals("Votre capital ne vous permet pas d'acheter ce joueur", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShows());

        // The 10 midfielder is affordable, so the dialog opens; cancelling must leave the figures
        // untouched.
        tapPlayer(0);
        answer(1);
        assertEquals("Transaction annulée", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> !dialogShows());
        assertEquals("10/2/20", figures());

        // Bought behind the app's back: the app lets the purchase through and the stand-in refuses it.
        buy("1", "mil", 0);
        tapPlayer(0);
        answer(0);
        // tapPlayer reset the toasts, so any toast now is the answer to the refused purchase.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This player is already in your squad", ShadowToast.getTextOfLatestToast());

        // A pull to refresh brings the figures of that purchase.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout_players);
        TestSupport.pullToRefresh(swipe);
        // Worked: 10 − 10 = 0 capital, 3 players, 20 + 3 = 23 in salaries.
        waitForFigures("0/3/23");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFullSquadIsRefused() throws Exception {
        JSONObject user = TestSupport.register(email, "Buyer");
        for (String poste : new String[]{"att", "mil", "def", "gar"}) {
            // Four 10-priced players from club 3 fill the 4 places: 60 capital, salary 4 × 3 = 12.
            buy("3", poste, 0);
        }
        assertEquals("error", buy("2", "att", 0));
        openMercato(user);
        waitForFigures("60/4/12");

        showPlayers(1, R.id.button21);
        // The app refuses locally on the player count even though 60 would cover a 10 player.
        tapPlayer(0);
        assertEquals("Le nombre maximum de joueurs que vous pouvez acheter est atteint", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShows());
    }

    @Test
    public void onlyTheLastTappedTabsPlayersShow() throws Exception {
        // Both taps go out before either answer is handed to the app. The list must end up with
        // the defenders from the last tab, whatever order the answers come in.
        openMercato(TestSupport.register(email, "Buyer"));
        showPlayers(1, R.id.button21);

        // Two taps, faster than the server answers.
        activity.findViewById(R.id.button22).performClick();
        activity.findViewById(R.id.button23).performClick();
        TestSupport.waitForAllAnswers();
        assertEquals(2, players.getAdapter().getItemCount());
        assertEquals("DEF Paris 10", ((TextView) players.getChildAt(0).findViewById(R.id.rowPlayersName)).getText().toString());
    }

    @Test
    public void requestsWithoutAnAnswerStopTheSpinnersAndSaySo() throws Exception {
        openMercato(TestSupport.register(email, "Buyer"));
        showPlayers(1, R.id.button21);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_layout_players);
        View progress = activity.findViewById(R.id.progress_bar_players);

        ShadowToast.reset();
        TestSupport.whileAnswering(null, () -> {
            activity.findViewById(R.id.button22).performClick();
            TestSupport.waitForAllAnswers();
            assertEquals(View.GONE, progress.getVisibility());

            TestSupport.pullToRefresh(swipe);
            TestSupport.waitForAllAnswers();
            return null;
        });
        assertFalse(swipe.isRefreshing());
        assertEquals(View.GONE, progress.getVisibility());
        // One error toast per failed request; the spinner and the pull indicator must both be
        // stopped.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.error_unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheFiguresArriveIsHarmless() throws Exception {
        activity = TestSupport.startSignedIn(TestSupport.register(email, "Buyer"));
        activity.findViewById(R.id.buttonMercato).performClick();
        // Runs the fragment swap now, so the switch is done before waitForAllAnswers hands the
        // answers over.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.buttonComposition).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        TestSupport.waitForAllAnswers();
        assertEquals(activity.getString(R.string.Composition_equipe), activity.textViewTitle.getText().toString());
    }
}
