/*
 * Shows the user's team composition one position at a time. A segmented control picks a rank from
 * 1 to 4, and for that rank two lists load over the network: the squad players available for that
 * position, and the slots of the user's current composition. Tapping a squad row reveals a button
 * that asks the server to put that player in the composition. Tapping a filled slot reveals a
 * button that sends that player back out. rankPosition, the two lists, their adapters and the
 * selection flags are shared between the UI callbacks and the network callbacks, and every
 * successful change clears and reloads both lists.
 */
package fr.gardalia.enferdelaligue_1;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaredrummler.materialspinner.MaterialSpinner;

import fr.gardalia.enferdelaligue_1.Entity.Compo;
import fr.gardalia.enferdelaligue_1.Entity.Player;
import fr.gardalia.enferdelaligue_1.Entity.User;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the segmented group, so onCheckedChanged is the single entry point
 * for switching position. The user id and credentials are read from the hosting MainActivity
 * through casts, so the fragment must be attached to a MainActivity or those casts throw
 * ClassCastException.
 */
public class FragmentComposition extends Fragment implements RadioGroup.OnCheckedChangeListener {

    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    MaterialSpinner spinner;
    SegmentedGroup segmentedGroup;
    AutofitTextView titleFieldSelectedPlayers;
    Button buttonEnvoyerSurLeTerrain;
    Button buttonEnvoyerSurLeBanc;

    User userInfos;
    /**
     * Filled from the first element of get_compo's data array on each successful field load.
     */
    Compo compo;

    String stringObjectID;
    String stringObjectType;
    String stringIdSelectedClub = "";

    /**
     * Both lists are replaced by new instances on each download. Comparing against the current
     * instance is how a network response tells whether it still answers the latest request.
     */
    ArrayList<Player> listPlayers;
    ArrayList<Player> listSelectedPlayers;

    /**
     * Selection in the field list. The flag gates the bench button, and idPlayerSelectedInField
     * holds the id that sendPlayerToBench posts.
     */
    Boolean isPlayerSelectedInField = false;
    String idPlayerSelectedInField = "";
    String positionPlayerSelectedInField = "";

    // 1 for strikers, 2 for middle fielders, 3 for defenders, 4 for goalkeeper
    int rankPosition = 0;
    /**
     * Selection in the squad list. rankSelectedPlayer is an index into listPlayers as it stood
     * when the row was tapped. It is only meaningful while isSelectedPlayer is true, because every
     * reload clears the flag before it replaces the list.
     */
    Boolean isSelectedPlayer = false;
    int rankSelectedPlayer = 0;

    // Declare a RecyclerView and its adapter
    RecyclerView mRecyclerViewPlayers = null;
    /**
     * Both adapters are replaced on every clear and every successful load. In between, a reload
     * only tells them that their list has been emptied.
     */
    RecyclerViewAdapterCompoPlayers adapterPlayers = null;
    RecyclerView mRecyclerViewSelectedPlayers = null;
    RecyclerViewAdapterCompoSelectedPlayers adapterSelectedPlayers = null;

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FragmentComposition() {
    }

