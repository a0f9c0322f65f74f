/*
 * Lists social interactions of one group kind, fixed at construction: GROUPED_TYPE_CAR rows show a
 * car with a request button, and any other group type shows a user with friend and chat buttons.
 * Because every row in an instance uses the same layout, createView inflates only when nothing is
 * recycled, and getView casts the tag straight to that type's holder. Each button carries its
 * SocialInteraction as its tag and shares one lazily created listener per button kind. On click, a
 * car request opens a web view, a friend click calls createPlatformFriendship, and a chat click
 * switches MainActivity to a ChatFragment.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.hub.HubGroupedListFragment;
import com.selrovel.android.occ.fragment.mailbox.ChatFragment;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.ui.fonts.ButtonBrandon;
import com.selrovel.android.occ.util.callbacks.PlatformFriendshipCallback;
import com.squareup.picasso.Picasso;

import de.torralix.occ.Api;
import de.torralix.occ.models.BaseModel;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.SocialInteraction;
import de.torralix.occ.models.User;

public class GroupedInteractionsAdapter extends ArrayAdapter<SocialInteraction> {
    private LayoutInflater mInflater;
    private HubGroupedListFragment.GroupedType groupType;
    private View.OnClickListener requestButtonClicked;
    private View.OnClickListener friendButtonClicked;
    private View.OnClickListener chatButtonClicked;

    public GroupedInteractionsAdapter(Context context, final HubGroupedListFragment.GroupedType groupType) {
        // The resource id -1 is never used for inflation, because getView is overridden and
        // inflates its own layouts.
        super(context, -1);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupType = groupType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = createView(convertView, parent);

        // The layout is decided by groupType alone, so all rows share one view type and no
        // getItemViewType override is needed.
        if (groupType == HubGroupedListFragment.GroupedType.GROUPED_TYPE_CAR)
            bindData_newCar((ViewHolder_NewCar) rowView.getTag(), position);
        else
            bindData_newUser((ViewHolder_NewUser) rowView.getTag(), position);

        return rowView;
    }

    protected View createView(View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            if (groupType == HubGroupedListFragment.GroupedType.GROUPED_TYPE_CAR) {
                rowView = mInflater.inflate(R.layout.row_hub_newcar, parent, false);

                ViewHolder_NewCar viewHolder = new ViewHolder_NewCar(rowView);
                rowView.setTag(viewHolder);
            } else {
                rowView = mInflater.inflate(R.layout.row_hub_newuser, parent, false);

                ViewHolder_NewUser viewHolder = new ViewHolder_NewUser(rowView);
                rowView.setTag(viewHolder);
            }
        }

        return rowView;
    }

    protected void bindData_newCar(final ViewHolder_NewCar holder, int position) {
        SocialInteraction colObj = getItem(position);

        // Empty defaults mean a non-car interaction renders with blank texts and no image.
        String name = "";
        String caption = "";
        String urlLowQuality = "";

        // select right data from model object
        if (colObj.thingType == BaseModel.ThingType.CAR) {
            // The cast assumes a CAR interaction holds a Car; its nick, model name and primary
            // picture URL fill the row.
            Car car = (Car) colObj.thing;
            name = car.nick;
            caption = car.carModel.name;
            urlLowQuality = car.primaryPicture.url;
        }

        holder.textView1.setText(name);
        holder.textView3.setText(caption);
        // An empty URL means no picture. The pending load is cancelled and the image cleared so
        // that a recycled row does not show the previous car.
        if (!urlLowQuality.equals("")) {
            Picasso.with(getContext()).load(urlLowQuality).into(holder.imageView_1);
        } else {
            Picasso.with(getContext()).cancelRequest(holder.imageView_1);
            holder.imageView_1.setImageDrawable(null);
        }

        // The interaction goes into the tag so that the single shared listener can tell which car
        // was pressed.
        holder.button1.setTag(colObj);
        holder.button1.setOnClickListener(requestButtonClicked());
    }

    protected void bindData_newUser(ViewHolder_NewUser holder, int position) {
        // select right data from model object
        SocialInteraction colObj = getItem(position);

        String name = "";
        String city = "";
        String urlSmall = "";

        // Only USER interactions are read; the picture URL is taken only when the user has a
        // picture, otherwise it stays empty.
        if(colObj.thingType == BaseModel.ThingType.USER){
            User user = (User) colObj.thing;
            name = user.name;
            city = user.town;
            if(user.picture != null){
                urlSmall = user.picture.url;
            }
        }

        holder.textView1.setText(name);
        holder.textView2.setText(city);
        // User pictures are cropped into a circle; an empty URL just clears the image.
        if (!urlSmall.equals("")) {
            Picasso.with(getContext()).load(urlSmall).transform(new CircleTransformation()).into(holder.imageView_1);
        }else{
            holder.imageView_1.setImageDrawable(null);
        }

        // Both buttons carry the same interaction, and their shared listeners read it back from
        // the tag.
        holder.button1.setTag(colObj);
        holder.button1.setOnClickListener(friendButtonClicked());

        holder.button2.setTag(colObj);
        holder.button2.setOnClickListener(chatButtonClicked());
    }

    private static class ViewHolder_NewCar {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView_1;
        public ButtonBrandon button1;

        public ViewHolder_NewCar(View rowView) {
            textView1       = (TextView)		rowView.findViewById(R.id.textView1);
            textView2       = (TextView)		rowView.findViewById(R.id.textView2);
            textView3       = (TextView)		rowView.findViewById(R.id.textView3);
            imageView_1     = (ImageView)     	rowView.findViewById(R.id.imageView_1);
            button1         = (ButtonBrandon) 	rowView.findViewById(R.id.button1);
        }
    }

    /**
     * The user row's two buttons are ImageViews found under the imageButton ids.
     */
    private static class ViewHolder_NewUser {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView_1;
        public ImageView button1;
        public ImageView button2;

        public ViewHolder_NewUser(View rowView) {
            textView1       = (TextView)        rowView.findViewById(R.id.textView1);
            textView2       = (TextView)        rowView.findViewById(R.id.textView2);
            textView3       = (TextView)        rowView.findViewById(R.id.textView3);
            imageView_1     = (ImageView)       rowView.findViewById(R.id.imageView_1);
            button1         = (ImageView)       rowView.findViewById(R.id.imageButton1);
            button2         = (ImageView)       rowView.findViewById(R.id.imageButton2);
        }
    }

    /**
     * The listener is created on the first call and cached in its field, so every car row gets the
     * same instance. Tags that are not CAR interactions are ignored.
     */
    protected View.OnClickListener requestButtonClicked() {
        if (requestButtonClicked == null) {
            requestButtonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialInteraction colObj = (SocialInteraction) view.getTag();
                    if (colObj.thingType == BaseModel.ThingType.CAR) {
                        Car car = (Car) colObj.thing;
                        // Builds the request URL from the car's nickUrl through the Api singleton
                        // and opens it in WebviewActivity.
                        final String carUrl = Api.getInstance().getUrlForNewCarRequest(car.nickUrl);
                        Intent intent = WebviewActivity.intentTo(getContext(), carUrl);
                        getContext().startActivity(intent);
                    }
                }
            };
        }
        return requestButtonClicked;
    }

    protected View.OnClickListener friendButtonClicked() {
        if (friendButtonClicked == null) {
            friendButtonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialInteraction colObj = (SocialInteraction) view.getTag();
                    if (colObj.thingType == BaseModel.ThingType.USER) {
                        User user = (User) colObj.thing;
                        // Sends a friendship request with the user's token; the outcome is handled
                        // by a PlatformFriendshipCallback bound to this context.
                        Api.getInstance().createPlatformFriendship(getContext(), user.token, new PlatformFriendshipCallback(getContext()));
                    }
                }
            };
        }
        return friendButtonClicked;
    }

    /**
     * Cached in the same way as the other listeners. The click casts the adapter's context
     * directly to MainActivity, so the adapter must be created with a MainActivity.
     */
    protected View.OnClickListener chatButtonClicked() {
        if (chatButtonClicked == null) {
            chatButtonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SocialInteraction colObj = (SocialInteraction) view.getTag();
                    if (colObj.thingType == BaseModel.ThingType.USER) {
                        User user = (User) colObj.thing;

                        // The chat is opened from the user's token and name, and switchTo receives
                        // true as its second argument.
                        ChatFragment chatFragment = ChatFragment.newInstance(user.token, user.name);
                        ((MainActivity)getContext()).switchTo(chatFragment, true);
                    }
                }
            };
        }
        return chatButtonClicked;
    }
}
