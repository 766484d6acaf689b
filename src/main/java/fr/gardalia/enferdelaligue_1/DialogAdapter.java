/*
 * Adapts a list of DialogChoice items for a list view, where each choice names its own item layout
 * and the id of the TextView that shows its text. getView inflates that layout when no view is
 * recycled or when the recycled view came from another layout. It keeps a ViewHolder in the view's
 * tag, then sets the choice's text.
 */
package fr.gardalia.enferdelaligue_1;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.gardalia.enferdelaligue_1.Entity.DialogChoice;

import java.util.ArrayList;

public class DialogAdapter extends ArrayAdapter<DialogChoice> {
    private LayoutInflater layoutInflater;

    public DialogAdapter(Context context, ArrayList<DialogChoice> arrayWithDialogChoices)
    {
        // Resource 0 is passed up because getView never uses ArrayAdapter's own inflation; each
        // row's layout comes from its DialogChoice.
        super(context, 0, arrayWithDialogChoices);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        final DialogChoice item = getItem(position);
        ViewHolder holder = null;

        // A recycled view is reused only when it was inflated with this choice's layout. Only its
        // text is replaced.
        if (view == null || ((ViewHolder) view.getTag()).viewLayoutItemResource != item.getViewLayoutItemResource()) {
            view = layoutInflater.inflate(item.getViewLayoutItemResource(), parent, false);
            holder = new ViewHolder();
            holder.viewLayoutItemResource = item.getViewLayoutItemResource();
            holder.textView         = view.findViewById(item.idTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Log.i("TEST", "Position : " + position + ", viewHolder.textView : " + holder.textView);
        holder.textView.setText(item.getText());

        return view;
    }

    private static class ViewHolder {
        /**
         * The layout the view was inflated from, compared when a view is reused.
         */
        int viewLayoutItemResource;
        TextView textView;
    }

}
