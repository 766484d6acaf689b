/*
 * Adapts a list of Player objects to RecyclerView rows that show only each player's name. The list
 * passed to the constructor is kept by reference and read on each bind. Rows are inflated with the
 * context given to the constructor, and a null list gives zero rows.
 */
package fr.gardalia.enferdelaligue_1;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.gardalia.enferdelaligue_1.Entity.Player;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class RecyclerViewAdapterCompoPlayers extends RecyclerView.Adapter<RecyclerViewAdapterCompoPlayers.CustomViewHolder> {
    private List<Player> listPlayers;
    private Context mContext;


    public  RecyclerViewAdapterCompoPlayers(Context context, List<Player> listPlayers) {
        this.listPlayers = listPlayers;
        this.mContext = context;
    }



    @Override
    public RecyclerViewAdapterCompoPlayers.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);


        View root = inflater.inflate(R.layout.row_compo_players, viewGroup, false);
        // Replaces the inflated layout params so each row fills the list's width and wraps its
        // content's height.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);

        return new CustomViewHolder(root);
    }



    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        final Player player = listPlayers.get(position);

        // The name goes through Html.fromHtml, so markup or entities in nom are rendered rather
        // than shown as raw text.
        customViewHolder.textPlayerName.setText(Html.fromHtml(player.nom));

    }


    @Override
    public int getItemCount() {
        // A null list yields 0, so the RecyclerView shows nothing instead of failing.
        return (null != listPlayers ? listPlayers.size() : 0);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected AutofitTextView textPlayerName;

        public CustomViewHolder(View view) {
            super(view);

            // get your xml elements here for a row view:
            this.textPlayerName = view.findViewById(R.id.rowPlayersName);

        }
    }
}
