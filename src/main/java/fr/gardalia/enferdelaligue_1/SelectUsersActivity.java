/*
 * Shows users fetched from the server and lets the caller pick one or several of them, handing the
 * choice back as the activity result. onCreate reads the launch extras (preselected ids joined by
 * "-", selection mode, whether to exclude the logged user, a server filter), loads the stored
 * login with getUserInfos, then calls downloadUsersData. The response callback fills listUsers,
 * builds the adapter and installs the click handler, which toggles ids in listSelectedUsers. In
 * multiple mode the Done button returns the ids joined by "-" as "joinedIds". In single mode the
 * first click on an unselected row returns "userId" and "userNickname" at once.
 */
package fr.gardalia.enferdelaligue_1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.gardalia.enferdelaligue_1.Entity.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUsersActivity extends AppCompatActivity {

    /**
     * Its layout manager and adapter are only attached once a download succeeds, so it stays empty
     * on failure.
     */
    private RecyclerView mRecyclerViewSelectUsers;

    /**
     * Users in display order; the same list object is handed to the adapter, so click positions
     * index straight into it.
     */
    ArrayList<User> listUsers;
    /**
     * Ids of the selected users as strings: seeded from the launch extra, toggled by row clicks,
     * and joined with "-" when Done is pressed.
     */
    ArrayList<String> listSelectedUsers;
    ProgressBar progressBar;
    /**
     * Static so the static getContext can return it; the network callback uses it to build the
     * layout manager and adapter.
     */
    private static Context mContext;

    /**
     * 1 means multiple selection with a Done button, 0 means a single pick that closes the screen
     * immediately.
     */
    int multipleSelectionMode;
    /**
     * False unless the extra is "1"; when true the server is asked to leave out the logged user
     * and the move-to-top step is skipped.
     */
    boolean excludeLoggedUserFromList;

    /**
     * Copies of the stored profile filled by getUserInfos; within this class only user_id,
     * user_email and user_password are used beyond logging.
     */
    String user_id = null;
    String user_date_created = null;
    String user_gender = null;
    String user_first_name = null;
    String user_last_name = null;
    String user_email = null;
    String user_nickname = null;
    String user_country = null;
    String user_iso_country_code = null;
    String user_postal_code = null;
    String user_city = null;
    String user_has_profile_picture = null;
    String user_birthday_date = null;
    String user_phone_number = null;
    String user_password = null;

    /**
     * Sent as the "filter" body parameter; stays "all" unless the select_filter extra overrides
     * it.
     */
    String stringSelectFilter = "all";

    /**
     * Replaced by a new adapter on every successful download.
     */
    private RecyclerViewAdapterSelectUsers adapterSelectUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;

        getWindow().getDecorView().setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

        View view = this.getWindow().getDecorView();
        view.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

        setContentView(R.layout.select_users);

        // setStatusBarColor only exists from Lollipop (API 21), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Cancel finishes with RESULT_CANCELED and no Intent, so no ids are handed back.
        view.findViewById(R.id.btnCancelSelectUsers).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED); // 0 -> Cancel
                SelectUsersActivity.this.finish();
            }
        } );

        if( listSelectedUsers != null )
        {
            listSelectedUsers.clear();
        }
        listSelectedUsers = new ArrayList<String>();
        // Multiple selection is the default and only changes if the multiple_mode_selection extra
        // is present.
        multipleSelectionMode = 1; // multiple users by default

        // Get the data passed to the activity
        Bundle extras = getIntent().getExtras();

        if( extras != null )
        {

            if( extras.getString("selected_users_personal_challenge_when_creating_personal_challenge") != null )
            {
                String stringSelectedUsersJoinedIds = extras.getString("selected_users_personal_challenge_when_creating_personal_challenge");

                // A blank string would split into a single empty id, so only non-blank strings are
                // split; for example "12-7-30" adds "12", "7" and "30".
                if( stringSelectedUsersJoinedIds.trim().compareTo("") != 0 )
                {
                    String []arrayJoinedIds = stringSelectedUsersJoinedIds.split("-");
                    for (int i = 0; i < arrayJoinedIds.length; i++)
                    {
                        listSelectedUsers.add(arrayJoinedIds[i]);
                    }

                    Log.d("EnferDeLaLigue_1", "listSelectedUsers.size() : "+listSelectedUsers.size() );
                }
                else
                {
                    Log.d("EnferDeLaLigue_1", "stringSelectedUsersJoinedIds empty" );
                }

            }

            if( extras.getString("multiple_mode_selection") != null )
            {
                // Only the exact string "1" keeps multiple mode; any other value, such as "0" or
                // "true", switches to single selection.
                if( extras.getString("multiple_mode_selection").compareTo("1") == 0 )
                {
                    multipleSelectionMode = 1; // multiple users
                }
                else
                {
                    multipleSelectionMode = 0; // one single users
                }
            }

            if( extras.getString("exclude_logged_user_from_list") != null )
            {
                // Same rule as the mode extra: only "1" turns exclusion on.
                if( extras.getString("exclude_logged_user_from_list").compareTo("1") == 0 )
                {
                    excludeLoggedUserFromList = true;
                }
                else
                {
                    excludeLoggedUserFromList = false;
                }
            }

            if( extras.getString("select_filter" ) != null)
            {
                stringSelectFilter = extras.getString("select_filter");
            }

        } else
        {
            Log.d("EnferDeLaLigue_1", "extras is null");
        }

        TextView textViewTitle = view.findViewById(R.id.titleSelectUsers);
        // Only 0 and 1 are ever assigned, so one of these two branches always runs.
        if( multipleSelectionMode == 1 )
        {
            textViewTitle.setText( MainActivity.getContext().getResources().getString( R.string.Select_users ) );

            view.findViewById(R.id.btnDoneSelectUsers).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnDoneSelectUsers).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // For a selection of "12" and "7" this gives "12-7"; an empty selection
                    // returns "" with RESULT_OK.
                    String stringJoinedIds = TextUtils.join("-", listSelectedUsers);

                    Intent intent = new Intent();
                    intent.putExtra( "joinedIds", stringJoinedIds );
                    setResult(Activity.RESULT_OK, intent);
                    SelectUsersActivity.this.finish();
                }
            } );
        }
        else if( multipleSelectionMode == 0 )
        {
            textViewTitle.setText( MainActivity.getContext().getResources().getString( R.string.Choose_an_opponent ) );
            view.findViewById(R.id.btnDoneSelectUsers).setVisibility(View.GONE);
        }

        // Must run before downloadUsersData, because the request body is built from user_email and
        // user_password.
        getUserInfos();

        mRecyclerViewSelectUsers = findViewById(R.id.recyclerview_select_users);
        mRecyclerViewSelectUsers.addItemDecoration(new SimpleDividerItemDecoration(getContext(), "#EEEEEE"));
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        mRecyclerViewSelectUsers.setHasFixedSize(true);

        progressBar = this.findViewById(R.id.progress_bar_select_users);
        // Tints the spinner with the given ARGB value; SRC_ATOP keeps the drawable's shape and
        // replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter( 0x88FD9E00, PorterDuff.Mode.SRC_ATOP );
        // Stays visible until the request callback hides it on either success or error.
        progressBar.setVisibility(View.VISIBLE);

        // Download data from server
        downloadUsersData();
    }

    /**
     * Posts the login, filter and exclusion flag to the server, parses the returned users, and on
     * success rebuilds the list, adapter and click handling.
     */
    public void downloadUsersData()
    {
        if( listUsers != null )
        {
            listUsers.clear();
        }
        // A fresh list each call, which is why a new adapter is built on success rather than
        // reusing the old one.
        listUsers = new ArrayList<User>();

        // The server parameter takes "1" or "0" rather than a boolean.
        String stringExcludeLoggedUserFromList = "0";
        if( excludeLoggedUserFromList )
        {
            stringExcludeLoggedUserFromList = "1";
        }

        // The URL is the SERVER_URL resource followed directly by "services/get_users.php", so
        // that resource has to end with "/".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.SERVER_URL));
        stringBuilder.append("services/get_users.php");
        Log.d ("EnferDeLaLigue_1", "URL : " + stringBuilder);
        // Form-encoded POST; caching is disabled so every call goes to the network.
        AndroidNetworking.post(stringBuilder.toString())
                .addBodyParameter("secret_key", getString(R.string.secret_key))
                .addBodyParameter("email", user_email)
                .addBodyParameter("password", user_password)
                .addBodyParameter("filter", stringSelectFilter)
                .addBodyParameter("exclude_logged_user", stringExcludeLoggedUserFromList)
                .addBodyParameter("device_token_android", "")
                .setTag("request_get_users_data")
                .setPriority(Priority.HIGH)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden first so the spinner disappears whatever the outcome of parsing.
                        progressBar.setVisibility(View.GONE);
                        Log.d("Request result", "response : " + response.toString() );

                        try {
                            // Any result other than "success" leaves the list empty without a
                            // message; a missing "result" or "data" key throws and falls to the
                            // outer catch.
                            if (response.getString("result").compareTo("success") == 0) {
                                JSONArray arrayJsonUsers = response.getJSONArray("data");

                                // Parse users from JSON array
                                try {
                                    ObjectMapper objectmapper = new ObjectMapper();
                                    for (int i=0; i < arrayJsonUsers.length(); i++) {
                                        // Each array element is turned back into a JSON string and
                                        // mapped onto User by Jackson; one malformed element stops
                                        // the loop and shows the request error.
                                        User user = objectmapper.readValue(arrayJsonUsers.get(i).toString(),objectmapper.getTypeFactory().constructType(User.class));
                                        listUsers.add(user);
                                    }

                                    Log.d("Test", "Number of users : "+listUsers.size() );

                                    // Moves the logged user to the top: [A, B, Me, C] becomes [Me,
                                    // A, B, C]; the loop stops at the first match and leaves the
                                    // order unchanged if none match.
                                    if( excludeLoggedUserFromList == false )
                                    {
                                        // Put the logged user at first position
                                        // (If not excluded from list)
                                        for (int i = 0; i < listUsers.size(); i++)
                                        {
                                            User user = listUsers.get(i);
                                            if( user.id.compareTo(user_id) == 0 )
                                            {
                                                listUsers.remove(i);
                                                listUsers.add(0,user);
                                                break;
                                            }
                                        }
                                    }

                                    // Use a linear layout manager
                                    LinearLayoutManager llm = new LinearLayoutManager(SelectUsersActivity.getContext());
                                    llm.setOrientation(LinearLayoutManager.VERTICAL);

                                    mRecyclerViewSelectUsers.setLayoutManager(llm);

                                    // The adapter gets the same listUsers object, keeping adapter
                                    // positions and list indexes aligned.
                                    adapterSelectUsers = new RecyclerViewAdapterSelectUsers(SelectUsersActivity.getContext(), listUsers);
                                    mRecyclerViewSelectUsers.setAdapter( adapterSelectUsers );

                                    // Setup item click
                                    ItemClickSupport.addTo(mRecyclerViewSelectUsers).setOnItemClickListener(
                                            new ItemClickSupport.OnItemClickListener()
                                            {
                                                @Override
                                                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                                                    Log.d("EnferDeLaLigue_1", "Click on item position : "+position );

                                                    // Safe to index directly because the adapter renders
                                                    // this same list in this same order.
                                                    User clickedUser = listUsers.get(position);

                                                    String stringClickedUserUserId = clickedUser.id;
                                                    Log.d("EnferDeLaLigue_1", "User id : "+stringClickedUserUserId );

                                                    // Check if selected or not
                                                    if( listSelectedUsers.contains( stringClickedUserUserId ) == false )
                                                    {
                                                        // Add if not already selected
                                                        listSelectedUsers.add(stringClickedUserUserId);

                                                        // The highlight and tick are applied to the clicked
                                                        // row view directly, not through the adapter.
                                                        v.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.colorLightGrey4));
                                                        v.findViewById(R.id.imageViewTickSelectUsers).setVisibility(View.VISIBLE);

                                                        // In single mode the first click on an unselected
                                                        // user ends the screen with that user's id and
                                                        // nickname; a click on a preselected id deselects it
                                                        // instead.
                                                        if( multipleSelectionMode == 0 )
                                                        {
                                                            Intent intent = new Intent();
                                                            intent.putExtra( "userId", stringClickedUserUserId );
                                                            intent.putExtra( "userNickname", clickedUser.nickname );
                                                            setResult(Activity.RESULT_OK, intent);
                                                            SelectUsersActivity.this.finish();
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Else, remove from selection list
                                                        for( int i = 0; i < listSelectedUsers.size(); i++ )
                                                        {
                                                            // Compares by string value, so ids from the extra
                                                            // and ids from the server match when their text is
                                                            // equal.
                                                            if( listSelectedUsers.get(i).compareTo(stringClickedUserUserId) == 0 )
                                                            {
                                                                listSelectedUsers.remove(i);
                                                            }
                                                        }

                                                        // Restores the unselected look: white background and
                                                        // the tick hidden but still taking space.
                                                        v.setBackgroundColor(Color.WHITE);
                                                        v.findViewById(R.id.imageViewTickSelectUsers).setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            }
                                    );

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    MainActivity.showRequestError();
                                }
                            }
                        } catch ( Exception e )
                        {
                            e.printStackTrace();
                            MainActivity.showRequestError();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures: the spinner is hidden and the shared error
                        // display is used, leaving the list empty.
                        progressBar.setVisibility(View.GONE);
                        MainActivity.showRequestError();
                    }
                });
    }



    /**
     * Reads the saved profile from the private "user_infos" preferences; each missing key becomes
     * "", so without a stored login the request sends empty credentials.
     */
    public void getUserInfos()
    {
        // Restore preferences
        SharedPreferences settings = getSharedPreferences("user_infos", MODE_PRIVATE);
        user_id = settings.getString("user_id", "");
        Log.v("data", "user_id : " + user_id);
        user_date_created = settings.getString("user_date_created", "");
        Log.v("data", "user_date_created : " + user_date_created);
        user_gender = settings.getString("user_gender", "");
        Log.v("data", "user_gender : " + user_gender);
        user_first_name = settings.getString("user_first_name", "");
        Log.v("data", "user_first_name : " + user_first_name);
        user_last_name = settings.getString("user_last_name", "");
        Log.v("data", "user_last_name : " + user_last_name);
        user_email = settings.getString("user_email", "");
        Log.v("data", "user_email : " + user_email);
        user_nickname = settings.getString("user_nickname", "");
        Log.v("data", "user_nickname : " + user_nickname);
        user_country = settings.getString("user_country", "");
        Log.v("data", "user_country : " + user_country);
        user_iso_country_code = settings.getString("user_iso_country_code", "");
        Log.v("data", "user_iso_country_code : " + user_iso_country_code);
        user_postal_code = settings.getString("user_postal_code", "");
        Log.v("data", "user_postal_code : " + user_postal_code);
        user_city = settings.getString("user_city", "");
        Log.v("data", "user_city : " + user_city);
        user_has_profile_picture = settings.getString("user_has_profile_picture", "");
        Log.v("data", "user_has_profile_picture : " + user_has_profile_picture);
        user_birthday_date = settings.getString("user_birthday_date", "");
        Log.v("data", "user_birthday_date : " + user_birthday_date);

        user_phone_number = settings.getString("user_phone_number", "");
        Log.v("data", "user_phone_number : " + user_phone_number);

        user_password = settings.getString("user_password", "");
        // Only a placeholder is logged for the password, unlike the other fields.
        Log.v("data", "user_password : <hidden>");
    }

    /**
     * Returns the most recently created instance's context, or null before any onCreate has run.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Only adds a log line; the default behaviour finishes the activity, which reports
     * RESULT_CANCELED unless a result was set earlier.
     */
    public void onBackPressed()
    {
        Log.v( "EnferDeLaLigue_1", "onBackPressed: " );
        super.onBackPressed();
    }
}