    /**
     * Runs after onCreateView has returned the inflated layout, so getView() is that layout here.
     * The lists are built before the RecyclerViews and buttons. The method ends by clicking the
     * first segment, which checks it, fires onCheckedChanged and starts the first load. That click
     * has to come last, because the load path uses every list, view and button set up above.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The segmented buttons group
        segmentedGroup = getView().findViewById(R.id.segmentedPosition);
        // Registered before the first segment is clicked at the end of this method, so that click
        // reaches onCheckedChanged.
        segmentedGroup.setOnCheckedChangeListener(this);

        // Prepare the list of players
        listPlayers = new ArrayList<Player>();
        // Both lists must exist before the first click: clearPlayersList and
        // clearSelectedPlayersList call clear() on them without a null check.
        listSelectedPlayers = new ArrayList<Player>();

        // The RecyclerView list of players
        mRecyclerViewPlayers = getView().findViewById(R.id.recyclerview_players);
        mRecyclerViewPlayers.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), "#555555"));
        // setHasFixedSize tells RecyclerView that adapter changes don't alter its own size, so it
        // can skip a full layout pass on updates.
        mRecyclerViewPlayers.setHasFixedSize(true);

        // The RecyclerView list of selected players
        mRecyclerViewSelectedPlayers = getView().findViewById(R.id.recyclerview_compo_selected_players);
        mRecyclerViewSelectedPlayers.setHasFixedSize(true);

        // Title for the field
        titleFieldSelectedPlayers = getView().findViewById(R.id.titleFieldSelectedPlayers);
        // Stays empty until a segment is checked; onCheckedChanged writes the position name here.
        titleFieldSelectedPlayers.setText("");

        // The SwipeRefreshLayout
        swipeRefreshLayout = getView().findViewById(R.id.swipe_refresh_layout);

        // The ProgressBar
        progressBar = getView().findViewById(R.id.progress_bar);
        // SRC_ATOP tints the indeterminate spinner drawable, keeping its shape and replacing its
        // colour.
        progressBar.getIndeterminateDrawable().setColorFilter(0x88FD9E00, PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.GONE);

        // The "Envoyer sur le terrain" button
        buttonEnvoyerSurLeTerrain = getView().findViewById(R.id.buttonEnvoyerSurLeTerrain);
        buttonEnvoyerSurLeTerrain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is only set by a players-list click, which also sets
                // rankSelectedPlayer, and is cleared when that list reloads, so a stray tap on the
                // hidden button sends nothing.
                if (isSelectedPlayer) {
                    sendPlayerToField();
                }
            }
        });

        // Hidden with alpha 0 rather than View.GONE, so the button keeps its place in the layout.
        // setEnabled(false) stops the invisible button from delivering clicks.
        buttonEnvoyerSurLeTerrain.setEnabled(false);
        buttonEnvoyerSurLeTerrain.setAlpha(0); // Hide the button

        // The "Envoyer sur le banc" button
        buttonEnvoyerSurLeBanc = getView().findViewById(R.id.buttonEnvoyerSurLeBanc);
        buttonEnvoyerSurLeBanc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is only set after idPlayerSelectedInField has been filled from a filled
                // slot, and is cleared when the field list reloads.
                if (isPlayerSelectedInField) {
                    sendPlayerToBench();
                }
            }
        });

        // The bench button starts in the same hidden, disabled state. The two buttons are never
        // visible together, because each list's row click hides the other list's button and both
        // downloads hide their own.
        buttonEnvoyerSurLeBanc.setEnabled(false);
        buttonEnvoyerSurLeBanc.setAlpha(0); // Hide the button

        // Select the first button
        segmentedGroup.getChildAt(0).performClick();
    }

    /**
     * Runs before onViewCreated. It writes the screen title into MainActivity's textViewTitle,
     * which needs the host activity to be a MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Set the title
        ((MainActivity)getActivity()).textViewTitle.setText(getActivity().getResources().getString(R.string.Composition_equipe));

        // Keeps this fragment instance and its fields across configuration changes. The view is
        // still rebuilt, and onViewCreated then replaces the lists and every view reference.
        setRetainInstance(true);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_composition, container, false);
    }

    /**
     * Each of the four segment ids sets rankPosition and the field title, then runs the same four
     * steps; any other id changes nothing. Example: checking button22 sets rankPosition to 2,
     * titles the field with the middle-fielder string, requests the squad with poste "mil", and
     * requests the composition, whose mil1 to mil5 slots become the field rows.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Depending on the tab position clicked, get the adequate list of players

        switch (checkedId) {
            case R.id.button21:

                // Les attaquants
                rankPosition = 1;
                titleFieldSelectedPlayers.setText(getActivity().getResources().getString(R.string.Attaquants));

                // The clears come first. They empty the current rows at once and install fresh
                // adapters, so the downloads that follow always find a non-null adapter to notify
                // before swapping in their new lists.
                clearPlayersList();
                clearSelectedPlayersList();
                downloadPlayersData();
                downloadSelectedPlayersData();

                break;
            case R.id.button22:

                // Les milieux de terrain
                rankPosition = 2;
                titleFieldSelectedPlayers.setText(getActivity().getResources().getString(R.string.Milieux_de_terrain));

                clearPlayersList();
                clearSelectedPlayersList();
                downloadPlayersData();
                downloadSelectedPlayersData();

                break;
            case R.id.button23:

                // Les défenseurs
                rankPosition = 3;
                titleFieldSelectedPlayers.setText(getActivity().getResources().getString(R.string.Defenseurs));

                clearPlayersList();
                clearSelectedPlayersList();
                downloadPlayersData();
                downloadSelectedPlayersData();

                break;
            case R.id.button24:

                // Le gardien de but
                rankPosition = 4;
                titleFieldSelectedPlayers.setText(getActivity().getResources().getString(R.string.Gardien_de_but));

                clearPlayersList();
                clearSelectedPlayersList();
                downloadPlayersData();
                downloadSelectedPlayersData();

                break;
        }
    }

    /**
     * Loads the squad players for rankPosition and rebuilds the squad list. It does nothing while
     * rankPosition is 0, that is, before any segment has been checked. Called from
     * onCheckedChanged, from pull to refresh, and after a successful move to the field or the
     * bench.
     */
    public void downloadPlayersData() {

        if (rankPosition != 0) {

            // The bar is shared with downloadSelectedPlayersData, so whichever of the two
            // responses arrives first hides it.
            progressBar.setVisibility(View.VISIBLE);

            // The list is replaced by a new instance. The adapter still holds the old list, which
            // is emptied and the adapter told so, until the response builds a new adapter around
            // this one.
            if (listPlayers != null) {
                // This needs adapterPlayers to be non-null whenever listPlayers is. On the tab
                // path clearPlayersList has just set it, and refresh or a send only becomes
                // possible after a successful load has set it.
                listPlayers.clear();
                adapterPlayers.notifyDataSetChanged();
                listPlayers = null;
            }

            // Create an empty List<Player>
            listPlayers = new ArrayList<Player>();
            // Only the answer to the latest request fills the list; an older one finds a newer
            // list in place and is dropped.
            final ArrayList<Player> listPlayersRequested = listPlayers;

            // A selection in the old list no longer points at the same player.
            isSelectedPlayer = false;
            // The field button is hidden together with the flag, so it cannot act on a selection
            // from the old rows.
            buttonEnvoyerSurLeTerrain.setEnabled(false);
            buttonEnvoyerSurLeTerrain.setAlpha(0); // Hide the button

            // Retrieve the players list for the selected position
            // Parameters :
            // - id_user : The user ID
            // - poste : The position (for example "att")

            StringBuilder stringServerUrl = new StringBuilder();
            // SERVER_URL is used as a plain prefix, so it has to end with a slash for the service
            // path to join correctly.
            stringServerUrl.append(getString(R.string.SERVER_URL));
            stringServerUrl.append("services/get_effectifs.php");

            // Filter on the position
            StringBuilder stringBuilderPosition = new StringBuilder();
            // Maps rankPosition to the poste code: 1 gives "att", 2 gives "mil", 3 gives "def" and
            // 4 gives "gar". Any other value would leave poste empty.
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
                }
            }

