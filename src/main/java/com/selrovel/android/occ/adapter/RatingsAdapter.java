/*
 * Binds a list of ratings to RecyclerView rows. Each row shows the rating user's round picture or
 * a gender default, their name, the comment or a placeholder, a coloured verdict, and the creation
 * time. Tapping the picture opens that user's profile, but only when the context implements
 * FragmentActivity_Interface. The list reference and the context are given once in the constructor
 * and read on every bind.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.util.DataUtils;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.squareup.picasso.Picasso;

import de.torralix.occ.models.Rating;
import de.torralix.occ.models.User;

import java.util.List;

public class RatingsAdapter extends RecyclerView.Adapter<RatingsAdapter.MyViewHolder> {

    /**
     * Kept as the reference that was passed in; getItemCount reads its size directly, so the owner
     * must notify the adapter after changing it.
     */
    List<Rating> ratingList;
    private final int resRowId;

    private Context context;


    public RatingsAdapter(Context context, int resource, List<Rating> ratingList) {

        this.context = context;
        this.ratingList = ratingList;
        this.resRowId = resource;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the item view itself; the parent
        // is still passed so layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(resRowId, parent, false);

        return new MyViewHolder(itemView);
    }

     class MyViewHolder extends RecyclerView.ViewHolder {

         public TextView txtUsername;
         public TextView txtTime;
         public ImageView imgUserPic;
         public TextView txtUserComment;
         public TextView txtRating;

        public MyViewHolder(View rowView) {
            super(rowView);

            imgUserPic = (ImageView) rowView.findViewById(R.id.imgUserPic);
            txtUsername = (TextView) rowView.findViewById(R.id.txtUsername);
            txtRating = (TextView) rowView.findViewById(R.id.txtRating);
            txtTime = (TextView) rowView.findViewById(R.id.txtTime);
            txtUserComment = (TextView) rowView.findViewById(R.id.txtUserComment);
        }
    }

    @Override
    public int getItemCount() {
        return ratingList.size();

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final Rating rating = ratingList.get(position);

        // A null entry binds nothing, so the holder keeps whatever it last displayed.
        if(rating != null) {
            final User ratingUser = rating.ratingUser;

            //Setzen des UserPicture beziehungsweise Default Profilbild
            if(ratingUser != null) {
                if (ratingUser.picture != null) {
                    Picasso.with(getContext()).load(ratingUser.picture.url).transform(new CircleTransformation()).into(holder.imgUserPic);
                } else if (ratingUser.gender != null && ratingUser.gender == 1) {
                    Picasso.with(getContext()).load(R.drawable.profile_default_male_nocam).transform(new CircleTransformation()).into(holder.imgUserPic);
                } else {
                    Picasso.with(getContext()).load(R.drawable.profile_default_female_nocam).transform(new CircleTransformation()).into(holder.imgUserPic);
                }

                //Setzen des Usernames
                if(ratingUser.name != null)
                    holder.txtUsername.setText(ratingUser.name);
                else
                    holder.txtUsername.setText("");



            } else {
                // Cancelling any pending load stops an earlier Picasso request from filling this
                // recycled image after it has been cleared.
                Picasso.with(getContext()).cancelRequest(holder.imgUserPic);
                holder.imgUserPic.setImageDrawable(null);
                holder.txtUsername.setText("");
            }

            // The listener is replaced on every bind so a recycled row opens the profile of its
            // current rating user, which may be null.
            holder.imgUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(getContext() instanceof FragmentActivity_Interface)
                        ((FragmentActivity_Interface)getContext()).switchTo(ProfileFragment.newInstance(ratingUser),true);

                }
            });

                //Auslesen des UserComments
                if (rating.comment != null && !rating.comment.equals("")) {
                    holder.txtUserComment.setText(rating.comment);
                } else {
                    // The user name is HTML-encoded before it is wrapped in italic markup; a
                    // missing user or name gives an empty name inside the sentence.
                    String userName = ratingUser != null && ratingUser.name != null ? ratingUser.name : "";
                    // escape the user name so it is not interpreted as markup
                    holder.txtUserComment.setText(Html.fromHtml("<i>" + TextUtils.htmlEncode(String.valueOf(userName)) + " hat keinen Kommentar hinterlassen.</i>"));
                }

                //Auslesen der Rating Bewertung

                if (rating.rating != null) {

                    // Maps 1, 0 and -1 to positive (green), neutral (yellow) and negative (red);
                    // any other value, like a null rating, shows "-" in dark gray.
                    switch (rating.rating) {
                        case 1:
                            holder.txtRating.setText(getContext().getString(R.string.rating_positive));
                            holder.txtRating.setTextColor(getContext().getResources().getColor(R.color.green));
                            break;

                        case 0:
                            holder.txtRating.setText(getContext().getString(R.string.rating_neutral));
                            holder.txtRating.setTextColor(getContext().getResources().getColor(R.color.yellow));
                            break;

                        case -1:
                            holder.txtRating.setText(getContext().getString(R.string.rating_negative));
                            holder.txtRating.setTextColor(getContext().getResources().getColor(R.color.red));
                            break;

                        default:
                            holder.txtRating.setText("-");
                            holder.txtRating.setTextColor(getContext().getResources().getColor(R.color.darkGray));
                    }
                } else {
                    holder.txtRating.setText("-");
                    holder.txtRating.setTextColor(getContext().getResources().getColor(R.color.darkGray));
                }

            //Auslesen der Timestamp vom Kommentar
            String time = "";

            // The time defaults to an empty string, so a missing createdAt clears any time left
            // over from a recycled row.
            if(rating.createdAt != null)
                time = DataUtils.timeStringFormat(rating.createdAt);

            holder.txtTime.setText(time);
        }
    }


    private Context getContext(){
        return context;
    }

}
