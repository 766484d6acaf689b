/*
 * Stand-in for the FancyButton widget (mehdi.sakout.fancybuttons), which no registry serves: a
 * button whose text and text colour show like any button's, drawn with a white rounded
 * background inside a border of the colour given to setBorderColor.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    private final GradientDrawable background = new GradientDrawable();

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        setBorderColor(Color.GRAY);
        setBackground(background);
    }

    public void setBorderColor(int color) {
        background.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), color);
        invalidate();
    }
}