            Log.d ("EnferDeLaLigue_1", "URL : " + stringServerUrl);

            // A form POST. The credentials and the user id are read from MainActivity when the
            // request is sent. doNotCacheResponse, getResponseOnlyFromNetwork and a max-stale of 0
            // seconds make every call go to the server rather than to a cache, so a reload after
            // set_compo returns current data.
            AndroidNetworking.post(stringServerUrl.toString())
                    .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key)) // The secret key
                    .addBodyParameter("email", ((MainActivity)getActivity()).user_email) // The email of the user
                    .addBodyParameter("password", ((MainActivity)getActivity()).user_password) // The password of the user
                    .addBodyParameter("id_user", ((MainActivity)getActivity()).user_id) // The user ID
                    .addBodyParameter("poste", stringBuilderPosition.toString()) // The position
                    .setPriority(Priority.HIGH)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                // Runs for every response, current or stale: the refresh spinner and the progress
                // bar stop even when the data is then dropped.
                @Override
                public void onResponse(JSONObject response) {

                    // Stop the "refreshing" UI
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    progressBar.setVisibility(View.GONE);

                    Log.d ("Request result", "response : " + response.toString());

                    // Take data and update views
                    try {

                        String stringResult = response.getString("result");
                        // Both conditions must hold: result is "success", and listPlayersRequested
                        // is still the same instance as listPlayers. Example: the user taps the
                        // first tab, then the second before the first answer arrives. The second
                        // call installs a new list, so the first answer fails the identity check
                        // and adds nothing. A result other than "success" is dropped without a
                        // message and leaves the squad list empty.
                        if (stringResult.compareTo("success") == 0 && listPlayersRequested == listPlayers) {

                            // A missing or non-array data field throws JSONException, which the
                            // outer catch turns into the generic request error.
                            JSONArray arrayJsonPlayers = response.getJSONArray("data");

                            try {
                                // Build the Player objects from the JSON objects
                                ObjectMapper objectmapper = new ObjectMapper();
                                // Each array element is turned back into a JSON string and mapped
                                // onto Player by Jackson. A mapping failure is an IOException: it
                                // stops the loop and skips the adapter and listeners below. The
                                // players already added stay in listPlayers but are not shown.
                                Player playerRetrieved;

                                for (int i = 0; i < arrayJsonPlayers.length(); i++) {
                                    playerRetrieved = objectmapper.readValue(arrayJsonPlayers.get(i).toString(),
                                            objectmapper.getTypeFactory().constructType(Player.class));

                                    // Populate the arrayList list of players
                                    listPlayers.add(playerRetrieved);
                                }
                                Log.d("Test", "Number of users : " + listPlayers.size());

                                // The new layout manager and adapter around the filled list
                                // replace the ones installed by clearPlayersList. From here,
                                // adapterPlayers wraps listPlayers itself, which the next
                                // downloadPlayersData relies on when it clears the list and
                                // notifies the adapter.
                                LinearLayoutManager llm = new LinearLayoutManager(getContext());
                                llm.setOrientation(LinearLayoutManager.VERTICAL);
                                mRecyclerViewPlayers.setLayoutManager(llm);

                                // Provide any suitable constructor for your adapter
                                adapterPlayers = new RecyclerViewAdapterCompoPlayers(getContext(), listPlayers);
                                mRecyclerViewPlayers.setAdapter(adapterPlayers);

                                // Setting the item click listener
                                ItemClickSupport.addTo(mRecyclerViewPlayers).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                                    // position is the adapter index of the tapped row in
                                    // listPlayers, and it is stored for sendPlayerToField.
                                    // Selecting here drops any field selection, so only one list
                                    // has a highlighted row and only the field button shows.
                                    @Override
                                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                        Log.d("EnferDeLaLigue_1", "Click on item position : " + position);

                                        // Setting the three fields together keeps the two
                                        // selections exclusive: the bench button's guard fails
                                        // until a filled slot is tapped again.
                                        isSelectedPlayer = true;
                                        rankSelectedPlayer = position;
                                        isPlayerSelectedInField = false;

                                        // Deselect all rows for the selected players
                                        deselectAllRowsForSelectedPlayers();

                                        // Manage the state of the two buttons
                                        buttonEnvoyerSurLeBanc.setEnabled(false);
                                        buttonEnvoyerSurLeBanc.setAlpha(0); // Hide the button
                                        buttonEnvoyerSurLeTerrain.setEnabled(true);
                                        buttonEnvoyerSurLeTerrain.setAlpha(1); // Show the button

                                        // Reset the background of every visible row
                                        int countChilds = mRecyclerViewPlayers.getChildCount();

                                        // Only rows currently attached on screen are visited. The
                                        // highlight is set on the row view itself and is not
                                        // stored in listPlayers or in the adapter.
                                        for (int i = 0; i < countChilds; i++) {
                                            RecyclerView.ViewHolder holder = mRecyclerViewPlayers.getChildViewHolder(mRecyclerViewPlayers.getChildAt(i));
                                            holder.itemView.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.bpTransparent));
                                        }

                                        // Then set the selected row background
                                        v.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.colorLightGrey4));

                                    }
                                });

                                // Pull to refresh reloads both lists
                                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    // Installed again on every successful load of either list,
                                    // replacing the previous listener; every version does the same
                                    // thing. Refresh skips the clears and relies on the adapters
                                    // that are already installed, then starts both downloads for
                                    // the current rankPosition.
                                    @Override
                                    public void onRefresh() {
                                        downloadPlayersData();
                                        downloadSelectedPlayersData();
                                    }
                                });

                            } catch (IOException e) {
                                e.printStackTrace();
                                // Reached only when Jackson mapping fails; the request indicators
                                // were already stopped above.
                                MainActivity.showRequestError();
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        // Catches JSONException from a missing result or data field, and any other
                        // runtime failure while building the list, then shows the same generic
                        // error.
                        e.printStackTrace();
                        MainActivity.showRequestError();
                    }
                }

                // Stops both indicators without checking isRefreshing and leaves the list empty.
                // If a load has succeeded before, the swipe listener still allows a retry.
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
     * Loads the user's composition and shows the slots of the current position as the field list:
     * four rows for rank 1, five for ranks 2 and 3, and one for rank 4. It uses the same
     * replace-then-check pattern as downloadPlayersData. The request sends no position;
     * rankPosition only decides which keys of data_players are read.
     */
    public void downloadSelectedPlayersData() {

        if (rankPosition != 0) {

            progressBar.setVisibility(View.VISIBLE);

            // Same as in downloadPlayersData, for the field list and its selection.
            if (listSelectedPlayers != null) {
                listSelectedPlayers.clear();
                adapterSelectedPlayers.notifyDataSetChanged();
                listSelectedPlayers = null;
            }

            // Create an empty List<Player>
            listSelectedPlayers = new ArrayList<Player>();
            // Captured for the identity check in onResponse, so that an answer to an older request
            // adds no rows.
            final ArrayList<Player> listSelectedPlayersRequested = listSelectedPlayers;

            // A field selection is tied to the rows of the old list, so it is dropped and the
            // bench button hidden until a slot of the new list is tapped.
            isPlayerSelectedInField = false;
            buttonEnvoyerSurLeBanc.setEnabled(false);
            buttonEnvoyerSurLeBanc.setAlpha(0); // Hide the button

            // Retrieve the compo of the user
            // Parameters :
            // - id_user : The user ID

            StringBuilder stringServerUrl = new StringBuilder();
            stringServerUrl.append(getString(R.string.SERVER_URL));
            stringServerUrl.append("services/get_compo.php");

            Log.d ("EnferDeLaLigue_1", "URL : " + stringServerUrl);

            // The same no-cache POST as the squad request, with the user id as the only filter.
            AndroidNetworking.post(stringServerUrl.toString())
                    .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key)) // The secret key
                    .addBodyParameter("email", ((MainActivity)getActivity()).user_email) // The email of the user
                    .addBodyParameter("password", ((MainActivity)getActivity()).user_password) // The password of the user
                    .addBodyParameter("id_user", ((MainActivity)getActivity()).user_id) // The user ID
                    .setPriority(Priority.HIGH)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // Stop the "refreshing" UI
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            progressBar.setVisibility(View.GONE);

                            Log.d ("Request result", "response : " + response.toString());

                            // Take data and update views
                            try {

                                String stringResult = response.getString("result");
                                // The same success and latest-request check as in
                                // downloadPlayersData, here against listSelectedPlayers.
                                if (stringResult.compareTo("success") == 0 && listSelectedPlayersRequested == listSelectedPlayers) {

                                    JSONArray arrayJsonCompos = response.getJSONArray("data");

                                    try {
                                        // Build the Compo object from the JSON object
                                        ObjectMapper objectmapper = new ObjectMapper();

                                        // An empty data array means no composition came back. The
                                        // generic error is shown and the field list stays empty,
                                        // because adapterSelectedPlayers still wraps the emptied
                                        // previous list.
                                        if (arrayJsonCompos.length() == 0)
                                        {
                                            MainActivity.showRequestError();
                                        }
                                        else
                                        {
                                            // Only the first element is mapped, into the compo
                                            // field; any further elements are not read.
                                            compo = objectmapper.readValue(arrayJsonCompos.get(0).toString(),
                                                    objectmapper.getTypeFactory().constructType(Compo.class));

                                            // Then we retrieve the selected players. Each slot of the
                                            // selected position ("att1" to "att4", "mil1" to "mil5",
                                            // "def1" to "def5", "gar") holds a serialized player, or an
                                            // empty object when the slot is free.

                                            JSONObject jsonObjectSelectedPlayers = response.getJSONObject("data_players");

                                            try {
                                                Player playerRetrieved;

                                                // Logs the key count of the whole data_players
                                                // object, although only the keys for the current
                                                // position are read below.
                                                Log.d("Test", "Number of selected players : " + jsonObjectSelectedPlayers.length());

                                                // Each slot key of the position is read in order and
                                                // produces exactly one row, so row index equals slot
                                                // number minus one. Example: if att1 holds a full
                                                // player and att2 is {}, the first two rows are that
                                                // player and then a row named "Att 2". A missing key
                                                // throws JSONException and a non-object value throws
                                                // ClassCastException; both reach the outer catch,
                                                // and no rows are shown.
                                                if (rankPosition > 0) {
                                                    switch (rankPosition) {
                                                        case 1:

                                                            // Parse the 4 attackers

                                                            JSONObject jsonObjectAtt1 = (JSONObject)jsonObjectSelectedPlayers.get("att1");
                                                            // The filled test: an object with more than one key
                                                            // is mapped to a Player, and one with zero or one
                                                            // key becomes a placeholder. Every slot below uses
                                                            // the same test.
                                                            if (jsonObjectAtt1.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("att1").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                // The placeholder only gets nom, the slot label
                                                                // shown in its row; no other field is set here.
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Att 1";
                                                            }

                                                            // Added whether the slot is filled or free, which
                                                            // keeps one row per slot.
                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectAtt2 = (JSONObject)jsonObjectSelectedPlayers.get("att2");
                                                            if (jsonObjectAtt2.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("att2").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Att 2";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectAtt3 = (JSONObject)jsonObjectSelectedPlayers.get("att3");
                                                            if (jsonObjectAtt3.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("att3").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Att 3";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectAtt4 = (JSONObject)jsonObjectSelectedPlayers.get("att4");
                                                            if (jsonObjectAtt4.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("att4").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Att 4";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);
                                                            break;
                                                        case 2:

                                                            // Parse the 5 middle fielders

                                                            JSONObject jsonObjectMil1 = (JSONObject)jsonObjectSelectedPlayers.get("mil1");
                                                            // The same filled test and numbered placeholder
                                                            // labels as for the attackers, applied to mil1 to
                                                            // mil5.
                                                            if (jsonObjectMil1.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("mil1").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Mil 1";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectMil2 = (JSONObject)jsonObjectSelectedPlayers.get("mil2");
                                                            if (jsonObjectMil2.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("mil2").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Mil 2";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectMil3 = (JSONObject)jsonObjectSelectedPlayers.get("mil3");
                                                            if (jsonObjectMil3.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("mil3").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Mil 3";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectMil4 = (JSONObject)jsonObjectSelectedPlayers.get("mil4");
                                                            if (jsonObjectMil4.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("mil4").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Mil 4";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectMil5 = (JSONObject)jsonObjectSelectedPlayers.get("mil5");
                                                            if (jsonObjectMil5.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("mil5").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Mil 5";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);
                                                            break;
                                                        case 3:

                                                            // Parse the 5 defenders

                                                            JSONObject jsonObjectDef1 = (JSONObject)jsonObjectSelectedPlayers.get("def1");
                                                            // The same filled test and numbered placeholder
                                                            // labels, applied to def1 to def5.
                                                            if (jsonObjectDef1.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("def1").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Def 1";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectDef2 = (JSONObject)jsonObjectSelectedPlayers.get("def2");
                                                            if (jsonObjectDef2.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("def2").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Def 2";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectDef3 = (JSONObject)jsonObjectSelectedPlayers.get("def3");
                                                            if (jsonObjectDef3.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("def3").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Def 3";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectDef4 = (JSONObject)jsonObjectSelectedPlayers.get("def4");
                                                            if (jsonObjectDef4.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("def4").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Def 4";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);

                                                            JSONObject jsonObjectDef5 = (JSONObject)jsonObjectSelectedPlayers.get("def5");
                                                            if (jsonObjectDef5.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("def5").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Def 5";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);
                                                            break;
                                                        case 4:

                                                            // Parse the goalkeeper

                                                            JSONObject jsonObjectGar = (JSONObject)jsonObjectSelectedPlayers.get("gar");
                                                            // A single slot. A free one is labelled "Gardien"
                                                            // instead of getting a number.
                                                            if (jsonObjectGar.length() > 1) {
                                                                playerRetrieved = objectmapper.readValue(jsonObjectSelectedPlayers.get("gar").toString(),
                                                                        objectmapper.getTypeFactory().constructType(Player.class));
                                                            }
                                                            else {
                                                                playerRetrieved = new Player();
                                                                playerRetrieved.nom = "Gardien";
                                                            }

                                                            listSelectedPlayers.add(playerRetrieved);
                                                            break;
                                                    }
                                                }
                                            } catch (IOException e) {
                                                // A Jackson failure on one slot stops the slot
                                                // parsing, but execution then continues below, so
                                                // the adapter is built from the slots read so far.
                                                // Example: if mil3 fails to map, the field list
                                                // shows only the mil1 and mil2 rows, along with the
                                                // error message.
                                                e.printStackTrace();
                                                MainActivity.showRequestError();
                                            }

                                            // Set the informations for the RecyclerView
                                            LinearLayoutManager llm = new LinearLayoutManager(getContext());
                                            llm.setOrientation(LinearLayoutManager.VERTICAL);
                                            mRecyclerViewSelectedPlayers.setLayoutManager(llm);

                                            // Provide any suitable constructor for your adapter
                                            adapterSelectedPlayers = new RecyclerViewAdapterCompoSelectedPlayers(getContext(), listSelectedPlayers);
                                            mRecyclerViewSelectedPlayers.setAdapter(adapterSelectedPlayers);

                                            // Setting the item click listener
                                            ItemClickSupport.addTo(mRecyclerViewSelectedPlayers).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                                                // A row whose player has a non-null club counts as a
                                                // filled slot and becomes the bench candidate. A tap
                                                // on any other row changes nothing, so an earlier
                                                // selection in either list stays active.
                                                @Override
                                                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                                    Log.d("EnferDeLaLigue_1", "Click on item position : " + position);

                                                    // Depending on the clicked item (free slot or filled slot)
                                                    Player player = listSelectedPlayers.get(position);
                                                    if (player.club != null) {

                                                        // Only the id is kept; sendPlayerToBench posts it
                                                        // without any position or slot.
                                                        idPlayerSelectedInField = player.id;

                                                        isPlayerSelectedInField = true;
                                                        isSelectedPlayer = false;

                                                        // Deselect all rows for the players
                                                        deselectAllRowsForPlayers();

                                                        // Manage the state of the two buttons
                                                        buttonEnvoyerSurLeTerrain.setEnabled(false);
                                                        buttonEnvoyerSurLeTerrain.setAlpha(0); // Hide the button
                                                        buttonEnvoyerSurLeBanc.setEnabled(true);
                                                        buttonEnvoyerSurLeBanc.setAlpha(1); // Show the button

                                                        // Reset the background of every visible row
                                                        int countChilds = recyclerView.getChildCount();

                                                        // As in the squad list, only rows attached on screen
                                                        // are reset before the tapped row is highlighted.
                                                        for (int i = 0; i < countChilds; i++) {
                                                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(mRecyclerViewSelectedPlayers.getChildAt(i));
                                                            holder.itemView.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.bpTransparent));
                                                        }

                                                        // Then set the selected row background
                                                        v.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.colorLightGrey4));

                                                    }
                                                }
                                            });

                                            // Pull to refresh reloads both lists
                                            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                // The same refresh behaviour as the listener
                                                // installed by the squad load; whichever load
                                                // succeeded last owns it.
                                                @Override
                                                public void onRefresh() {
                                                    downloadPlayersData();
                                                    downloadSelectedPlayersData();
                                                }
                                            });
                                        }
                                    } catch (IOException e) {
                                        // Reached when mapping the compo object fails; the field
                                        // list stays empty.
                                        e.printStackTrace();
                                        MainActivity.showRequestError();
                                    }

                                }
                            }
                            catch (Exception e)
                            {
                                // Catches JSON errors such as missing slot keys, and cast
                                // failures, then shows the generic error without building the
                                // field rows.
                                e.printStackTrace();
                                MainActivity.showRequestError();
                            }
                        }

                        // No answer came: both indicators stop and the user is told, as in the
                        // squad request.
                        @Override
                        public void onError(ANError anError) {
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            MainActivity.showRequestError();
                        }
                    });
        }
    }

    /**
     * Empties listPlayers in place and installs a new layout manager and adapter around it, so the
     * squad rows disappear at once. It leaves the selection flags and buttons alone;
     * downloadPlayersData resets those. It needs listPlayers to be non-null, which onViewCreated
     * and every download ensure.
     */
    public void clearPlayersList() {

        listPlayers.clear();

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewPlayers.setLayoutManager(llm);

        // Provide any suitable constructor for your adapter
        adapterPlayers = new RecyclerViewAdapterCompoPlayers(getContext(), listPlayers);

        mRecyclerViewPlayers.setAdapter(adapterPlayers);
    }

    /**
     * The field-list counterpart of clearPlayersList, with the same non-null requirement on
     * listSelectedPlayers.
     */
    public void clearSelectedPlayersList() {

        listSelectedPlayers.clear();

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerViewSelectedPlayers.setLayoutManager(llm);

        // Provide any suitable constructor for your adapter
        adapterSelectedPlayers = new RecyclerViewAdapterCompoSelectedPlayers(getContext(), listSelectedPlayers);

        mRecyclerViewSelectedPlayers.setAdapter(adapterSelectedPlayers);
    }

    /**
     * Clears the highlight on every squad row attached on screen. Called when a filled slot is
     * selected, so that only one list shows a highlighted row.
     */
    public void deselectAllRowsForPlayers() {

        // Reset the background of every visible row
        int countChilds = mRecyclerViewPlayers.getChildCount();

        for (int i = 0; i < countChilds; i++) {
            RecyclerView.ViewHolder holder = mRecyclerViewPlayers.getChildViewHolder(mRecyclerViewPlayers.getChildAt(i));
            holder.itemView.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.bpTransparent));
        }
    }

    /**
     * Clears the highlight on every attached field row. Called when a squad row is selected.
     */
    public void deselectAllRowsForSelectedPlayers() {

        // Reset the background of every visible row
        int countChilds = mRecyclerViewSelectedPlayers.getChildCount();

        for (int i = 0; i < countChilds; i++) {
            RecyclerView.ViewHolder holder = mRecyclerViewSelectedPlayers.getChildViewHolder(mRecyclerViewSelectedPlayers.getChildAt(i));
            holder.itemView.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.bpTransparent));
        }
    }

    /**
     * Asks set_compo to put the selected squad player into the composition for the current
     * position. Only the player id, the action and type_poste are sent; no slot number is sent.
     * Called only from the field button while isSelectedPlayer is true, so rankSelectedPlayer
     * indexes the list the user tapped.
     */
    public void sendPlayerToField() {

        if (rankPosition != 0) {

            progressBar.setVisibility(View.VISIBLE);

            // Get the chosen player
            Player chosenPlayer = listPlayers.get(rankSelectedPlayer);

            // Filter on the position
            StringBuilder stringBuilderPosition = new StringBuilder();
            // The same rank-to-code mapping as in downloadPlayersData, sent here as type_poste.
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
                }
            }

            // Call the web service
            StringBuilder stringServerUrl = new StringBuilder();
            stringServerUrl.append(getString(R.string.SERVER_URL));
            stringServerUrl.append("services/set_compo.php");

            Log.d ("EnferDeLaLigue_1", "URL : " + stringServerUrl);

            // The same credentials and no-cache settings as the downloads, plus the player id, the
            // action and the position code.
            AndroidNetworking.post(stringServerUrl.toString())
                    .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key)) // The secret key
                    .addBodyParameter("email", ((MainActivity)getActivity()).user_email) // The email of the user
                    .addBodyParameter("password", ((MainActivity)getActivity()).user_password) // The password of the user
                    .addBodyParameter("id_user", ((MainActivity)getActivity()).user_id) // The user ID
                    .addBodyParameter("id_player", chosenPlayer.id) // The player ID
                    .addBodyParameter("action", "send_to_field") // The action
                    .addBodyParameter("type_poste", stringBuilderPosition.toString()) // The position (for example "att")
                    .setPriority(Priority.HIGH)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {

                        // The isAdded check runs before anything else, because getString and the
                        // MainActivity casts used by the reload and the toasts need an attached
                        // fragment.
                        @Override
                        public void onResponse(JSONObject response) {

                            // Once the user has left this screen, there is nothing to reload.
                            if (!isAdded()) {
                                return;
                            }

                            // Stop the "refreshing" UI
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            progressBar.setVisibility(View.GONE);

                            Log.d ("Request result", "response : " + response.toString());

                            // Take data and update views
                            try {

                                String stringResult = response.getString("result");
                                // On success, both lists are cleared and then reloaded. The reload
                                // resets both selections and hides both buttons, so the user sees
                                // the server's new composition with nothing selected.
                                if (stringResult.compareTo("success") == 0) {

                                    clearPlayersList();
                                    clearSelectedPlayersList();
                                    downloadPlayersData();
                                    downloadSelectedPlayersData();

                                } else if (stringResult.compareTo("error") == 0) {

                                    // Error, the JSON array will contain others error messages such as :
                                    // messages: ["The email is empty", "The password is empty"]
                                    // or :
                                    // messages: ["The email is empty"]

                                    JSONArray arrayMessages = response.getJSONArray("messages");
                                    // getJSONArray throws when messages is missing, which lands in
                                    // the catch below as the generic error. The messages are
                                    // joined by MainActivity.stringFormatMessagesToDisplay and
                                    // shown in one toast, which is skipped when the joined text is
                                    // empty. A result other than success or error shows nothing
                                    // and keeps the current selection and button.
                                    if (arrayMessages != null) {

                                        String stringMessagesToDisplay = ((MainActivity) getActivity()).stringFormatMessagesToDisplay(arrayMessages);
                                        if (stringMessagesToDisplay.compareTo("") != 0) {
                                            ((MainActivity) getActivity()).showToast(getActivity(), stringMessagesToDisplay);
                                        }
                                    }

                                }

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                MainActivity.showRequestError();
                            }
                        }

                        // A failed call leaves both lists and the selection as they were, so the
                        // user can press the same button again.
                        @Override
                        public void onError(ANError anError) {
                            swipeRefreshLayout.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                            MainActivity.showRequestError();
                        }
                    });
        }
    }

    /**
     * Asks set_compo to take the player whose id is in idPlayerSelectedInField out of the
     * composition. Unlike sendPlayerToField, it sends no position and does not test rankPosition.
     * The bench button's guard, isPlayerSelectedInField, is what ensures that the id came from a
     * filled slot.
     */
    public void sendPlayerToBench() {

        progressBar.setVisibility(View.VISIBLE);

        // Call the web service
        StringBuilder stringServerUrl = new StringBuilder();
        stringServerUrl.append(getString(R.string.SERVER_URL));
        stringServerUrl.append("services/set_compo.php");

        Log.d ("EnferDeLaLigue_1", "URL : " + stringServerUrl);

        // Differs from the other set_compo call only in id_player, taken from the field selection,
        // the send_to_bench action, and the absence of type_poste.
        AndroidNetworking.post(stringServerUrl.toString())
                .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key)) // The secret key
                .addBodyParameter("email", ((MainActivity)getActivity()).user_email) // The email of the user
                .addBodyParameter("password", ((MainActivity)getActivity()).user_password) // The password of the user
                .addBodyParameter("id_user", ((MainActivity)getActivity()).user_id) // The user ID
                .addBodyParameter("id_player", idPlayerSelectedInField) // The player ID
                .addBodyParameter("action", "send_to_bench") // The action
                .setPriority(Priority.HIGH)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // The same early exit as in sendPlayerToField, since the reload and the
                        // toasts below need the attached activity.
                        if (!isAdded()) {
                            return;
                        }

                        // Stop the "refreshing" UI
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        progressBar.setVisibility(View.GONE);

                        Log.d ("Request result", "response : " + response.toString());

                        // Take data and update views
                        try {

                            String stringResult = response.getString("result");
                            // On success, the clears and reloads run in the same order as after a
                            // move to the field, so the freed slot comes back as a placeholder
                            // row.
                            if (stringResult.compareTo("success") == 0) {

                                clearPlayersList();
                                clearSelectedPlayersList();
                                downloadPlayersData();
                                downloadSelectedPlayersData();

                            } else if (stringResult.compareTo("error") == 0) {

                                // Error, the JSON array will contain others error messages such as :
                                // messages: ["The email is empty", "The password is empty"]
                                // or :
                                // messages: ["The email is empty"]

                                JSONArray arrayMessages = response.getJSONArray("messages");
                                // The same message handling as in sendPlayerToField: the joined
                                // messages are toasted when not empty, and a missing messages
                                // field ends in the generic error.
                                if (arrayMessages != null) {

                                    String stringMessagesToDisplay = ((MainActivity) getActivity()).stringFormatMessagesToDisplay(arrayMessages);
                                    if (stringMessagesToDisplay.compareTo("") != 0) {
                                        ((MainActivity) getActivity()).showToast(getActivity(), stringMessagesToDisplay);
                                    }
                                }

                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            MainActivity.showRequestError();
                        }
                    }

                    // A failed call leaves the field selection in place, so the bench button stays
                    // visible for another attempt.
                    @Override
                    public void onError(ANError anError) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        MainActivity.showRequestError();
                    }
                });
    }
}
