/*
 * Shows selected players as FancyButton rows whose colours depend on whether the player has a
 * club. A tap on the button of a player with a club is forwarded as a click on the whole row, so
 * any click listener attached to the row view receives it. Taps on players without a club are
 * ignored. The list is kept by reference and a null list gives zero rows.
 */
package fr.gardalia.enferdelaligue_1;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.gardalia.enferdelaligue_1.Entity.Player;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class RecyclerViewAdapterCompoSelectedPlayers extends RecyclerView.Adapter<RecyclerViewAdapterCompoSelectedPlayers.CustomViewHolder> {
    private List<Player> listPlayers;
    private Context mContext;


    public  RecyclerViewAdapterCompoSelectedPlayers(Context context, List<Player> listPlayers) {
        this.listPlayers = listPlayers;
        this.mContext = context;
    }



    @Override
    public RecyclerViewAdapterCompoSelectedPlayers.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);


        // Inflates the row into the parent for layout purposes, then sets fresh params so the row
        // spans the full width and wraps its height.
        View root = inflater.inflate(R.layout.row_compo_selected_players, viewGroup, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);

        return new CustomViewHolder(root);
    }



    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        final Player player = listPlayers.get(position);

        // The row view is captured so the button's listener can forward its tap to it.
        final View v = customViewHolder.itemView;

        customViewHolder.textPlayerName.setText(player.nom);
        // A non-null club picks one text and border colour pair, and a null club picks the other.
        // Both branches set both colours, so a recycled row never keeps the previous player's
        // pair.
        if(player.club != null) {
            customViewHolder.textPlayerName.setTextColor(Color.parseColor("#0008aa"));
            customViewHolder.textPlayerName.setBorderColor(Color.parseColor("#223acc"));
        }
        else {
            customViewHolder.textPlayerName.setTextColor(Color.parseColor("#666666"));
            customViewHolder.textPlayerName.setBorderColor(Color.parseColor("#25896E"));
        }

        // A new listener is set on every bind and replaces the one a recycled holder had, so the
        // captured player is always the row's current one.
        customViewHolder.textPlayerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(player.club != null) {
                    // performClick on the row view runs whatever click listener the row view has.
                    // This adapter sets none, so with none attached the tap has no effect.
                    v.performClick();
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return (null != listPlayers ? listPlayers.size() : 0);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected FancyButton textPlayerName;

        public CustomViewHolder(View view) {
            super(view);

            // get your xml elements here for a row view:
            this.textPlayerName = view.findViewById(R.id.rowPlayersName);

        }
    }
}
