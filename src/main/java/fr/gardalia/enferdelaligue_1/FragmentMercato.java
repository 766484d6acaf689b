/*
 * Runs the transfer-market screen, where the signed-in user buys players. Data loads as a chain.
 * Creating the view fetches the user's account figures. A successful answer fetches the club list
 * into a spinner. Picking a club and one of four position buttons fetches that club's players into
 * a RecyclerView. Tapping a player checks three things in order: whether the user already owns the
 * player, the bench limit, and the user's capital. It then asks for confirmation and posts the
 * purchase. A successful purchase replaces the account figures and reloads the clubs. The fragment
 * state is the club id, the position rank, the player list, the parsed user and three integer
 * counters. The host MainActivity supplies the credentials, the shared dialog field and the
 * toasts.
 */
package fr.gardalia.enferdelaligue_1;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import fr.gardalia.enferdelaligue_1.Entity.Club;
import fr.gardalia.enferdelaligue_1.Entity.DialogChoice;
import fr.gardalia.enferdelaligue_1.Entity.Player;
import fr.gardalia.enferdelaligue_1.Entity.User;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the radio-group listener itself, so the segmented position bar reports checks
 * straight to onCheckedChanged.
 */
public class FragmentMercato extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Rebuilt whenever the player list is shown again, both after a players response and in
     * clearPlayersList.
     */
    private RecyclerViewAdapterMercato adapterPlayers;
    private RecyclerView mRecyclerViewPlayers;
    MaterialSpinner spinner;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * downloadPlayersData swaps in a new instance for each request, and that instance's identity
     * marks the newest request. The click handler reads entries by position from whatever instance
     * is current.
     */
    ArrayList<Player> listPlayers;
    /**
     * Index i holds the club shown at spinner position i + 1, because spinner position 0 is the
     * prompt entry.
     */
    ArrayList<Club> listClubs;
    /**
     * An empty string means no club is chosen. Spinner selection sets it, and choosing the prompt
     * entry resets it to empty.
     */
    String stringIdSelectedClub = "";
    String stringObjectID;
    String stringObjectType;
    SegmentedGroup segmentedGroup;
    /**
     * 0 means no position button has been checked yet. Values 1 to 4 come from the four segment
     * buttons and map to the position codes sent to the server.
     */
    int rankPosition = 0;
    /**
     * Replaced by each successful user-info or purchase response. The click handler reads its
     * bench limit and owned-player list.
     */
    User userInfos;
    /**
     * The integer value of userInfos.capital, compared with a player's sale price before a
     * purchase is offered.
     */
    int userCapitalValue = 0;
    AutofitTextView textViewUserCapitalValue;
    /**
     * The integer value of userInfos.total_players, compared with the bench limit before a
     * purchase is offered.
     */
    int userNbPlayersValue = 0;
    AutofitTextView textViewUserNbPlayersValue;
    /**
     * Parsed from userInfos.total_salaries at the same points as the other two counters. Its text
     * view shows the raw string.
     */
    int userTotalSalairesValue = 0;
    AutofitTextView textViewUserTotalSalairesValue;

    /**
     * Runs after onCreateView has returned the inflated layout, so getView() is non-null here.
     * Every view is looked up before the first request starts, because the response callbacks use
     * them directly.
     */
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // A button checked before any club is chosen still sets rankPosition, but
        // downloadPlayersData then sends nothing until a club is picked.
        segmentedGroup = getView().findViewById(R.id.segmentedPosition);
        segmentedGroup.setOnCheckedChangeListener(this);

        listClubs = new ArrayList<>();
        // Must exist before any check or spinner event, because clearPlayersList clears this list
        // without a null check.
        listPlayers = new ArrayList<>();
        mRecyclerViewPlayers = getView().findViewById(R.id.recyclerview_players);
        mRecyclerViewPlayers.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), "#555555"));
        // Tells the RecyclerView its size does not depend on the adapter contents, so item changes
        // do not trigger a full layout pass.
        mRecyclerViewPlayers.setHasFixedSize(true);

        textViewUserCapitalValue = getView().findViewById(R.id.userCapitalValue);
        textViewUserNbPlayersValue = getView().findViewById(R.id.userNbPlayersValue);
        textViewUserTotalSalairesValue = getView().findViewById(R.id.userTotalSalairesValue);

        swipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout_players);
        progressBar = getView().findViewById(R.id.progress_bar_players);
        progressBar.getIndeterminateDrawable().setColorFilter(0x88FD9E00, PorterDuff.Mode.SRC_ATOP);
        // Stays hidden until one of the download methods shows it at the start of a request.
        progressBar.setVisibility(View.GONE);
        spinner = getView().findViewById(R.id.spinnerClubs);

        // Starts the chain: user info, then clubs, then players once the user has chosen a club
        // and a position.
        downloadUserInfos();
    }

    /**
     * The cast assumes the host activity is MainActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).textViewTitle.setText(getActivity().getResources().getString(R.string.Mercato));
        // Keeps this fragment instance and its fields across configuration changes. The view is
        // still recreated, so onViewCreated runs again and the data is fetched again.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_mercato, container, false);
    }

    /**
     * Each of the four known buttons does the same three steps: set the rank, empty the visible
     * list, then request. Example: button23 sets rankPosition to 3, which downloadPlayersData
     * sends as "def". Any other id leaves rankPosition unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (checkedId) {
            case R.id.button21:
                rankPosition = 1;
                clearPlayersList();
                downloadPlayersData();
                break;
            case R.id.button22:
                rankPosition = 2;
                clearPlayersList();
                downloadPlayersData();
                break;
            case R.id.button23:
                rankPosition = 3;
                clearPlayersList();
                downloadPlayersData();
                break;
            case R.id.button24:
                rankPosition = 4;
                clearPlayersList();
                downloadPlayersData();
                break;
            default:
                // Nothing to do
        }
    }

    /**
     * Sends a players request filtered by club and position and shows the answer in the
     * RecyclerView. It also installs the item-click purchase flow and the pull-to-refresh
     * listener. Example: club id "12" with rankPosition 2 posts id_club=12 and id_position="mil".
     */
    public void downloadPlayersData() {

        // When no club or no position is chosen, nothing is requested and the progress bar is left
        // as it was.
        if((stringIdSelectedClub != "") && (rankPosition != 0)) {

            progressBar.setVisibility(View.VISIBLE);

            if(listPlayers != null){
                listPlayers.clear();
                listPlayers = null;
            }
            // A fresh instance per request is what lets the response below tell whether it is
            // still the newest.
            listPlayers = new ArrayList<>();
            // Only the answer to the latest request fills the list; an older one finds a newer
            // list in place and is dropped.
            final ArrayList<Player> listPlayersRequested = listPlayers;

            final StringBuilder stringServerUrl = new StringBuilder();
            stringServerUrl.append(getString(R.string.SERVER_URL));
            stringServerUrl.append("services/get_players.php");

            StringBuilder stringBuilderPosition = new StringBuilder();

            // The guard above already ensures rankPosition is non-zero here. A value outside 1 to
            // 4 would leave the position code empty.
            if (rankPosition > 0) {

                switch (rankPosition) {

                    case 1:
                        stringBuilderPosition.append("att");
                        break;

                    case 2:
                        stringBuilderPosition.append("mil");
                        break;

                    case 3:
                        stringBuilderPosition.append("def");
                        break;

                    case 4:
                        stringBuilderPosition.append("gar");
                        break;

                    default:
                    // Nothing to do
                }
            }
            Log.d("EnferDeLaLigue_1", "URL : " + stringServerUrl);

            // A form POST carrying the credentials held by MainActivity, the club id and the
            // position code. The no-cache, network-only and zero-stale settings make every call go
            // to the server instead of returning a stored answer.
            AndroidNetworking.post(stringServerUrl.toString())
                    .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key))
                    .addBodyParameter("email", ((MainActivity) getActivity()).user_email)
                    .addBodyParameter("password", ((MainActivity) getActivity()).user_password)
                    .addBodyParameter("id_club", stringIdSelectedClub)
                    .addBodyParameter("id_position", stringBuilderPosition.toString())
                    .setPriority(Priority.HIGH)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // Stops the pull-to-refresh animation when a swipe gesture started
                            // this round of loading.
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            // Hidden on every response, including a non-success result or one from
                            // an older request. Neither of those changes the list.
                            progressBar.setVisibility(View.GONE);

                            Log.d("Request result", "response : " + response.toString());

                            try {
                                // First check JSONObject result property
                                if (response.getString("result").compareTo("success") == 0 && listPlayersRequested == listPlayers) {

                                    final JSONArray arrayJsonPlayers = response.getJSONArray("data");

                                    try {
                                        // Any IOException from mapping an entry skips the rest of
                                        // the entries and the adapter setup below, and the generic
                                        // request error is shown instead.
                                        ObjectMapper objectmapper = new ObjectMapper();

                                        // Parse each entry
                                        for(int i = 0; i < arrayJsonPlayers.length(); i++) {

                                            // Each array element is turned back into JSON text and
                                            // mapped to a Player. Elements are appended in server
                                            // order, so the list position equals the array index.
                                            Player player = objectmapper.readValue(arrayJsonPlayers.get(i).toString(), objectmapper.getTypeFactory().constructType(Player.class));
                                            listPlayers.add(player);
                                        }

                                        Log.d("Test", "Number of users : " + listPlayers.size());

                                        // A new layout manager and a new adapter are attached for
                                        // each successful response, bound to the list just filled.
                                        LinearLayoutManager llm = new LinearLayoutManager(getContext());
                                        llm.setOrientation(LinearLayoutManager.VERTICAL);

                                        mRecyclerViewPlayers.setLayoutManager(llm);
                                        adapterPlayers = new RecyclerViewAdapterMercato(getContext(), listPlayers);
                                        mRecyclerViewPlayers.setAdapter(adapterPlayers);

                                        // The click handler runs long after this response, so it
                                        // reads the fields as they are at click time, not as they
                                        // were when the list loaded.
                                        ItemClickSupport.addTo(mRecyclerViewPlayers).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {

                                            @Override
                                            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                                                Log.d("EnferDeLaLigue_1", "Click on item position : " + position);

                                                // Position indexes the current listPlayers instance.
                                                // That is the list whose adapter is attached when
                                                // the click is delivered.
                                                Player chosenPlayer = listPlayers.get(position);

                                                // Retrieve joueur info
                                                int prixVenteJoueur = Integer.parseInt(chosenPlayer.prix_vente);
                                                // Both values arrive as strings. A non-integer price
                                                // or bench limit makes parseInt throw a
                                                // NumberFormatException at click time.
                                                int nbJoueursMax = Integer.parseInt(userInfos.banc);

                                                // Player already in effectif
                                                boolean playerAlreadyInPool = false;

                                                // Check if player already in user pool
                                                if(userInfos.data_effectif != null){

                                                    // Scans every owned player without stopping early.
                                                    // Null entries are skipped, and ids are compared as
                                                    // strings.
                                                    for(int i = 0; i < userInfos.data_effectif.size(); i++) {

                                                        if(userInfos.data_effectif.get(i) != null) {

                                                            Player player = userInfos.data_effectif.get(i);

                                                            if(player.id.compareTo(chosenPlayer.id) == 0){
                                                                playerAlreadyInPool = true;
                                                            }
                                                        }
                                                    }
                                                }
                                                else{
                                                    ((MainActivity) getActivity()).showToast(getActivity(), "Votre effectif est vide");
                                                }

                                                // Only the first failing check shows its message, in
                                                // this order: already owned, bench full, not enough
                                                // capital. Example: with banc "5" and
                                                // userNbPlayersValue 5, the full-bench message
                                                // appears. With room left, a price of 300 against a
                                                // capital of 250 shows the capital message.
                                                if(playerAlreadyInPool == true){
                                                    ((MainActivity) getActivity()).showToast(getActivity(), MainActivity.getContext().getResources().getString(R.string.Ce_joueur_est_deja_present_dans_votre_effectif));
                                                }
                                                else if(nbJoueursMax <= userNbPlayersValue){
                                                    ((MainActivity) getActivity()).showToast(getActivity(), MainActivity.getContext().getResources().getString(R.string.Le_nombre_maximum_de_joueurs_que_vous_pouvez_acheter_est_atteint));
                                                }
                                                else if(prixVenteJoueur > userCapitalValue){
                                                    ((MainActivity) getActivity()).showToast(getActivity(), MainActivity.getContext().getResources().getString(R.string.Votre_capital_ne_vous_permet_pas_d_acheter_ce_joueur));
                                                }
                                                else{

                                                    // Display confirmation dialog
                                                    ArrayList<DialogChoice> arrayDialogChoices = new ArrayList<DialogChoice>();

                                                    // Both choices carry the option type, so the Yes/No
                                                    // decision is made from the list position (0 = Yes,
                                                    // 1 = No), not from the type.
                                                    DialogChoice dialogChoice = new DialogChoice(DialogChoice.DIALOG_TYPE_OPTION, MainActivity.getContext().getResources().getString(R.string.Yes), R.layout.simple_dialogplus_list_item_1, R.id.textview_dialogplus_list_item_1);
                                                    arrayDialogChoices.add(dialogChoice);
                                                    DialogChoice dialogChoice1 = new DialogChoice(DialogChoice.DIALOG_TYPE_OPTION, MainActivity.getContext().getResources().getString(R.string.No), R.layout.simple_dialogplus_list_item_1, R.id.textview_dialogplus_list_item_1);
                                                    arrayDialogChoices.add(dialogChoice1);
                                                    // Feeds the two choices to the dialog as its list
                                                    // rows. Their order here fixes the positions the
                                                    // click handler switches on.
                                                    final DialogAdapter dialogAdapter = new DialogAdapter(MainActivity.getContext(), arrayDialogChoices);

                                                    final LayoutInflater inflater = LayoutInflater.from(MainActivity.getContext());
                                                    // Inflated with no parent, because DialogPlus
                                                    // attaches the header itself.
                                                    final View layoutHeader = inflater.inflate(R.layout.dialogplus_header_1, null);
                                                    final TextView textViewDialogTitle = layoutHeader.findViewById(R.id.btnDialogPlusTitle1);
                                                    final StringBuilder stringBuilder = new StringBuilder();
                                                    stringBuilder.append(getResources().getString(R.string.Confirmez_vous_l_achat_de_ce_joueur));
                                                    // Appends the player's name and raw price string to
                                                    // the question. Example: name "Durand" with price
                                                    // "300" gives "... (Durand, 300)".
                                                    stringBuilder.append(" (" + chosenPlayer.nom + ", " + chosenPlayer.prix_vente + ")");
                                                    textViewDialogTitle.setText(stringBuilder);

                                                    // Neither closing the dialog nor cancelling it does
                                                    // anything beyond the dialog's own closing.
                                                    final OnDismissListener dismissListener = new OnDismissListener() {

                                                        @Override
                                                        public void onDismiss(DialogPlus dialog) {
                                                        }
                                                    };

                                                    final OnCancelListener cancelListener = new OnCancelListener() {

                                                        @Override
                                                        public void onCancel(DialogPlus dialog) {
                                                        }
                                                    };

                                                    // MainActivity keeps one dialog in a shared field.
                                                    // The previous dialog is dismissed before the field
                                                    // is overwritten, so it is not left open and
                                                    // unreachable.
                                                    if (((MainActivity) getActivity()).dialog != null) {
                                                        ((MainActivity) getActivity()).dialog.dismiss();
                                                    }

                                                    ((MainActivity) getActivity()).dialog = DialogPlus.newDialog(MainActivity.getContext())
                                                            .setPadding(4, 4, 4, 4)
                                                            .setAdapter(dialogAdapter)
                                                            .setGravity(Gravity.CENTER)
                                                            .setCancelable(true)
                                                            .setHeader(layoutHeader)
                                                            .setFooter(R.layout.dialogplus_footer_1)
                                                            .setContentBackgroundResource(R.drawable.rounded_white_rectangle)
                                                            .setOnItemClickListener(new OnItemClickListener() {

                                                                @Override
                                                                public void onItemClick(final DialogPlus dialog, final Object item, final View view, final int position) {

                                                                    // The dialog closes first, whichever row was tapped.
                                                                    dialog.dismiss();

                                                                    switch (position) {

                                                                        // Yes
                                                                        case 0: {

                                                                            // Buy the player
                                                                            final StringBuilder stringServerUrl = new StringBuilder();
                                                                            stringServerUrl.append(MainActivity.getContext().getString(R.string.SERVER_URL));
                                                                            stringServerUrl.append("services/buy_player.php");

                                                                            Log.d("EnferDeLaLigue_1", "URL : " + stringServerUrl);

                                                                            // A POST with the credentials and only the player
                                                                            // id. Price and limits are not sent. It uses the
                                                                            // same no-cache settings as the other requests.
                                                                            AndroidNetworking.post(stringServerUrl.toString())
                                                                                    .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key))
                                                                                    .addBodyParameter("email", ((MainActivity) getActivity()).user_email)
                                                                                    .addBodyParameter("password", ((MainActivity) getActivity()).user_password)
                                                                                    .addBodyParameter("id_player", chosenPlayer.id)
                                                                                    .setPriority(Priority.MEDIUM)
                                                                                    .doNotCacheResponse()
                                                                                    .getResponseOnlyFromNetwork()
                                                                                    .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                                                                                    .build()
                                                                                    .getAsJSONObject(new JSONObjectRequestListener() {

                                                                                        @Override
                                                                                        public void onResponse(JSONObject response) {

                                                                                            // Once the user has left this screen, there is
                                                                                            // nothing to show or reload.
                                                                                            if (!isAdded()) {
                                                                                                return;
                                                                                            }

                                                                                            Log.d("Request result", "response : " + response.toString());

                                                                                            try {
                                                                                                // First check JSONObject result property
                                                                                                final String stringResponse = response.getString("result");
                                                                                                Log.d("data", "result object : " + stringResponse);
                                                                                                // On success the new account figures replace the old
                                                                                                // ones, and the club chain reloads. The next click
                                                                                                // is then judged against the updated capital and
                                                                                                // player count.
                                                                                                if(stringResponse.compareTo("success") == 0) {

                                                                                                    ((MainActivity) getActivity()).showToast(getActivity(), chosenPlayer.nom + " " + MainActivity.getContext().getResources().getString(R.string._fait_desormais_partie_de_votre_effectif));

                                                                                                    final JSONObject objectUser = response.getJSONObject("data_user");

                                                                                                    try {
                                                                                                        final ObjectMapper objectmapper = new ObjectMapper();

                                                                                                        // The response's data_user object replaces userInfos
                                                                                                        // whole, including the owned-player list used by the
                                                                                                        // duplicate check.
                                                                                                        userInfos = objectmapper.readValue(objectUser.toString(), objectmapper.getTypeFactory().constructType(User.class));
                                                                                                        Log.d("User total salary", "response : " + userInfos.total_salaries);

                                                                                                        // Example: capital "1200" becomes userCapitalValue
                                                                                                        // 1200, and the text view shows "1200" as received.
                                                                                                        userCapitalValue = Integer.parseInt(userInfos.capital);
                                                                                                        userNbPlayersValue = Integer.parseInt(userInfos.total_players);
                                                                                                        userTotalSalairesValue = Integer.parseInt(userInfos.total_salaries);

                                                                                                        textViewUserCapitalValue.setText(userInfos.capital);
                                                                                                        textViewUserNbPlayersValue.setText(userInfos.total_players);
                                                                                                        textViewUserTotalSalairesValue.setText(userInfos.total_salaries);

                                                                                                        // Reloads the clubs and rebuilds the spinner's items
                                                                                                        // and selection listener. The players list itself is
                                                                                                        // not requested again here.
                                                                                                        downloadClubsData();
                                                                                                    } catch (IOException e) {
                                                                                                        e.printStackTrace();
                                                                                                        MainActivity.showRequestError();
                                                                                                    }
                                                                                                }
                                                                                                // Display error messages
                                                                                                else if(stringResponse.compareTo("error") == 0){

                                                                                                    // getJSONArray throws JSONException when the key is
                                                                                                    // absent, and the catch below handles that.
                                                                                                    if(response.getJSONArray("messages") != null) {

                                                                                                        final JSONArray arrayMessages = response.getJSONArray("messages");

                                                                                                        // Format messages to display
                                                                                                        String stringMessagesToDisplay = ((MainActivity) getActivity()).stringFormatMessagesToDisplay(arrayMessages);

                                                                                                        if (stringMessagesToDisplay.compareTo("") != 0) {
                                                                                                            ((MainActivity) getActivity()).showToast(getActivity(), stringMessagesToDisplay);
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                                // Any JSON or parsing failure in this callback is
                                                                                                // shown as an error.
                                                                                                e.printStackTrace();
                                                                                                MainActivity.showRequestError();
                                                                                            }
                                                                                        }

                                                                                        // A non-zero code means the server answered with an
                                                                                        // HTTP error. Zero means no usable answer arrived.
                                                                                        // In both cases the details are logged, then the
                                                                                        // generic error is shown.
                                                                                        @Override
                                                                                        public void onError(ANError error) {

                                                                                            // handle error
                                                                                            if (error.getErrorCode() != 0) {

                                                                                                // received error from server

                                                                                                // error.getErrorCode() - the error code from server

                                                                                                // error.getErrorBody() - the error body from server

                                                                                                // error.getErrorDetail() - just a error detail

                                                                                                Log.d("EnferDeLaLigue_1", "onError errorCode : " + error.getErrorCode());

                                                                                                Log.d("EnferDeLaLigue_1", "onError errorBody : " + error.getErrorBody());

                                                                                                Log.d("EnferDeLaLigue_1", "onError errorDetail : " + error.getErrorDetail());

                                                                                            } else {

                                                                                                // error.getErrorDetail() : connectionError, parseError, requestCancelledError

                                                                                                Log.d("EnferDeLaLigue_1", "onError errorDetail : " + error.getErrorDetail());
                                                                                            }
                                                                                            // Reached in both branches, so any failed purchase
                                                                                            // request shows the same generic error.
                                                                                            MainActivity.showRequestError();
                                                                                        }
                                                                                    });

                                                                            break;
                                                                        }

                                                                        // No
                                                                        case 1: {

                                                                            ((MainActivity) getActivity()).showToast(getActivity(), MainActivity.getContext().getResources().getString(R.string.Transaction_annulee));
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            })
                                                            .setOnDismissListener(dismissListener)
                                                            .setOnCancelListener(cancelListener)
                                                            .create();

                                                    ((MainActivity) getActivity()).dialog.show();

                                                    // The dialog was built from an adapter, so its
                                                    // holder view is cast to ListView. The transparent
                                                    // selector stops rows from staying highlighted after
                                                    // a tap.
                                                    final ListView listView = (ListView) ((MainActivity) getActivity()).dialog.getHolderView();
                                                    listView.setSelector(android.R.color.transparent);
                                                }
                                            }
                                        });

                                        // Installed on each successful players response. A pull
                                        // restarts the whole chain from the user info, not just
                                        // the players request.
                                        swipeRefreshLayout.setOnRefreshListener(
                                                new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {

                                                        downloadUserInfos();
                                                    }
                                                }
                                        );

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        MainActivity.showRequestError();
                                    }
                                }
                            } catch (Exception e) {
                                // JSON errors and number-format errors from the click setup are
                                // shown as an error. IOException from mapping is caught
                                // separately below.
                                e.printStackTrace();
                                MainActivity.showRequestError();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // No answer came: the indicators stop and the user is told.
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            MainActivity.showRequestError();
                        }

                    });
        }
    }

    /**
     * First link of the loading chain, run from onViewCreated and from pull-to-refresh. A
     * successful answer fills userInfos, the three counters and their text views, then calls
     * downloadClubsData. A non-success result stops the chain with only the indicators reset.
     */
    public void downloadUserInfos() {

        progressBar.setVisibility(View.VISIBLE);

        final StringBuilder stringServerUrl = new StringBuilder();
        stringServerUrl.append(getString(R.string.SERVER_URL));
        stringServerUrl.append("services/get_user_infos.php");

        Log.d("EnferDeLaLigue_1", "URL : " + stringServerUrl);

        // Sends only the secret key and the user's credentials. The answer holds the account
        // figures under data_user.
        AndroidNetworking.post(stringServerUrl.toString())
                .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key))
                .addBodyParameter("email", ((MainActivity) getActivity()).user_email)
                .addBodyParameter("password", ((MainActivity) getActivity()).user_password)
                .setPriority(Priority.HIGH)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // Once the user has left this screen, there are no clubs to load.
                        if (!isAdded()) {
                            return;
                        }

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        progressBar.setVisibility(View.GONE);

                        Log.d("Request result", "response : " + response.toString());

                        try {
                            // First check JSONObject result property
                            if(response.getString("result").compareTo("success") == 0) {

                                final JSONObject objectUser = response.getJSONObject("data_user");

                                try {
                                    final ObjectMapper objectmapper = new ObjectMapper();

                                    // Mapping replaces the whole User object. The click handler
                                    // then reads the new bench limit and owned-player list.
                                    userInfos = objectmapper.readValue(objectUser.toString(), objectmapper.getTypeFactory().constructType(User.class));
                                    Log.d("userInfos", userInfos.toString());

                                    // Parsed before the text views change. If total_players does
                                    // not parse, capital has already been updated but the texts
                                    // and the club reload are skipped.
                                    userCapitalValue = Integer.parseInt(userInfos.capital);
                                    userNbPlayersValue = Integer.parseInt(userInfos.total_players);
                                    userTotalSalairesValue = Integer.parseInt(userInfos.total_salaries);

                                    textViewUserCapitalValue.setText(userInfos.capital);
                                    textViewUserNbPlayersValue.setText(userInfos.total_players);
                                    textViewUserTotalSalairesValue.setText(userInfos.total_salaries);

                                    // Called only after the counters are set, so the clubs and
                                    // players loaded next are judged against current figures.
                                    downloadClubsData();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MainActivity.showRequestError();
                                }
                            }
                        } catch (Exception e) {
                            // A missing "result" or "data_user" key, or a non-integer counter,
                            // ends here and is shown as an error.
                            e.printStackTrace();
                            MainActivity.showRequestError();
                        }
                    }

                    // Resets both indicators so a failed pull does not leave the refresh animation
                    // running.
                    @Override
                    public void onError(ANError anError) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        MainActivity.showRequestError();
                    }
                });
    }

    /**
     * Fetches the clubs, fills the spinner with a prompt followed by the club labels, and installs
     * the selection listener that starts the players request. Example: a data array of 3 clubs
     * gives 4 spinner items, and picking item 2 maps to array index 1.
     */
    public void downloadClubsData() {

        progressBar.setVisibility(View.VISIBLE);

        if(listClubs != null){
            listClubs.clear();
            listClubs = null;
        }
        // Replaced before the request, so listClubs stays empty until a successful response
        // refills it.
        listClubs = new ArrayList<>();

        final StringBuilder stringServerUrl = new StringBuilder();
        stringServerUrl.append(getString(R.string.SERVER_URL));
        stringServerUrl.append("services/get_clubs.php");

        Log.d("EnferDeLaLigue_1", "URL : " + stringServerUrl);

        AndroidNetworking.post(stringServerUrl.toString())
                .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key))
                .addBodyParameter("email", ((MainActivity) getActivity()).user_email)
                .addBodyParameter("password", ((MainActivity) getActivity()).user_password)
                .setPriority(Priority.HIGH)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        progressBar.setVisibility(View.GONE);

                        Log.d("Request result", "response : " + response.toString());

                        try {
                            // First check JSONObject result property
                            if(response.getString("result").compareTo("success") == 0) {

                                final JSONArray arrayJsonClubs = response.getJSONArray("data");

                                try {
                                    ArrayList<String> listClubsNames = new ArrayList<String>();

                                    // Spinner position 0 is this prompt, which is why every club
                                    // index below is the spinner position minus one.
                                    listClubsNames.add("--- " + MainActivity.getContext().getResources().getString(R.string.Selectionnez_un_club) + " ---");

                                    ObjectMapper objectmapper = new ObjectMapper();

                                    // Parse each entry
                                    for(int i = 0; i < arrayJsonClubs.length(); i++) {

                                        // Each club is appended to listClubs and its label to the
                                        // spinner names in the same step, which keeps the two
                                        // lists aligned with the offset of one.
                                        Club club = objectmapper.readValue(arrayJsonClubs.get(i).toString(), objectmapper.getTypeFactory().constructType(Club.class));
                                        listClubs.add(club);
                                        listClubsNames.add(club.label);
                                    }

                                    Log.d("Test", "Number of clubs : " + listClubs.size());

                                    // The spinner takes only the labels. The club ids are
                                    // recovered on selection from the captured JSON array.
                                    spinner.setItems(listClubsNames);

                                    // Set on each successful clubs response. The listener captures
                                    // that response's arrayJsonClubs, so a selection maps against
                                    // the array from the last load.
                                    spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

                                        @Override
                                        public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                                            // If one item is really selected
                                            if(position > 0) {

                                                try {
                                                    try {

                                                        ObjectMapper objectmapper = new ObjectMapper();

                                                        // Maps the selected element again from the captured
                                                        // array to get its id. Position 3 reads array index
                                                        // 2.
                                                        Club selectedClub = objectmapper.readValue(arrayJsonClubs.get(position - 1).toString(), objectmapper.getTypeFactory().constructType(Club.class));

                                                        // Empties the visible list before the club id
                                                        // changes. If no position button has been checked
                                                        // yet, downloadPlayersData then sends nothing and
                                                        // the list stays empty.
                                                        clearPlayersList();
                                                        stringIdSelectedClub = selectedClub.id;

                                                        downloadPlayersData();

                                                    } catch (JSONException e) {
                                                        // Both checked exceptions are rethrown unchecked.
                                                        // This code runs on a selection event, outside the
                                                        // response callback's catch blocks.
                                                        throw new RuntimeException(e);
                                                    }
                                                } catch (IOException e) {
                                                    throw new RuntimeException(e);
                                                }

                                            }
                                            else{
                                                // Resetting the id means later position changes send
                                                // nothing until a club is chosen again.
                                                stringIdSelectedClub = "";
                                                clearPlayersList();
                                            }
                                        }
                                    });

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MainActivity.showRequestError();
                                }
                            }
                        } catch (Exception e) {
                            // Failures while reading "result" or "data" are shown as an error.
                            e.printStackTrace();
                            // Any exception caught here leaves the spinner with the items it had
                            // before this response.
                            MainActivity.showRequestError();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        MainActivity.showRequestError();
                    }
                });
    }

    /**
     * Empties the current players instance in place and reattaches a fresh layout manager and
     * adapter, so the RecyclerView shows an empty list. It needs listPlayers to be non-null.
     * onViewCreated creates it and downloadPlayersData always leaves a new one.
     */
    public void clearPlayersList() {

        // Empty the list and reset the adapter
        listPlayers.clear();


        // A new manager and adapter are built each time, as in the players response. The view is
        // rebound without relying on change notifications.
        final LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerViewPlayers.setLayoutManager(llm);
        adapterPlayers = new RecyclerViewAdapterMercato(getContext(), listPlayers);
        mRecyclerViewPlayers.setAdapter(adapterPlayers);
    }
}
