/*
 * Checks what a plain launch of MainActivity shows: FragmentLogin fills the fragment container
 * with its email and password fields, the main menu stays hidden, and the first intent the
 * activity sent opens TutorialViewActivity with type "1".
 */
package fr.gardalia.enferdelaligue_1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import fr.gardalia.enferdelaligue_1.IntroView.TutorialViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric launches MainActivity as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startShowsTheLoginFormAndTheFirstTutorial() {
        // setup() runs create, start, resume and the first layout, so the fragment transaction and
        // the tutorial start have both already happened when the checks below run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentLogin);
        assertNotNull(activity.findViewById(R.id.textfield_login_email));
        assertNotNull(activity.findViewById(R.id.textfield_login_password));
        assertEquals(View.GONE, activity.findViewById(R.id.main_menu).getVisibility());

        // getNextStartedActivity pops the oldest intent the activity started, so the tutorial must
        // be the first activity started at launch for this to pass.
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialViewActivity.class.getName(), tutorial.getComponent().getClassName());
        // The type travels as the string "1"; an int extra would read back as null through
        // getStringExtra.
        assertEquals("1", tutorial.getStringExtra("type"));
    }
}
