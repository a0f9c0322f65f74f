/*
 * Turns a list of social-feed entries into ListView rows, each row being one of nine kinds. Each
 * entry is wrapped in CustomSocialInteraction, whose InteractionType picks the layout that
 * createView inflates and the bind method that getView then calls with the row's cached view
 * holder. Rating, new-car, grouped and CMS-document rows fill in text and images, loading pictures
 * through Picasso; social group, post, badge and unknown entries show a fixed layout. Click
 * listeners are created once and shared by all rows, and they read the row's data from the clicked
 * view's tag. A CMS row's read-more state lives on its wrapper, so it survives view recycling.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.activity.WebviewActivity;
import com.selrovel.android.occ.fragment.mailbox.ChatFragment;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.ui.TintedDrawable;
import com.selrovel.android.occ.ui.fonts.ButtonBrandon;
import com.selrovel.android.occ.util.DataUtils;
import com.squareup.picasso.Picasso;

import de.torralix.occ.Api;
import de.torralix.occ.models.BaseModel.ThingType;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.CmsDocument;
import de.torralix.occ.models.EmptyThing;
import de.torralix.occ.models.SocialInteraction;
import de.torralix.occ.models.User;
import de.torralix.occ.models.UserRating;

import java.util.List;

/**
 * Adapter fuer die UserAktivitaeten.
 */
public class UserInteractionAdapter extends ArrayAdapter<UserInteractionAdapter.CustomSocialInteraction> {
    /**
     * Obtained once from the context's system service and reused to inflate every row layout.
     */
    private LayoutInflater mInflater;

    /**
     * Kept so the read-more handler can post a scroll to the toggled row after the data set
     * changes.
     */
    private final ListView list;
    /**
     * Number of description lines a collapsed CMS-document row shows; the read-more button appears
     * only when the full text is longer than this.
     */
    private final int cms_Document_Description_Rows = 5;
    /**
     * Each of these three listeners is created lazily by its method of the same name and then
     * shared by every row. This works because they read what they act on from the clicked view's
     * tag rather than from captured state.
     */
    private View.OnClickListener readMoreButtonClicked;
    private View.OnClickListener followButtonClicked;
    private View.OnClickListener chatButtonClicked;

    /**
     * Rows are bound from items added through ArrayAdapter's own methods; list must be the
     * ListView this adapter feeds, because the read-more handler scrolls it.
     */
    public UserInteractionAdapter(Context context, ListView list) {
        // ArrayAdapter's own row inflation is never used because getView is overridden, so -1
        // stands where a layout id would go.
        super(context, -1);
        mInflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
    }

    /**
     * Gets a recycled or fresh row from createView, then picks the bind method by the item's view
     * type. ListView only passes back a convertView of the same view type, so the tag cast here
     * matches the holder that createView attached. Social group, post, badge and unknown rows have
     * no holder and no binding; their fixed layout is shown as is.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // General ListView optimization code.
        View rowView = createView(position, convertView, parent);
        // Both grouped kinds share one holder and one bind method; the method itself chooses the
        // heading text from interactionType.
        if (getItemViewType(position) == InteractionType.VIEW_TYPE_NEWUSER_GROUP.getValue()) {
            bindData_Grouped((ViewHolder_Grouped) rowView.getTag(), position);
        }
        else if (getItemViewType(position) == InteractionType.VIEW_TYPE_NEWCAR_GROUP.getValue()) {
            bindData_Grouped((ViewHolder_Grouped) rowView.getTag(), position);
        }
        else if (getItemViewType(position) == InteractionType.VIEW_TYPE_SOCIALGROUP.getValue()) {
        }
        else if (getItemViewType(position) == InteractionType.VIEW_TYPE_SOCIALPOST.getValue()) {
        }
        else if (getItemViewType(position) == InteractionType.VIEW_TYPE_BADGE.getValue()) {
        }
        else if (getItemViewType(position) == InteractionType.VIEW_TYPE_USERRATING.getValue()) {
            bindData_Rating((ViewHolder_Rating) rowView.getTag(), position);
        }
        else if (getItemViewType(position) == InteractionType.VIEW_TYPE_CMSDOCUMENT.getValue()) {
            bindData_CMS_documents((ViewHolder_CMS_Document) rowView.getTag(), position);
        }
        else if (getItemViewType(position) == InteractionType.VIEW_TYPE_NEWCAR.getValue()) {
            bindData_Follow_newCar((ViewHolder_Follow_NewCar) rowView.getTag(), position);
        }
        return rowView;
    }

    /**
     * Nine types, one per InteractionType constant. ListView needs every value from
     * getItemViewType to lie below this count, which holds because the enum values run from 0 to
     * 8.
     */
    @Override
    public int getViewTypeCount() {
        return InteractionType.values().length;
    }

