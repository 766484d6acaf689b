/*
 * Runs the app's start screen. onCreate loads the stored user from the "user_infos" preferences,
 * then either reveals the main menu or shows the login form and starts tutorial 1. Sign-in
 * (onClickLogin) and registration (doRegister) each read the form in the fragment container, build
 * a POST and hand it to sendUserRequest. Its answer goes through onUserResponse to saveUserInfos,
 * which writes the preferences and reloads the user fields, and then showMainScreen removes the
 * form. The menu buttons swap fragments into that same container, and a static context lets
 * showRequestError and getContext work from callbacks that hold no activity.
 */
package fr.gardalia.enferdelaligue_1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.orhanobut.dialogplus.DialogPlus;

import fr.gardalia.enferdelaligue_1.Entity.User;
import fr.gardalia.enferdelaligue_1.IntroView.TutorialViewActivity;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's start. Without a signed-in user it shows the login form (and the type 1 tutorial);
 * with one, the main screen, whose buttons open Composition, Mercato and Confrontation.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to the latest created MainActivity in onCreate. showRequestError and getContext read it.
     */
    private static Context mContext;

    TextView textViewTitle;
    DialogPlus dialog;

    /**
     * getUserInfos fills these with "" when nothing is stored, so they are not null after
     * onCreate. A user_id of "" means no one is signed in.
     */
    String user_id = null;
    String user_email = null;
    String user_password = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_main);
        textViewTitle = findViewById(R.id.textViewTitle);

        // The networking library and the shared image loader are set up before any fragment can
        // send a request or load a picture. The isInited check keeps a second onCreate, such as
        // after rotation, from calling init again.
        AndroidNetworking.initialize(getApplicationContext());
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        // This must run before the check below, which reads user_id.
        getUserInfos();

        // A stored id shows the menu. Otherwise the login form and tutorial 1 start only on a
        // fresh start. After recreation savedInstanceState is non-null, so the restored fragment
        // stays and the tutorial is not started again.
        if (user_id.compareTo("") != 0) {
            findViewById(R.id.main_menu).setVisibility(View.VISIBLE);
        } else if (savedInstanceState == null) {
            showFragment(new FragmentLogin());
            startTutorial("1");
        }
    }

    public void onClickMainMenu(View v) {
        // The tapped button's own label becomes the screen title, so the switch only has to pick
        // the fragment.
        textViewTitle.setText(((Button) v).getText());
        switch (v.getId()) {
            case R.id.buttonComposition:
                showFragment(new FragmentComposition());
                break;
            case R.id.buttonMercato:
                showFragment(new FragmentMercato());
                break;
            case R.id.buttonConfrontation:
                showFragment(new FragmentConfrontation());
                break;
        }
    }

    public void onClickGoToRegister(View v) {
        showFragment(new FragmentRegister());
    }

    public void onClickLogin(View v) {
        // This is valid only while FragmentLogin is in the container. Any other fragment there
        // makes the cast throw.
        FragmentLogin fragmentLogin = (FragmentLogin) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The password is read once and kept. The same text goes into the request and is stored on
        // success.
        String stringPassword = fragmentLogin.editTextLoginPassword.getText().toString();
        hideKeyboard();

        // The path is appended straight after SERVER_URL, so that string needs its trailing slash.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.SERVER_URL));
        stringBuilder.append("services/login.php");
        Log.d("EnferDeLaLigue_1", "URL : " + stringBuilder);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(stringBuilder.toString())
                .addBodyParameter("secret_key", getString(R.string.secret_key))
                .addBodyParameter("email", fragmentLogin.editTextLoginEmail.getText().toString())
                .addBodyParameter("password", stringPassword)
                .addBodyParameter("device_token_android", "")
                .setTag("request_login");
        // false marks a sign-in, so success does not start tutorial 2.
        sendUserRequest(request, stringPassword, false);
    }

    /**
     * Sends FragmentRegister's fields; FragmentRegister calls this once the terms are accepted.
     */
    public void doRegister() {
        FragmentRegister fragmentRegister = (FragmentRegister) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        String stringPassword = fragmentRegister.editTextRegisterPassword.getText().toString();
        hideKeyboard();

        // Item 0 of the gender spinner is the "You are :" prompt.
        String stringGender = "";
        // Position 1 gives "M" and position 2 gives "F". The prompt or any other position sends an
        // empty gender.
        if (fragmentRegister.spinnerRegisterGender.getSelectedItemPosition() == 1) {
            stringGender = "M";
        } else if (fragmentRegister.spinnerRegisterGender.getSelectedItemPosition() == 2) {
            stringGender = "F";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.SERVER_URL));
        stringBuilder.append("services/register.php");
        Log.d("EnferDeLaLigue_1", "URL : " + stringBuilder);
        ANRequest.PostRequestBuilder request = AndroidNetworking.post(stringBuilder.toString())
                .addBodyParameter("secret_key", getString(R.string.secret_key))
                .addBodyParameter("gender", stringGender)
                .addBodyParameter("first_name", fragmentRegister.editTextRegisterFirstName.getText().toString())
                .addBodyParameter("last_name", fragmentRegister.editTextRegisterLastName.getText().toString())
                .addBodyParameter("nickname", fragmentRegister.editTextRegisterNickname.getText().toString())
                .addBodyParameter("email", fragmentRegister.editTextRegisterEmail.getText().toString())
                .addBodyParameter("password", stringPassword)
                .addBodyParameter("password2", fragmentRegister.editTextRegisterPassword2.getText().toString())
                .addBodyParameter("device_token_android", "")
                .setTag("request_register");
        // true marks a registration, so success also starts tutorial 2.
        sendUserRequest(request, stringPassword, true);
    }

    /**
     * Sends a sign-in or registration request; its answer goes to onUserResponse.
     */
    void sendUserRequest(ANRequest.PostRequestBuilder request, final String stringPassword, final boolean registered) {
        // The request uses high priority and no caching. Every sign-in or registration goes to the
        // network, and no cached answer is replayed.
        request.setPriority(Priority.HIGH)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The captured password and flag carry the form's state to onUserResponse.
                        // saveUserInfos stores the typed password, not anything from the answer.
                        onUserResponse(response, stringPassword, registered);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures and answers that fail to parse as JSON end here, with
                        // only the generic toast.
                        Log.d("EnferDeLaLigue_1", "onError errorDetail : " + anError.getErrorDetail());
                        showRequestError();
                    }
                });
    }

    /**
     * A "success" answer signs the user in and shows the main screen; an "error" answer shows its
     * messages.
     */
    void onUserResponse(JSONObject response, String stringPassword, boolean registered) {
        Log.d("Request result", "response : " + response.toString());
        try {
            // A missing "result" throws and is caught below as a request error. A result other
            // than "success" or "error" is ignored without any message.
            String stringResult = response.getString("result");
            if (stringResult.compareTo("success") == 0) {
                ObjectMapper objectmapper = new ObjectMapper();
                // data_user is turned back into text and bound to User by Jackson. A missing
                // data_user or any mapping failure throws and ends in showRequestError, with
                // nothing stored.
                User user = objectmapper.readValue(response.getJSONObject("data_user").toString(), objectmapper.getTypeFactory().constructType(User.class));

                // The user is saved before the screen changes, so user_id is already filled when
                // the menu shows.
                saveUserInfos(user, stringPassword);
                showMainScreen();
                if (registered) {
                    startTutorial("2");
                }
            } else if (stringResult.compareTo("error") == 0) {
                String stringMessagesToDisplay = stringFormatMessagesToDisplay(response.getJSONArray("messages"));
                // An empty messages array gives "", and no toast appears.
                if (stringMessagesToDisplay.compareTo("") != 0) {
                    showToast(this, stringMessagesToDisplay);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showRequestError();
        }
    }

    /**
     * Stores the user under the keys SelectUsersActivity reads.
     */
    void saveUserInfos(User user, String stringPassword) {
        // apply writes to disk in the background but updates the in-memory values at once. That is
        // why getUserInfos, called right after, already reads the new ones.
        SharedPreferences.Editor editor = getSharedPreferences("user_infos", MODE_PRIVATE).edit();
        editor.putString("user_id", user.id);
        editor.putString("user_date_created", user.date_created);
        editor.putString("user_gender", user.gender);
        editor.putString("user_first_name", user.first_name);
        editor.putString("user_last_name", user.last_name);
        editor.putString("user_email", user.email);
        editor.putString("user_nickname", user.nickname);
        editor.putString("user_country", user.country);
        editor.putString("user_city", user.city);
        editor.putString("user_has_profile_picture", user.has_profile_picture);
        editor.putString("user_birthday_date", user.date_birthday);
        editor.putString("user_phone_number", user.phone_number);
        editor.putString("user_password", stringPassword);
        editor.apply();

        getUserInfos();
    }

    /**
     * Reloads the three fields, each defaulting to "". The password value itself is never logged.
     */
    public void getUserInfos() {
        SharedPreferences settings = getSharedPreferences("user_infos", MODE_PRIVATE);
        user_id = settings.getString("user_id", "");
        Log.v("data", "user_id : " + user_id);
        user_email = settings.getString("user_email", "");
        Log.v("data", "user_email : " + user_email);
        user_password = settings.getString("user_password", "");
        Log.v("data", "user_password : <hidden>");
    }

    void showMainScreen() {
        // The form is removed, not replaced, so the container is left empty under the menu.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        textViewTitle.setText(getString(R.string.app_name));
        findViewById(R.id.main_menu).setVisibility(View.VISIBLE);
    }

    void showFragment(Fragment fragment) {
        // replace drops whatever the container held. Nothing is added to the back stack, so Back
        // does not return to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    void startTutorial(String type) {
        // The type, "1" on a first start or "2" after registration, goes to TutorialViewActivity
        // as a string extra.
        Intent intent = new Intent(this, TutorialViewActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * Shows the HTML with its links; the "#open_app_terms" link opens the terms of the register
     * form, other links open as usual.
     */
    public void setTextViewHTML(TextView textView, String html) {
        // Html.fromHtml turns the anchors into URLSpans. getSpans returns an array, so removing
        // spans inside the loop does not disturb the iteration.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(Html.fromHtml(html));
        for (URLSpan span : strBuilder.getSpans(0, strBuilder.length(), URLSpan.class)) {
            if (span.getURL().compareTo("#open_app_terms") == 0) {
                // The new span copies the old one's start, end and flags, so the same words stay
                // clickable. It acts only while FragmentRegister is in the container and otherwise
                // does nothing.
                strBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                        if (fragment instanceof FragmentRegister) {
                            ((FragmentRegister) fragment).downloadAppTermsAndConditions();
                        }
                    }
                }, strBuilder.getSpanStart(span), strBuilder.getSpanEnd(span), strBuilder.getSpanFlags(span));
                strBuilder.removeSpan(span);
            }
        }
        textView.setText(strBuilder);
        // Without LinkMovementMethod, taps on the spans would not reach their onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The server's messages, one a line; "" when there are none.
     */
    public String stringFormatMessagesToDisplay(JSONArray arrayMessages) {
        StringBuilder stringBuilder = new StringBuilder();
        // For example, ["The email is empty", "Wrong password"] gives "The email is empty\nWrong
        // password". A separator goes before every message except the first.
        for (int i = 0; i < arrayMessages.length(); i++) {
            if (i > 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(arrayMessages.optString(i));
        }
        return stringBuilder.toString();
    }

    public void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Tells the user that a request got no usable answer. The static context keeps this safe in
     * callbacks that arrive after their screen has gone.
     */
    public static void showRequestError() {
        // This uses the context set by the last onCreate, so at least one MainActivity must have
        // been created.
        Toast.makeText(mContext, R.string.error_unknown_error, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Null until the first MainActivity's onCreate runs.
     */
    public static Context getContext() {
        return mContext;
    }
}
