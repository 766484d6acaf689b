/*
 * Adapts a list of Player objects to transfer-market rows showing name, salary and sale price.
 * Each row is inflated at full width with wrapped height, and all three values are bound as
 * HTML-parsed text. A null list gives zero rows.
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

public class RecyclerViewAdapterMercato extends RecyclerView.Adapter<RecyclerViewAdapterMercato.CustomViewHolder> {
    private List<Player> listPlayers;
    private Context mContext;


    public  RecyclerViewAdapterMercato(Context context, List<Player> listPlayers) {
        this.listPlayers = listPlayers;
        this.mContext = context;
    }



    @Override
    public RecyclerViewAdapterMercato.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);


        // The parent is passed only for layout resolution; attachToRoot is false because the
        // RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.row_mercato, viewGroup, false);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(lp);

        return new CustomViewHolder(root);
    }



    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        final Player player = listPlayers.get(position);

        customViewHolder.textPlayerName.setText(Html.fromHtml(player.nom));
        // Salary and price are strings passed to fromHtml as they are: no number or currency
        // formatting is done here, so the text appears exactly as stored on the Player.
        customViewHolder.textPlayerSalary.setText(Html.fromHtml(player.salaire));
        customViewHolder.textPlayerPrice.setText(Html.fromHtml(player.prix_vente));

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return (null != listPlayers ? listPlayers.size() : 0);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected AutofitTextView textPlayerName;
        protected AutofitTextView textPlayerSalary;
        protected AutofitTextView textPlayerPrice;

        /**
         * Looks up the three text views once per holder, so binding only sets their text.
         */
        public CustomViewHolder(View view) {
            super(view);

            // get your xml elements here for a row view:
            this.textPlayerName = view.findViewById(R.id.rowPlayersName);
            this.textPlayerSalary = view.findViewById(R.id.rowPlayersSalary);
            this.textPlayerPrice = view.findViewById(R.id.rowPlayersPrice);

        }
    }
}