    /**
     * The type is stored on the wrapper at construction, so this lookup stays stable while the
     * item is in the adapter.
     */
    @Override
    public int getItemViewType(int position) {
        CustomSocialInteraction interaction = getItem(position);
        return interaction.interactionType.getValue();
    }

    /**
     * Inflates a new row only when nothing is recycled, and attaches the matching view holder as
     * its tag so findViewById runs once per row view. A recycled convertView is returned
     * unchanged, with its existing tag reused.
     */
    protected View createView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Grouped new-member and new-car rows use the same layout and holder.
            if (getItemViewType(position)== InteractionType.VIEW_TYPE_NEWUSER_GROUP.getValue()) {
                rowView = mInflater.inflate(R.layout.row_hub_grouped_cars_members, parent, false);
                rowView.setTag(new ViewHolder_Grouped(rowView));
            }
            else if (getItemViewType(position)==InteractionType.VIEW_TYPE_NEWCAR_GROUP.getValue()) {
                rowView = mInflater.inflate(R.layout.row_hub_grouped_cars_members, parent, false);
                rowView.setTag(new ViewHolder_Grouped(rowView));
            }
            else if (getItemViewType(position)==InteractionType.VIEW_TYPE_SOCIALGROUP.getValue()) {
                // These kinds get the placeholder layout and no tag, so getView must not read a
                // holder for them.
                rowView = mInflater.inflate(R.layout.row_hub_unknowntype, parent, false);
            }
            else if (getItemViewType(position)==InteractionType.VIEW_TYPE_SOCIALPOST.getValue()) {
                rowView = mInflater.inflate(R.layout.row_hub_unknowntype, parent, false);
            }
            else if (getItemViewType(position)==InteractionType.VIEW_TYPE_BADGE.getValue()) {
                rowView = mInflater.inflate(R.layout.row_hub_unknowntype, parent, false);
            }
            else if (getItemViewType(position)==InteractionType.VIEW_TYPE_USERRATING.getValue()) {
                rowView = mInflater.inflate(R.layout.row_hub_rating, parent, false);
                rowView.setTag(new ViewHolder_Rating(rowView));
            }
            else if (getItemViewType(position)==InteractionType.VIEW_TYPE_CMSDOCUMENT.getValue()) {
                rowView = mInflater.inflate(R.layout.row_hub_cms_document, parent, false);
                rowView.setTag(new ViewHolder_CMS_Document(rowView));
            }
            else if (getItemViewType(position)==InteractionType.VIEW_TYPE_NEWCAR.getValue()) {
                rowView = mInflater.inflate(R.layout.row_hub_follow_newcar, parent, false);
                rowView.setTag(new ViewHolder_Follow_NewCar(rowView));
            }
            else {
                rowView = mInflater.inflate(R.layout.row_hub_unknowntype, parent, false);
            }
        }
        return rowView;
    }

    /**
     * Builds the line "<rating user> hat <rated user> bewertet" with both names enlarged by 10
     * percent and colored differently, plus a time stamp, a positive or negative icon and two
     * round profile pictures. Assumes the interaction's thing is a UserRating with both users set.
     */
    protected void bindData_Rating(final ViewHolder_Rating holder, int position) {
        CustomSocialInteraction interaction = getItem(position);
        String time = "";
        String user_picurl = "";
        String ratedUser_picurl = "";

        UserRating thing = (UserRating)interaction.interaction.thing;
        SpannableString span1 = new SpannableString(thing.ratingUser.name);
        span1.setSpan(new RelativeSizeSpan(1.1f), 0,span1.length(), 0);
        span1.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.grayBackground)), 0, span1.length(), 0);
        SpannableString span2 = new SpannableString(thing.ratedUser.name);
        span2.setSpan(new RelativeSizeSpan(1.1f), 0,span2.length(), 0);
        span2.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.blueDark)), 0, span2.length(), 0);
        // TextUtils.concat keeps the spans of its pieces, so the two names keep their size and
        // color inside the combined text.
        CharSequence t = TextUtils.concat(span1, " hat ", span2, " bewertet");

        // The more recent timestamp wins: updatedAt if present, else createdAt; with neither, the
        // time text stays empty.
        if (interaction.interaction.updatedAt != null) {
            time = DataUtils.timeStringFormat(interaction.interaction.updatedAt);
        }
        else if (interaction.interaction.createdAt != null) {
            time = DataUtils.timeStringFormat(interaction.interaction.createdAt);
        }

        if (thing.ratingUser.picture != null) {
            user_picurl = thing.ratingUser.picture.url;
        }
        if (thing.ratedUser.picture != null) {
            ratedUser_picurl = thing.ratedUser.picture.url;
        }

        // Only a rating of exactly 1 counts as positive; any other value, such as 0 or -1, shows
        // the red negative icon.
        if (thing.rating == 1) {
            TintedDrawable td = new TintedDrawable(getContext().getResources(), R.drawable.hub_rating_pos, R.color.green);
            holder.imageView_rating_icon.setImageDrawable(td.get());
        }
        else {
            TintedDrawable td = new TintedDrawable(getContext().getResources(), R.drawable.hub_rating_neg, R.color.red);
            holder.imageView_rating_icon.setImageDrawable(td.get());
        }

        holder.textView1.setText(t, TextView.BufferType.SPANNABLE);
        holder.textView2.setText(time);

        // Without a picture URL, a default avatar is chosen by gender: 1 gives the male image, and
        // any other value or null gives the female one. Both paths use the same crop and circle
        // transform, so the placeholders match real photos.
        if (!user_picurl.equals("")) {
            Picasso.with(getContext()).load(user_picurl).centerCrop().fit().transform(new CircleTransformation()).into(holder.imageView_1);
        }
        else {
            if (thing.ratingUser.gender != null && thing.ratingUser.gender == 1) {
                Picasso.with(getContext()).load(R.drawable.profile_default_male_nocam).centerCrop().fit().transform(new CircleTransformation()).into(holder.imageView_1);
            }
            else {
                Picasso.with(getContext()).load(R.drawable.profile_default_female_nocam).centerCrop().fit().transform(new CircleTransformation()).into(holder.imageView_1);
            }
        }
        if (!ratedUser_picurl.equals("")) {
            Picasso.with(getContext()).load(ratedUser_picurl).centerCrop().fit().transform(new CircleTransformation()).into(holder.imageView_2);
        }
        else {
            if (thing.ratedUser.gender != null && thing.ratedUser.gender == 1) {
                Picasso.with(getContext()).load(R.drawable.profile_default_male_nocam).centerCrop().fit().transform(new CircleTransformation()).into(holder.imageView_2);
            }
            else {
                Picasso.with(getContext()).load(R.drawable.profile_default_female_nocam).centerCrop().fit().transform(new CircleTransformation()).into(holder.imageView_2);
            }
        }
    }

    /**
     * Fills a new-car row with a fixed heading, the owner's name, a two-line message naming the
     * car's nick, the car's primary picture and the owner's picture. Only CAR interactions fill
     * these values; any other thing type leaves name, description and pictures empty. The two
     * buttons carry the SocialInteraction in their tag for the shared follow and chat listeners.
     */
    protected void bindData_Follow_newCar(final ViewHolder_Follow_NewCar holder, int position) {
        CustomSocialInteraction interaction = getItem(position);
        String title = "CarUnity";
        String name = "";
        String description = "";
        String time = "";

        String owner_picurl = "";
        String creator_picurl = "";

        if (interaction.interaction.updatedAt != null) {
            time = DataUtils.timeStringFormat(interaction.interaction.updatedAt);
        }
        else if (interaction.interaction.createdAt != null) {
            time = DataUtils.timeStringFormat(interaction.interaction.createdAt);
        }

        if (interaction.interaction.thingType== ThingType.CAR) {
            Car thing = (Car) interaction.interaction.thing;
            name = thing.user.name;
            // For a car nicknamed "Blitz" this reads "hat Blitz", then a line break, then "in die
            // CarUnity gebracht!".
            description = "hat "+thing.nick+"\nin die CarUnity gebracht!";
            if (thing.primaryPicture != null && thing.primaryPicture.url != null) {
                owner_picurl = thing.primaryPicture.url;
            }
            if (thing.user.picture != null) {
                creator_picurl = thing.user.picture.url;
            }
        }

        holder.textView1.setText(title, TextView.BufferType.SPANNABLE);
        holder.textView2.setText(time);
        holder.textView_title.setText(name);
        holder.textView_description.setText(description);

        if (!owner_picurl.equals("")) {
            Picasso.with(getContext()).load(owner_picurl).into(holder.imageView_1);
        }
        else {
            // cancelRequest stops a load still pending from the row's previous item, so an old
            // image cannot arrive after the view was cleared for this one.
            Picasso.with(getContext()).cancelRequest(holder.imageView_1);
            holder.imageView_1.setImageDrawable(null);
        }
        if (!creator_picurl.equals("")) {
            Picasso.with(getContext()).load(creator_picurl).into(holder.imageView_2);
        }
        else {
            Picasso.with(getContext()).cancelRequest(holder.imageView_2);
            holder.imageView_2.setImageDrawable(null);
        }
        // The tag and the shared listener together tell the click handler which item the button
        // belongs to, even after the row is recycled.
        holder.button1.setTag(interaction.interaction);
        holder.button1.setOnClickListener(followButtonClicked());

        holder.button2.setTag(interaction.interaction);
        holder.button2.setOnClickListener(chatButtonClicked());
    }

    /**
     * Returns the shared follow listener, creating it on first use. A click opens WebviewActivity
     * on the URL that Api builds from the car's nickUrl; clicks on non-car interactions do
     * nothing.
     */
    protected View.OnClickListener followButtonClicked() {
        if (followButtonClicked == null) {
            followButtonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Neues Auto folgen
                    SocialInteraction interaction  = (SocialInteraction) v.getTag();
                    if (interaction.thingType== ThingType.CAR) {
                        Car car = (Car) interaction.thing;

                        Intent i = WebviewActivity.intentTo(getContext(), Api.getInstance().getUrlForNewCarRequest(car.nickUrl) );
                        getContext().startActivity(i);
                    }
                }
            };
        }
        return followButtonClicked;
    }

    /**
     * Returns the shared chat listener, creating it on first use. A click opens a ChatFragment for
     * the car owner's token and name through MainActivity.switchTo, so the adapter's context must
     * be a MainActivity.
     */
    protected View.OnClickListener chatButtonClicked() {
        if (chatButtonClicked == null) {
            chatButtonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //chat
                    SocialInteraction interaction  = (SocialInteraction) v.getTag();
                    if (interaction.thingType== ThingType.CAR) {
                        Car car = (Car) interaction.thing;
                        ChatFragment f = ChatFragment.newInstance(car.user.token, car.user.name);
                        ((MainActivity)getContext()).switchTo(f, true);
                    }
                }
            };
        }
        return chatButtonClicked;
    }

    /**
     * Shows a heading with the group size, up to six thumbnails and a "+n" counter for the rest.
     * Users appear as blue-backed round avatars and cars as cropped primary pictures. For eight
     * items, six thumbnails show and the counter reads "+2"; for three items, three thumbnails
     * show and the counter is hidden.
     */
    protected void bindData_Grouped(final ViewHolder_Grouped holder, int position) {
        CustomSocialInteraction interaction = getItem(position);

        if (interaction.interactionType==InteractionType.VIEW_TYPE_NEWUSER_GROUP) {
            holder.textView1.setText(interaction.interactionList.size()+ " NEUE CARUNITY MITGLIEDER IN DEINER NÄHE!");
        }
        else {
            holder.textView1.setText(interaction.interactionList.size()+ " NEUE CARUNITY AUTOS IN DEINER NÄHE!");
        }

        //setInvisible on all
        ImageView[] IMGS = {holder.imageView_1, holder.imageView_2, holder.imageView_3, holder.imageView_4, holder.imageView_5, holder.imageView_6};
        // All six slots are hidden first because a recycled row may still show slots from a larger
        // group.
        for (int j=0; j< IMGS.length; j++) {
            IMGS[j].setVisibility(View.INVISIBLE);
        }

        //set picture and set visible on all with pictures
        for (int i=0; i< interaction.interactionList.size() && i< IMGS.length; i++) {
            IMGS[i].setVisibility(View.VISIBLE);
            SocialInteraction thing = interaction.interactionList.get(i);
            if (thing.thingType== ThingType.USER) {
                IMGS[i].setBackgroundResource(R.drawable.circle_blue);
                User user = (User) thing.thing;
                // A user with a picture object and a non-null URL loads that URL, or a
                // gender-based default avatar when the URL is empty. A user without either gets a
                // cleared slot, with any pending load cancelled.
                if (user.picture != null && user.picture.url != null) {
                    String picurl = user.picture.url;
                    if (!picurl.equals("")) {
                        Picasso.with(getContext()).load(picurl).centerCrop().fit().transform(new CircleTransformation()).into(IMGS[i]);
                    }
                    else {
                        if (user.gender != null && user.gender == 1) {
                            Picasso.with(getContext()).load(R.drawable.profile_default_male_nocam).centerCrop().fit().transform(new CircleTransformation()).into(IMGS[i]);
                        }
                        else {
                            Picasso.with(getContext()).load(R.drawable.profile_default_female_nocam).centerCrop().fit().transform(new CircleTransformation()).into(IMGS[i]);
                        }
                    }
                }
                else {
                    Picasso.with(getContext()).cancelRequest(IMGS[i]);
                    IMGS[i].setImageDrawable(null);
                }
            }
            else if (thing.thingType== ThingType.CAR) {
                Car car = (Car) thing.thing;
                // Cars are loaded without the circle transform used for users.
                if (car.primaryPicture != null && car.primaryPicture.url != null) {
                    String picurl = car.primaryPicture.url;
                    Picasso.with(getContext()).load(picurl).centerCrop().fit().into(IMGS[i]);
                }
            }
        }

        // The counter is the group size minus the six slots, shown only when that difference is
        // positive.
        holder.textView2.setText("");
        if (interaction.interactionList.size()-IMGS.length > 0) {
            holder.textView3.setText("+"+(interaction.interactionList.size()-IMGS.length));
            holder.textView3.setVisibility(View.VISIBLE);
        }
        else {
            holder.textView3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * <strong>AUFKLAPPBARE LISTEN:</strong><br>
     *          Die Beschreibung wird vor dem Zeichnen auf cms_Document_Description_Rows Zeilen gekuerzt
     *          und laesst sich ueber den Button auf- und zuklappen.<br>
     */
    protected void bindData_CMS_documents(final ViewHolder_CMS_Document holder, int position) {
        final CustomSocialInteraction interaction = getItem(position);
        String title = "";
        String description = "";
        String time = "";

        String picurl = "";

        if (interaction.interaction.updatedAt != null) {
            time = DataUtils.timeStringFormat(interaction.interaction.updatedAt);
        }
        else if (interaction.interaction.createdAt != null) {
            time = DataUtils.timeStringFormat(interaction.interaction.createdAt);
        }

        // The EmptyThing check lets a CMS interaction with no resolved document fall back to an
        // empty title, body and picture. Only the first of the document's pictures is shown.
        if (interaction.interaction.thingType== ThingType.CMS_DOCUMENT && !(interaction.interaction.thing instanceof EmptyThing)) {
            CmsDocument thing = (CmsDocument) interaction.interaction.thing;
            title = thing.title;
            description = thing.body;
            if (!thing.pictures.isEmpty()) {
                picurl = thing.pictures.get(0).url;
            }
        }

        holder.textView1.setText(title);
        holder.textView2.setText(time);
        holder.textView3.setText(description);

        // Lifting the line limit before layout lets the pre-draw listener measure the full
        // description, even when the recycled view was collapsed for its previous item.
        holder.textView3.setMaxLines(Integer.MAX_VALUE);
        if (!picurl.equals("")) {
            Picasso.with(getContext()).load(picurl).into(holder.imageView_1);
        }
        else {
            Picasso.with(getContext()).cancelRequest(holder.imageView_1);
            holder.imageView_1.setImageDrawable(null);
        }

        // Runs once, just before the next draw, when the full line count is known. It shows the
        // button only for descriptions longer than cms_Document_Description_Rows, then applies the
        // collapsed or expanded limit from the item's readMore. Removing itself keeps it from
        // running on every frame, and returning true lets that draw go ahead. Example: 8 lines
        // with readMore false give 5 visible lines and "weiterlesen"; 3 lines hide the button.
        holder.textView3.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (holder.textView3.getLineCount() > cms_Document_Description_Rows) {
                            holder.button.setVisibility(View.VISIBLE);
                        }
                        else {
                            holder.button.setVisibility(View.GONE);
                        }
                        if (!interaction.readMore) {
                            holder.textView3.setMaxLines(cms_Document_Description_Rows);
                            holder.button.setText("weiterlesen");
                        } else {
                            holder.textView3.setMaxLines(Integer.MAX_VALUE);
                            holder.button.setText("weniger");
                        }
                        holder.textView3.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                }
        );

        // Der onClickListener wird bei jeder Erstellung neu gesetzt
        holder.button.setTag(interaction);
        holder.button.setOnClickListener(
                readMoreButtonClicked()
        );
    }

    /**
     * Returns the shared read-more listener, creating it on first use. A click flips readMore on
     * the wrapper held in the button's tag, then rebinds the rows through notifyDataSetChanged.
     * That rebind runs bindData_CMS_documents again, which applies the new line limit and button
     * text.
     */
    protected View.OnClickListener readMoreButtonClicked() {
        if (readMoreButtonClicked == null) {
            readMoreButtonClicked = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   final CustomSocialInteraction interaction = (CustomSocialInteraction)v.getTag();
                    if (!interaction.readMore) {
                        interaction.readMore = true;
                    }
                    else {
                        interaction.readMore = false;
                    }
                    notifyDataSetChanged();
                    // Posting delays the scroll until the list has handled the data-set change;
                    // getPosition finds the wrapper's index in the adapter, and setSelection
                    // brings that row to the top.
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            list.setSelection(getPosition(interaction));
                        }
                    });
                }
            };
        }
        return readMoreButtonClicked;
    }

    /**
     * Wrapper um die Daten zur Anzeige.
     */
    public static class CustomSocialInteraction {
        /**
         * The grouped constructor leaves interaction null and the single-entry one leaves
         * interactionList null, so each bind method reads only the field its view type fills.
         */
        public final SocialInteraction interaction;
        public final List<SocialInteraction> interactionList;
        public final InteractionType interactionType;

        /**
         * Whether the CMS description is expanded; it is kept on the data rather than the view so
         * it survives row recycling. Only the single-entry constructor initialises it, to false.
         */
        private Boolean readMore;

        /**
         * Used for the two grouped kinds; the caller supplies the type, which decides the heading
         * text in bindData_Grouped.
         */
        public CustomSocialInteraction(List<SocialInteraction> grouped, InteractionType groupedInteractionsType){
            this.interactionType = groupedInteractionsType;
            this.interactionList = grouped;
            this.interaction = null;
        }

        /**
         * Derives the view type from the thing type, which must not be null. Car, user rating and
         * CMS document are matched by enum constant; social group, post and badge are matched by
         * the lowercased text of toString, so a constant printing as "SocialGroup" matches
         * "socialgroup". Anything else becomes VIEW_TYPE_UNKNOWN.
         */
        public CustomSocialInteraction(SocialInteraction interaction) {
            this.interaction = interaction;
            this.interactionList = null;
            readMore = false;

            if (interaction.thingType.equals(ThingType.CAR)) {
                interactionType = InteractionType.VIEW_TYPE_NEWCAR;
            }
            else if (interaction.thingType.toString().toLowerCase().equals("socialgroup")) {
                interactionType = InteractionType.VIEW_TYPE_SOCIALGROUP;
            }
            else if (interaction.thingType.toString().toLowerCase().equals("socialpost")) {
                interactionType = InteractionType.VIEW_TYPE_SOCIALPOST;
            }
            else if (interaction.thingType.toString().toLowerCase().equals("badge")) {
                interactionType = InteractionType.VIEW_TYPE_BADGE;
            }
            else if (interaction.thingType.equals(ThingType.USER_RATING)) {
                interactionType = InteractionType.VIEW_TYPE_USERRATING;
            }
            else if (interaction.thingType.equals(ThingType.CMS_DOCUMENT)) {
                interactionType = InteractionType.VIEW_TYPE_CMSDOCUMENT;
            }
            else {
                interactionType = InteractionType.VIEW_TYPE_UNKNOWN;
            }
        }
    }

    /**
     * Each constant's value equals its position in declaration order; a new constant needs the
     * next value so that view types stay below getViewTypeCount.
     */
    public enum InteractionType {
        VIEW_TYPE_UNKNOWN(0),
        VIEW_TYPE_NEWUSER_GROUP(1),
        VIEW_TYPE_NEWCAR_GROUP(2),
        VIEW_TYPE_SOCIALGROUP(3),
        VIEW_TYPE_SOCIALPOST(4),
        VIEW_TYPE_BADGE(5),
        VIEW_TYPE_USERRATING(6),
        VIEW_TYPE_CMSDOCUMENT(7),
        VIEW_TYPE_NEWCAR(8);

        private int _value;

        InteractionType(int Value) {
            this._value = Value;
        }

        public int getValue() { return _value; }
    }

    /**
     * Dies reduziert findViewById() Aufrufe.
     */
    private static class ViewHolder_Rating {
        public TextView textView1;
        public TextView textView2;
        public ImageView imageView_1;
        public ImageView imageView_2;
        public ImageView imageView_rating_icon;

        public ViewHolder_Rating(View rowView) {
            this.textView1 = (TextView) rowView.findViewById(R.id.textView1);
            this.textView2 = (TextView) rowView.findViewById(R.id.textView2);
            this.imageView_1 = (ImageView) rowView.findViewById(R.id.imageView_1);
            this.imageView_2 = (ImageView) rowView.findViewById(R.id.imageView_2);
            this.imageView_rating_icon = (ImageView) rowView.findViewById(R.id.imageView_rating_icon);
        }
    }

    /**
     * Caches the heading, the second text that binding clears, the "+n" counter and the six
     * thumbnail slots that bindData_Grouped fills in order.
     */
    private static class ViewHolder_Grouped {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;

        public ImageView imageView_1;
        public ImageView imageView_2;
        public ImageView imageView_3;
        public ImageView imageView_4;
        public ImageView imageView_5;
        public ImageView imageView_6;

        public ViewHolder_Grouped(View rowView) {
            textView1 = (TextView) rowView.findViewById(R.id.textView1);
            textView2 = (TextView) rowView.findViewById(R.id.textView2);
            textView3 = (TextView) rowView.findViewById(R.id.textView3);

            imageView_1 = (ImageView) rowView.findViewById(R.id.imageView_1);
            imageView_2 = (ImageView) rowView.findViewById(R.id.imageView_2);
            imageView_3 = (ImageView) rowView.findViewById(R.id.imageView_3);
            imageView_4 = (ImageView) rowView.findViewById(R.id.imageView_4);
            imageView_5 = (ImageView) rowView.findViewById(R.id.imageView_5);
            imageView_6 = (ImageView) rowView.findViewById(R.id.imageView_6);
        }
    }

    /**
     * Caches the title, time, description, picture and read-more button of the CMS-document
     * layout.
     */
    private static class ViewHolder_CMS_Document {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;

        public ImageView imageView_icon;
        public ImageView imageView_1;
        public ButtonBrandon button;

        public ViewHolder_CMS_Document(View rowView) {
            textView1 = (TextView) rowView.findViewById(R.id.textView1);
            textView2 = (TextView) rowView.findViewById(R.id.textView2);
            textView3 = (TextView) rowView.findViewById(R.id.textView3);

            imageView_icon = (ImageView) rowView.findViewById(R.id.imageView_icon);
            imageView_1 = (ImageView) rowView.findViewById(R.id.imageView_1);
            button = (ButtonBrandon) rowView.findViewById(R.id.button);
        }
    }

    /**
     * Caches the views of the new-car layout, including the follow and chat buttons whose tags
     * carry the row's interaction.
     */
    private static class ViewHolder_Follow_NewCar {
        public TextView textView1;
        public TextView textView2;
        public TextView textView_title;
        public TextView textView_description;

        public ImageView imageView_icon;
        public ImageView imageView_1;
        public ImageView imageView_2;
        public ButtonBrandon button1;
        public ButtonBrandon button2;

        public ViewHolder_Follow_NewCar(View rowView) {
            imageView_icon = (ImageView) rowView.findViewById(R.id.imageView_icon);
            textView1 = (TextView) rowView.findViewById(R.id.textView1);
            textView2 = (TextView) rowView.findViewById(R.id.textView2);
            textView_title = (TextView) rowView.findViewById(R.id.textView_title);
            textView_description = (TextView) rowView.findViewById(R.id.textView_description);
            imageView_1 = (ImageView) rowView.findViewById(R.id.imageView_1);
            imageView_2 = (ImageView) rowView.findViewById(R.id.imageView_2);
            button1 = (ButtonBrandon) rowView.findViewById(R.id.button1);
            button2 = (ButtonBrandon) rowView.findViewById(R.id.button2);
        }
    }
}
