/*
 * Shows five day labels fetched from the server and a button that opens the user picker.
 * onCreateView inflates the layout, then onViewCreated binds the progress bar, the five labels and
 * the button before it calls downloadDaysInfos. downloadDaysInfos posts the stored credentials and
 * fills each label from the reply, and it hides the progress bar on both success and failure. The
 * picker is started for a result under request code 9.
 */
package fr.gardalia.enferdelaligue_1;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.concurrent.TimeUnit;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

public class FragmentConfrontation extends Fragment
{

    /**
     * These views are null until onViewCreated binds them, and downloadDaysInfos and its callbacks
     * use them, so the download can only start after binding.
     */
    ProgressBar     progressBar             = null;
    Button          buttonSelectUser        = null;
    AutofitTextView infoDay1                = null;
    AutofitTextView infoDay2                = null;
    AutofitTextView infoDay3                = null;
    AutofitTextView infoDay4                = null;
    AutofitTextView infoDay5                = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v("TEST", "FragmentLogin instance appeared !");
        return inflater.inflate(R.layout.fragment_confrontation, container, false);
    }

    public void onViewCreated(View vue, Bundle savedInstanceState)
    {
        progressBar = getView().findViewById(R.id.progress_bar);
        // SRC_ATOP tints only the spinner's drawn pixels with the given ARGB color, leaving its
        // transparent areas clear.
        progressBar.getIndeterminateDrawable().setColorFilter(0x88FD9E00, PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.VISIBLE);

        infoDay1                  = getView().findViewById(R.id.info_day_1);
        infoDay2                  = getView().findViewById(R.id.info_day_2);
        infoDay3                  = getView().findViewById(R.id.info_day_3);
        infoDay4                  = getView().findViewById(R.id.info_day_4);
        infoDay5                  = getView().findViewById(R.id.info_day_5);

        buttonSelectUser        = getView().findViewById(R.id.buttonSelectOpponent);
        buttonSelectUser.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Log.d("EnferDeLaLigue_1", "buttonWhoDoYouChallengeCreatePersonalChallenge clicked");

                Intent intent = new Intent(FragmentConfrontation.this.getContext(), SelectUsersActivity.class);
                // Both flags travel as the strings "0" and "1", not as booleans, so the picker
                // must read them as strings.
                intent.putExtra("multiple_mode_selection", "0");
                intent.putExtra("exclude_logged_user_from_list", "1");

                // Code 9 lets this fragment's onActivityResult tell the picker's result from any
                // other.
                startActivityForResult(intent, 9);
            }
        });



        downloadDaysInfos();

    }

    public void downloadDaysInfos()
    {
        // The spinner is shown again on each call, so a repeated download also shows loading.
        progressBar.setVisibility(View.VISIBLE);


        StringBuilder stringRequestURL = new StringBuilder();
        // The path is appended directly, so the base URL resource has to end with a slash.
        stringRequestURL.append(getString(R.string.SERVER_URL));
        stringRequestURL.append("services/get_days_infos.php");
        Log.d("EnferDeLaLigue_1", "URL : " + stringRequestURL);

        // Casting the host to MainActivity requires this fragment to be attached to it, otherwise
        // the cast throws; its stored email and password are read when the request is built.
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(stringRequestURL.toString())
            .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key))
            .addBodyParameter("email", ((MainActivity)getActivity()).user_email)
            .addBodyParameter("password", ((MainActivity)getActivity()).user_password);

        // No cache, network only and a max stale age of 0 seconds make each call fetch fresh data.
        request.setPriority(Priority.HIGH).
                doNotCacheResponse().
                getResponseOnlyFromNetwork().
                setMaxStaleCacheControl(0, TimeUnit.SECONDS).
                build().
                getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // The spinner is hidden before parsing, so it also goes away when parsing
                        // fails.
                        progressBar.setVisibility(View.GONE);

                        Log.d("Request result", "response : " + response.toString());

                        try
                        {
                            String stringResponseReceived = response.getString("result");

                            // A result other than "success" leaves the labels unchanged and shows
                            // no error.
                            if(stringResponseReceived.compareTo("success") == 0)
                            {
                                JSONObject objectDays = response.getJSONObject("data");

                                String stringInfoDay1 = objectDays.getString("journee_1");
                                String stringInfoDay2 = objectDays.getString("journee_2");
                                String stringInfoDay3 = objectDays.getString("journee_3");
                                String stringInfoDay4 = objectDays.getString("journee_4");
                                String stringInfoDay5 = objectDays.getString("journee_5");
                                // Each label gets the prefix "J"; getString also turns a numeric
                                // value into text, so a journee_1 of 12 shows as "J12".
                                infoDay1.setText("J"+stringInfoDay1);
                                infoDay2.setText("J"+stringInfoDay2);
                                infoDay3.setText("J"+stringInfoDay3);
                                infoDay4.setText("J"+stringInfoDay4);
                                infoDay5.setText("J"+stringInfoDay5);

                                Log.i("TEST", "stringInfoDay1 : " + stringInfoDay1);
                                Log.i("TEST", "stringInfoDay2 : " + stringInfoDay2);
                                Log.i("TEST", "stringInfoDay3 : " + stringInfoDay3);
                                Log.i("TEST", "stringInfoDay4 : " + stringInfoDay4);
                                Log.i("TEST", "stringInfoDay5 : " + stringInfoDay5);
                            }

                        }
                        catch(Exception e)
                        {
                            // A missing key or a missing "data" object is shown as an error.
                            e.printStackTrace();
                            MainActivity.showRequestError();
                        }

                    }
                    @Override
                    public void onError(ANError error)
                    {
                        progressBar.setVisibility(View.GONE);
                        // A network or HTTP failure gets the same error display as a reply that
                        // can't be parsed.
                        MainActivity.showRequestError();
                    }
                });


    }

}
