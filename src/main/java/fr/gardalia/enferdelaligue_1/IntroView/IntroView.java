/*
 * Builds a swipeable run of tutorial pages. init gives the pager an adapter that, for each
 * position, makes an IntroPage from the title, text and background at that index. Each page lays
 * its title and text out centred over its background. The page count comes from backgrounds alone,
 * so titles and texts need at least as many entries as backgrounds, or getItem throws for the
 * extra positions.
 */
package fr.gardalia.enferdelaligue_1.IntroView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tutorial pager: one page per background, each showing its title and its text over it.
 */
public class IntroView extends ViewPager {

    public IntroView(Context context) {
        super(context);
    }

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this before the pager is shown. The three arrays are held by reference, not copied, and
     * are read by position each time a page is made.
     */
    public void init(FragmentManager fragmentManager, final String[] titles, final String[] texts, final int... backgrounds) {
        setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                // Position n uses entry n of all three arrays, so the arrays must be in the same
                // order.
                return IntroPage.newInstance(titles[position], texts[position], backgrounds[position]);
            }

            @Override
            public int getCount() {
                return backgrounds.length;
            }
        });
    }

    /**
     * One tutorial page.
     */
    public static class IntroPage extends Fragment {

        /**
         * The values go into the arguments Bundle rather than into fields. This lets the fragment
         * manager recreate the page with them after the fragment is rebuilt.
         */
        static IntroPage newInstance(String title, String text, int background) {
            Bundle arguments = new Bundle();
            arguments.putString("title", title);
            arguments.putString("text", text);
            arguments.putInt("background", background);
            IntroPage page = new IntroPage();
            page.setArguments(arguments);
            return page;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            // background is a drawable resource id, passed unchanged from init.
            page.setBackgroundResource(getArguments().getInt("background"));

            TextView title = new TextView(getContext());
            title.setText(getArguments().getString("title"));
            title.setTextSize(24);
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("text"));
            // Both views get the same white, centred, padded style. They are added in order, so
            // the title sits above the text.
            for (TextView textView : new TextView[]{title, text}) {
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(32, 16, 32, 16);
                page.addView(textView);
            }
            return page;
        }
    }
}
