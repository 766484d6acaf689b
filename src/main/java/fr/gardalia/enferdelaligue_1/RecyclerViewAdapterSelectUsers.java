/*
 * Shows users as rows with a profile image and nickname, highlighting those whose id is in the
 * host activity's listSelectedUsers. The context must be a SelectUsersActivity, because each bind
 * reads that list from it. After the activity changes the list and the rows are rebound, the
 * highlight follows. Images come from the Universal Image Loader singleton: a bundled default or a
 * per-user remote image.
 */
package fr.gardalia.enferdelaligue_1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import fr.gardalia.enferdelaligue_1.Entity.User;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterSelectUsers extends RecyclerView.Adapter<RecyclerViewAdapterSelectUsers.CustomViewHolder> {
    private List<User> listUsers;
    private Context mContext;

    /**
     * Reassigned to the same singleton on every bind rather than once.
     */
    private ImageLoader imageLoader;


    public  RecyclerViewAdapterSelectUsers(Context context, List<User> listUsers) {
        this.listUsers = listUsers;
        this.mContext = context;
    }



    @Override
    public RecyclerViewAdapterSelectUsers.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated without a parent, so the row's own root layout params from the XML are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_select_users, null);
        return new CustomViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        final User user = listUsers.get(position);

        final View v = customViewHolder.itemView;

        // Read from the activity on every bind, so the highlight reflects the list as it stands
        // when the row is bound.
        final ArrayList<String> arraySelectedUsers = ((SelectUsersActivity) mContext).listSelectedUsers;

        boolean userIsSelected = false;
        // Linear scan on id strings. Example: the list holds "12" and "40" and user.id is "40" —
        // the second comparison matches, the row turns grey, the tick shows, and the loop breaks.
        for(int i = 0; i < arraySelectedUsers.size(); i++) {
            if(arraySelectedUsers.get(i).compareTo(user.id) == 0) {
                v.setBackgroundColor(MainActivity.getContext().getResources().getColor(R.color.colorLightGrey4));

                v.findViewById(R.id.imageViewTickSelectUsers).setVisibility(View.VISIBLE);

                userIsSelected = true;

                break;
            }
        }

        // Both outcomes set the background and the tick, so a recycled row never keeps the
        // previous user's selection look.
        if(!userIsSelected) {
            v.setBackgroundColor(Color.WHITE);

            v.findViewById(R.id.imageViewTickSelectUsers).setVisibility(View.INVISIBLE);
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // extractThumbnail center-crops the bitmap to a 320x320 square, and
                        // createScaledBitmap sets that size without filtering.
                        return Bitmap.createScaledBitmap(ThumbnailUtils.extractThumbnail(bmp, 320, 320), 320, 320, false);
                    }
                })
                .build();


        imageLoader = ImageLoader.getInstance();
        // A zero border width is set on each bind, so every row draws its image with no border.
        customViewHolder.circularImageView.setBorderWidth(0.0F);
        if(user.has_profile_picture.compareTo("1") != 0) {
            StringBuilder urlUserProfileImage = new StringBuilder();
            urlUserProfileImage.append("assets://images/");
            urlUserProfileImage.append("default_profile_image_grey.png");
            imageLoader.displayImage(urlUserProfileImage.toString(), customViewHolder.circularImageView, options);
        }
        else {
            // The remote image path is built from the user's id, and the same processor options
            // are used.
            imageLoader.displayImage("https://www.app-host.example/data/profile_images/" + user.id + "/profile_image.jpg", customViewHolder.circularImageView, options);
        }

        // The nickname goes through Html.fromHtml, so entities in it are rendered.
        customViewHolder.textView.setText(Html.fromHtml(user.nickname));

    }


    @Override
    public int getItemCount() {
        return (null != listUsers ? listUsers.size() : 0);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView textView;
        protected RoundedImageView circularImageView;

        public CustomViewHolder(View view) {
            super(view);

            // get your xml elements here for a row view:
            this.textView = view.findViewById(R.id.userNicknameSelectUsers);
            this.circularImageView = view.findViewById(R.id.userProfileImageSelectUsers);

        }
    }
}
