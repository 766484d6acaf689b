/*
 * Robolectric tests that drive MainActivity as a user would, against the server TestSupport sets
 * up. They type into the login and register forms, tap buttons, then wait for the answers before
 * checking stored preferences, toasts, dialogs and the visible screen. Each test builds a new
 * activity with no stored user, so it opens on the login form. TestSupport.register and
 * TestSupport.call create accounts and check them directly on the server. The default locale is
 * put back after each test because one test switches it to French.
 */
package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 3: sign in, register, read and accept the terms, from MainActivity's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * This is captured when the test instance is made, before any test changes the locale, so
     * restoreLocale can put it back.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void startApp() throws Exception {
        TestSupport.serverUrl();
        // setup() takes the activity through create, start and resume, so the login form is
        // showing when a test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /**
     * Sets the text directly on the EditText. No key events are sent.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private boolean mainScreenShows() {
        return activity.findViewById(R.id.main_menu).getVisibility() == View.VISIBLE;
    }

    @Test
    public void signInStoresTheUserAndShowsTheMainScreen() throws Exception {
        String email = TestSupport.newEmail();
        // The account is made on the server. The tests below sign into such accounts with the
        // password "secret".
        String id = TestSupport.register(email, "Signer").getString("id");

        type(R.id.textfield_login_email, email);
        type(R.id.textfield_login_password, "secret");
        activity.findViewById(R.id.btnLogin).performClick();
        // waitFor polls until the main menu is visible, which happens only after the success
        // answer has been handled.
        TestSupport.waitFor(this::mainScreenShows);

        SharedPreferences settings = activity.getSharedPreferences("user_infos", 0);
        assertEquals(id, settings.getString("user_id", ""));
        assertEquals(email, settings.getString("user_email", ""));
        assertEquals("secret", settings.getString("user_password", ""));
        // The activity's field matches, so getUserInfos reloaded the fields after saving.
        assertEquals(id, activity.user_id);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStaysOnTheForm() throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.register(email, "Signer");

        type(R.id.textfield_login_email, email);
        type(R.id.textfield_login_password, "wrong");
        activity.findViewById(R.id.btnLogin).performClick();
        // The toast text comes from the server's messages array.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(mainScreenShows());
        // Nothing is written to the preferences on an error answer.
        assertEquals("", activity.getSharedPreferences("user_infos", 0).getString("user_id", ""));
    }

    private void openRegisterForm() {
        activity.findViewById(R.id.btnGoToRegister).performClick();
        // Idling the main looper runs the fragment transaction, so the register form's views exist
        // before the test looks them up.
        shadowOf(activity.getMainLooper()).idle();
    }

    private void fillRegisterForm(String email) {
        type(R.id.textfield_register_last_name, "Martin");
        type(R.id.textfield_register_first_name, "Paul");
        type(R.id.textfield_register_nickname, "Polo");
        type(R.id.textfield_register_email, email);
        type(R.id.textfield_register_password, "secret");
        type(R.id.textfield_register_password2, "secret");
    }

    @Test
    public void registerCreatesTheAccountSignsInAndStartsTheSecondTutorial() throws Exception {
        String email = TestSupport.newEmail();
        openRegisterForm();
        fillRegisterForm(email);
        // Ticks the terms box directly, without opening the terms.
        activity.findViewById(R.id.checkboxIHaveReadAndAcceptTheTerms).performClick();
        activity.findViewById(R.id.btnRegister).performClick();
        TestSupport.waitFor(this::mainScreenShows);

        // The account is checked on the server itself by signing in with the registered password.
        assertEquals("success", TestSupport.call("login.php", "email", email, "password", "secret").getString("result"));
        assertEquals(email, activity.getSharedPreferences("user_infos", 0).getString("user_email", ""));
        // The latest started activity is the tutorial, with type "2" because the request was a
        // registration.
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", tutorial.getStringExtra("type"));
    }

    @Test
    public void registerIsRefusedWhileTheTermsAreUncheckedAndShowsServerErrors() throws Exception {
        String email = TestSupport.newEmail();
        openRegisterForm();
        fillRegisterForm(email);

        activity.findViewById(R.id.btnRegister).performClick();
        // The toast is already there right after the click, so the refusal happens before any
        // answer could arrive.
        assertEquals("To finalise your registration, you must accept the Terms and Conditions.", ShadowToast.getTextOfLatestToast());
        // This gives any request that was sent time to be answered. The sign-in check below would
        // then find an account made by mistake.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idle();
        // An "error" answer means no account exists for this email.
        assertEquals("error", TestSupport.call("login.php", "email", email, "password", "secret").getString("result"));

        // With the email emptied and the terms accepted, the form is sent, and the server's own
        // error message must show.
        type(R.id.textfield_register_email, "");
        activity.findViewById(R.id.checkboxIHaveReadAndAcceptTheTerms).performClick();
        activity.findViewById(R.id.btnRegister).performClick();
        TestSupport.waitFor(() -> "The email is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mainScreenShows());
    }

    private void tapTermsLink() {
        TextView link = activity.findViewById(R.id.textViewIHaveReadAndAcceptTheTerms);
        Spanned text = (Spanned) link.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // The text must hold exactly one clickable span, covering the words "Terms and
        // Conditions".
        assertEquals(1, spans.length);
        assertEquals("Terms and Conditions", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Calls the span's onClick directly, as a tap on the link would.
        spans[0].onClick(link);
    }

    private MaterialDialog openTerms() throws Exception {
        tapTermsLink();
        // The dialog appears only after an answer comes back, so the test waits until a
        // MaterialDialog is both the latest dialog and showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void termsShowInEnglishAndAcceptOrDeclineSetTheBox() throws Exception {
        openRegisterForm();
        View register = activity.findViewById(R.id.btnRegister);
        SmoothCheckBox box = activity.findViewById(R.id.checkboxIHaveReadAndAcceptTheTerms);

        MaterialDialog dialog = openTerms();
        assertEquals("Terms and Conditions", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().contains("The game is free"));
        // POSITIVE ticks the box and sets the register button's terms tag to "1". NEGATIVE, below,
        // unticks it and sets "0".
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(box.isChecked());
        assertEquals("1", register.getTag(R.id.TAG_ID_TERMS_READ_AND_ACCEPTED));

        openTerms().getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(box.isChecked());
        assertEquals("0", register.getTag(R.id.TAG_ID_TERMS_READ_AND_ACCEPTED));
    }

    @Test
    public void termsShowInFrenchOnAFrenchDevice() throws Exception {
        // Only the default locale changes here, and the dialog is expected to show the French
        // title and text.
        Locale.setDefault(Locale.FRANCE);
        openRegisterForm();

        MaterialDialog dialog = openTerms();
        assertEquals("Conditions d'utilisation", dialog.getTitleView().getText().toString());
        assertTrue(dialog.getContentView().getText().toString().contains("Le jeu est gratuit"));
    }

    @Test
    public void focusMovedToThePasswordFieldStaysThere() {
        EditText password = activity.findViewById(R.id.textfield_login_password);
        activity.findViewById(R.id.textfield_login_email).requestFocus();
        // idleFor advances the looper clock, so any delayed work posted by a focus change gets to
        // run.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        password.requestFocus();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The password field must still hold focus 250 ms after it took it.
        assertTrue(password.hasFocus());
    }

    @Test
    public void signInOrTermsWithoutAUsableAnswerSaySo() throws Exception {
        // Two answers that sign-in cannot use: null, and a "success" without data_user, which
        // makes the getJSONObject call in onUserResponse throw. Each must end in the generic error
        // toast.
        for (String answer : new String[]{null, "{\"result\":\"success\"}"}) {
            // The reset makes the check below see only this round's toast.
            ShadowToast.reset();
            TestSupport.whileAnswering(answer, () -> {
                activity.findViewById(R.id.btnLogin).performClick();
                TestSupport.waitForAllAnswers();
                return null;
            });
            assertEquals(activity.getString(R.string.error_unknown_error), ShadowToast.getTextOfLatestToast());
        }

        openRegisterForm();
        // For the terms, both null and a success whose data is an empty array must hide the
        // register progress bar and show the generic error.
        for (String answer : new String[]{null, "{\"result\":\"success\",\"data\":[]}"}) {
            ShadowToast.reset();
            TestSupport.whileAnswering(answer, () -> {
                tapTermsLink();
                TestSupport.waitForAllAnswers();
                return null;
            });
            assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_view_register).getVisibility());
            assertEquals(activity.getString(R.string.error_unknown_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void leavingTheRegisterFormBeforeTheTermsArriveIsHarmless() throws Exception {
        openRegisterForm();
        tapTermsLink();
        // The activity is destroyed while the terms request is still out.
        controller.pause().stop().destroy();

        TestSupport.waitForAllAnswers();
        // The late answer must not open the terms dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }
}
