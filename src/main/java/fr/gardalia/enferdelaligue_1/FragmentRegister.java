/*
 * Runs the registration screen: onViewCreated binds the form fields, the gender spinner, the terms
 * checkbox and the register button, and wires the focus flow between them. Acceptance of the terms
 * is held as a tag on the register button, "1" or "0", kept in step by the checkbox listener. The
 * click handler reads that tag before handing off to the activity's doRegister.
 * downloadAppTermsAndConditions fetches the terms from the server and shows them in a dialog whose
 * accept and decline buttons set the checkbox. Every callback casts getActivity() to MainActivity,
 * so the fragment only works when hosted there.
 */
package fr.gardalia.enferdelaligue_1;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.gardalia.enferdelaligue_1.Entity.TermsAndConditions;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FragmentRegister extends Fragment {
    Spinner spinnerRegisterGender = null;
    EditText editTextRegisterLastName = null;
    EditText editTextRegisterFirstName = null;
    EditText editTextRegisterNickname = null;
    EditText editTextRegisterEmail = null;
    EditText editTextRegisterPassword = null;
    EditText editTextRegisterPassword2 = null;
    ProgressBar progressBar = null;
    /**
     * Not assigned in the shown code: the terms callback stores its result in a local variable of
     * the same name.
     */
    TermsAndConditions termsAndConditions = null;
    SmoothCheckBox checkboxIHaveReadAndAcceptTheTerms = null;
    TextView textViewIHaveReadAndAcceptTheTerms = null;
    ArrayList<String> arrayGenders;
    Button btnRegister = null;

    /**
     * Set by any editor action on the first-name field. The spinner listener reads it so that the
     * selection made when the spinner is first laid out does not pull focus to the email field.
     */
    boolean editTextFirstNameWasSelectedAtLeastOnce;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Focus goes to the root view before the fields are looked up, so no text field is the
        // focused one when the form first shows.
        view.getRootView().requestFocus();

        editTextRegisterLastName = getView().findViewById(R.id.textfield_register_last_name);
        editTextRegisterFirstName = getView().findViewById(R.id.textfield_register_first_name);
        editTextRegisterEmail = getView().findViewById(R.id.textfield_register_email);
        editTextRegisterNickname = getView().findViewById(R.id.textfield_register_nickname);
        editTextRegisterPassword = getView().findViewById(R.id.textfield_register_password);
        editTextRegisterPassword2 = getView().findViewById(R.id.textfield_register_password2);
        spinnerRegisterGender = getView().findViewById(R.id.register_gender_select);

        progressBar = getView().findViewById(R.id.progress_bar_view_register);
        // Tints the indeterminate animation with a fixed ARGB value, then hides the bar until a
        // terms request is started.
        progressBar.getIndeterminateDrawable().setColorFilter(0x88FD9E00, PorterDuff.Mode.SRC_ATOP);
        progressBar.setVisibility(View.GONE);

        btnRegister = getView().findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null tag makes the click do nothing. The tag is set to "0" further down in
                // this same method, before any click can be dispatched.
                if(btnRegister.getTag(R.id.TAG_ID_TERMS_READ_AND_ACCEPTED) != null) {
                    // Any value other than "1" shows a toast built from two string resources and a
                    // trailing period. Only "1" reaches doRegister.
                    if(btnRegister.getTag(R.id.TAG_ID_TERMS_READ_AND_ACCEPTED).toString().compareTo("1") != 0) {
                        ((MainActivity) getActivity()).showToast(getActivity(), MainActivity.getContext().getResources().getString(R.string.To_finalise_your_registration_you_must_accept_the) + " " + MainActivity.getContext().getResources().getString(R.string.Terms_and_Conditions) + ".");
                    }
                    else {
                        ((MainActivity) getActivity()).doRegister();
                    }
                }
            }
        } );


        // The checkbox is looked up through the activity's view hierarchy, not through this
        // fragment's view like the other widgets.
        checkboxIHaveReadAndAcceptTheTerms = getActivity().findViewById(R.id.checkboxIHaveReadAndAcceptTheTerms);
        // Acceptance starts as "0". From then on the listener below rewrites the tag on each
        // checked change, so the button never reads the checkbox directly.
        btnRegister.setTag(R.id.TAG_ID_TERMS_READ_AND_ACCEPTED, "0" );
        checkboxIHaveReadAndAcceptTheTerms.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                Log.d(SmoothCheckBox.class.getSimpleName(), String.valueOf(isChecked));
                if(isChecked) {
                    btnRegister.setTag(R.id.TAG_ID_TERMS_READ_AND_ACCEPTED, "1" );
                }
                else {
                    btnRegister.setTag(R.id.TAG_ID_TERMS_READ_AND_ACCEPTED, "0" );
                }
            }
        });

        // The terms words become an anchor whose href is a marker string. What a tap on it does is
        // left to MainActivity.setTextViewHTML.
        textViewIHaveReadAndAcceptTheTerms = getView().findViewById(R.id.textViewIHaveReadAndAcceptTheTerms);
        ((MainActivity) getActivity()).setTextViewHTML(textViewIHaveReadAndAcceptTheTerms, "<span>" + MainActivity.getContext().getResources().getString(R.string.I_have_read_and_accept_the) + " </span><a href=\"#open_app_terms\">" + MainActivity.getContext().getResources().getString(R.string.Terms_and_Conditions) + "</a>");

        editTextRegisterFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // The flag is set before the action is checked, so Done or any other action also
                // counts as the field having been used.
                editTextFirstNameWasSelectedAtLeastOnce = true;

                if(actionId == EditorInfo.IME_ACTION_NEXT) {
                    ((MainActivity) getActivity()).hideKeyboard();
                    textView.clearFocus();
                    // Requesting focus and then performClick opens the spinner's dropdown, so
                    // gender is chosen right after the first name. Returning true consumes every
                    // action from this field, so the keyboard's default Next handling never runs.
                    spinnerRegisterGender.requestFocus();
                    spinnerRegisterGender.performClick();
                }

                return true;
            }
        });

        editTextRegisterPassword2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed. Any other action returns false and keeps its default
                // handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Uses the root view passed to onViewCreated, not the text view v, to take
                    // focus away from the password field.
                    view.getRootView().requestFocus();
                    ((MainActivity) getActivity()).hideKeyboard(); // hide keyboard
                    handled = true;
                }
                return handled;
            }
        });


        // Index 0 is a prompt, not a gender: position 1 is man and position 2 is woman, so
        // position 0 means nothing has been picked yet.
        arrayGenders = new ArrayList<>();

        arrayGenders.add(MainActivity.getContext().getResources().getString(R.string.You_are) + " :");
        arrayGenders.add(MainActivity.getContext().getResources().getString(R.string.Man));
        arrayGenders.add(MainActivity.getContext().getResources().getString(R.string.Woman));


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item, arrayGenders);
        spinnerRegisterGender.setAdapter(adapter);
        // A Spinner reports its initial selection (position 0) once it is laid out, so this
        // listener also runs before the user touches it.
        spinnerRegisterGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ((MainActivity) getActivity()).hideKeyboard();
                int position = spinnerRegisterGender.getSelectedItemPosition();


                // The font is loaded from the app's assets on each selection, from "fonts/"
                // followed by the font_light_name string resource.
                Typeface customFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_light_name));
                // The collapsed spinner shows the selected row's view. The cast relies on
                // spinner_item inflating to a TextView.
                TextView tv = ((TextView) spinnerRegisterGender.getSelectedView());
                tv.setTypeface(customFont);
                // Greys the prompt entry so that position 0 reads like a hint rather than an
                // answer.
                if(position == 0) {
                    tv.setTextColor( MainActivity.getContext().getResources().getColor(R.color.colorLightGrey2));
                }

                // Example: the user presses Next in the first-name field (flag true), picks
                // "Woman", and email is still "" — focus moves to email and the keyboard opens. If
                // email already has text, or the first-name field was never used, focus stays
                // where it is.
                if(editTextFirstNameWasSelectedAtLeastOnce && editTextRegisterEmail.getText().toString().compareTo("") == 0) {
                    editTextRegisterEmail.setCursorVisible(true);
                    editTextRegisterEmail.requestFocus();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    ((MainActivity) getActivity()).showKeyboard();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                    // Unlike onItemSelected, this jumps to the email field with no check on the
                    // flag or on whether email is empty.
                    editTextRegisterEmail.setCursorVisible(true);
                    editTextRegisterEmail.requestFocus();
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    ((MainActivity) getActivity()).showKeyboard();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_register, container, false);
    }





    /**
     * Posts to the terms service. The progress bar is shown once the request is enqueued and is
     * hidden again in both the success and the error callback.
     */
    public void downloadAppTermsAndConditions() {
        StringBuilder stringServerUrl = new StringBuilder();
        // The path is appended directly, so the SERVER_URL resource must end with a slash.
        stringServerUrl.append(getString(R.string.SERVER_URL));
        stringServerUrl.append("services/get_terms_and_conditions.php");

        Log.v("Test","URL : " + stringServerUrl);

        // The form body carries the secret_key resource, filter "1" and an empty device token.
        // Caching is turned off and the max-stale is 0, so each call goes to the network.
        AndroidNetworking.post(stringServerUrl.toString())
                .addBodyParameter("secret_key", getActivity().getString(R.string.secret_key))
                .addBodyParameter("filter", "1")
                .addBodyParameter("device_token_android", "")
                .setPriority(Priority.HIGH)
                .doNotCacheResponse()
                .getResponseOnlyFromNetwork()
                .setMaxStaleCacheControl(0, TimeUnit.SECONDS)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Once the user has left the register screen, there is no box to set.
                        if (!isAdded()) {
                            return;
                        }
                        // Hidden before parsing, so the bar also disappears when the body turns
                        // out to be unusable.
                        progressBar.setVisibility(View.GONE);
                        Log.v("Request result", "response : " + response.toString());
                        try
                        {
                            // A missing "result" key throws and lands in the catch. Any result
                            // other than "success" just ends here, with no dialog and no error
                            // message.
                            String result = response.getString("result");
                            if(result.compareTo("success") == 0) {
                                // Only the first element of "data" is used. An empty array throws,
                                // and the exception is caught below.
                                JSONObject jsonObj = response.getJSONArray("data").getJSONObject(0);

                                ObjectMapper objectmapper = new ObjectMapper();
                                // Jackson maps the first data object's JSON text onto
                                // TermsAndConditions. The instance lives only in this callback and
                                // is read for the title and body below.
                                TermsAndConditions termsAndConditions = objectmapper.readValue(jsonObj.toString(), objectmapper.getTypeFactory().constructType(TermsAndConditions.class));


                                // Title and content start empty. They are filled after build()
                                // once the language is known.
                                MaterialDialog materialDialog = new MaterialDialog.Builder(MainActivity.getContext())
                                        .title("")
                                        .content("")
                                        .positiveText(R.string.I_accept)
                                        .negativeText(R.string.I_decline)
                                        .positiveColor(MainActivity.getContext().getResources().getColor(R.color.colorPrimary))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Accepting only checks the box. The register button
                                                // reads acceptance from its tag, which the box's
                                                // change listener maintains.
                                                if(checkboxIHaveReadAndAcceptTheTerms != null) {
                                                    checkboxIHaveReadAndAcceptTheTerms.setChecked(true);
                                                }
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Declining unchecks the box rather than closing the
                                                // screen, so the user can still accept later.
                                                if(checkboxIHaveReadAndAcceptTheTerms != null) {
                                                    checkboxIHaveReadAndAcceptTheTerms.setChecked(false);
                                                }
                                            }
                                        })
                                        .titleGravity(GravityEnum.CENTER)
                                        .buttonsGravity(GravityEnum.CENTER)
                                        .build();

                                // Only an exact "FR" shows the French title and terms. Every other
                                // language code gets the English pair.
                                if(AppUtils.getCurrentLanguageTwoLettersCode().compareTo("FR") == 0) {
                                    materialDialog.setTitle(termsAndConditions.title_fr);
                                    ((MainActivity) getActivity()).setTextViewHTML(materialDialog.getContentView(), termsAndConditions.terms_fr);
                                }
                                else {
                                    materialDialog.setTitle(termsAndConditions.title_en);
                                    ((MainActivity) getActivity()).setTextViewHTML(materialDialog.getContentView(), termsAndConditions.terms_en);
                                }
                                materialDialog.show();
                            }
                        }

                        catch (Exception e) {
                            // Any JSON or mapping failure is shown as an error, and no dialog
                            // opens.
                            e.printStackTrace();
                            // Reports the failure through the activity's shared request-error
                            // display.
                            MainActivity.showRequestError();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On a network failure the bar is hidden and the same error display is
                        // used as for a bad body.
                        progressBar.setVisibility(View.GONE);
                        MainActivity.showRequestError();
                    }
                });

        // getAsJSONObject returns without waiting for the response, so the bar becomes visible
        // before either callback can hide it.
        progressBar.setVisibility(View.VISIBLE);
    }
}
