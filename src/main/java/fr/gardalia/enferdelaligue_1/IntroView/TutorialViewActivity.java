package fr.gardalia.enferdelaligue_1.IntroView;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;

import fr.gardalia.enferdelaligue_1.R;

import me.relex.circleindicator.CircleIndicator;

/*
    Cette classe représente la fenêtre des tutoriels.
 */
public class TutorialViewActivity extends AppCompatActivity {

    IntroView mIntroView;
    CircleIndicator mCircleIndicator;
    ImageButton tutorial_view_button_close;
    View viewTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App Settings
        this.setContentView(R.layout.tutorial_view);
        // Hides the status bar so the tutorial fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewTutorial = getWindow().getDecorView();
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#FD9E00"));
        viewTutorial.setBackgroundColor(Color.parseColor("#FD9E00"));

        // Donne les éléments.
        mIntroView = findViewById(R.id.tutorial_view_introview);
        mCircleIndicator = findViewById(R.id.tutorial_view_circle_indicator);
        tutorial_view_button_close = findViewById(R.id.tutorial_view_button_close);

        // Listener du bouton.
        tutorial_view_button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick already runs on the UI thread, so this Runnable executes immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller sees the tutorial as cancelled.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });

        // On donne la source des infos à afficher dans le tutoriel.
        Bundle extras = getIntent().getExtras();
        // toString lets the type extra be put as an int or a String, since "1" and 1 both match.
        // Without it, or with any value other than 1 or 2, the pager is never initialised.
        if (extras != null && extras.get("type") != null) {

            // Tutoriel de type 1
            if (extras.get("type").toString().compareTo("1") == 0) {

                // le nombre de pages max à la fois.
                mIntroView.setOffscreenPageLimit(1);

                // On initialise avec le nombre de pages nécessaire.
                mIntroView.init(getSupportFragmentManager(),
                        getResources().getStringArray(R.array.titles_tutorial_1),
                        getResources().getStringArray(R.array.texts_tutorial_1),
                        R.drawable.background_1);
                // Attached after init so the indicator picks up the pages just created.
                mCircleIndicator.setViewPager(mIntroView);
            }

            // Tutoriel de type 2
            else if (extras.get("type").toString().compareTo("2") == 0) {

                // Le nombre de pages max à la fois.
                mIntroView.setOffscreenPageLimit(3);

                // On initialise avec le nombre de pages nécessaire.
                mIntroView.init(getSupportFragmentManager(),
                        getResources().getStringArray(R.array.titles_tutorial_2),
                        getResources().getStringArray(R.array.texts_tutorial_2),
                        R.drawable.background_1, R.drawable.background_1,
                        R.drawable.background_1, R.drawable.background_1);
                mCircleIndicator.setViewPager(mIntroView);
            }
        }
    }

    // ------------------------------------ CYCLE DE VIE -------------------------
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cette méthode permet de supprimer les "child views" de la vu donnée en paramètre.
     * S'arrête dès qu'une AdapterView a été retirée.
     *
     * @param parent la vue dont on supprime les enfants
     */
    void removeAllChildViews(ViewGroup parent) {
        // Recurses into nested groups. An AdapterView is removed whole rather than descended into,
        // and the return ends the scan of that parent only, leaving its later children in place
        // while outer calls carry on.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (child instanceof AdapterView) {
                    parent.removeView(child);
                    return;
                }
                removeAllChildViews((ViewGroup) child);
            } else {
                parent.removeView(child);
                // The next child has moved into this index.
                i--;
            }
        }
    }

}
