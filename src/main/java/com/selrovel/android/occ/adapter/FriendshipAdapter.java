/*
 * Adapts friendship entries into three row layouts: incoming pending requests with accept and
 * reject buttons, friends, and section headers. Each item is a wrapper whose subclass records the
 * direction of the friendship. PlatformFriendshipSection builds a synthetic friendship whose
 * imageUrl holds STATE_SECTION, which lets getItemViewType recognise headers. getView calls
 * createView to inflate or reuse a row for the item's view type and then binds the matching
 * holder. Accept and reject clicks report the row position, stored in the button tag, to the
 * RequestButtonListener.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.ProfileFragment;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.squareup.picasso.Picasso;

import de.torralix.occ.models.EnumPlatformFriendshipStatus;
import de.torralix.occ.models.PlatformFriendship;

public class FriendshipAdapter extends ArrayAdapter<FriendshipAdapter.PlatformFriendshipWrapper> {
	private LayoutInflater mInflater;
	private RequestButtonListener mRequestButtonListener;

	/**
	 * A sentinel placed in the imageUrl of section entries; getItemViewType compares imageUrl
	 * against it to select the header layout.
	 */
	public final static String STATE_SECTION = "XXXsectionXXX";

	public FriendshipAdapter(Context context, int resource, RequestButtonListener requestListener) {
		super(context, resource);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mRequestButtonListener = requestListener;
    }

	@Override
	public int getViewTypeCount() {
		// This count must cover every ordinal that getItemViewType returns (three here), so that
		// ListView keeps a separate recycling pool per layout.
		return ViewTypes.values().length; // Count of different layouts
	}

	@Override
	public int getItemViewType(int position) {
		PlatformFriendshipWrapper item = getItem(position);
		PlatformFriendship entity = item.get();
        // Status is checked before the sentinel. Section entries carry DELETED, so they skip all
        // three status branches and reach the imageUrl test. Any other entry falls through to -1.
        if(entity.status.equals(EnumPlatformFriendshipStatus.PENDING) && item instanceof PlatformFriendshipIncoming){
            return ViewTypes.TYPE_REQUEST.ordinal();
        }else if(entity.status.equals(EnumPlatformFriendshipStatus.PENDING) && item instanceof PlatformFriendshipOutgoing){
            return ViewTypes.TYPE_FRIEND.ordinal();
        }else if(entity.status.equals(EnumPlatformFriendshipStatus.ACCEPTED)){
            return ViewTypes.TYPE_FRIEND.ordinal();
		} else if(entity.imageUrl.equals(STATE_SECTION)) {
			return ViewTypes.TYPE_SECTION.ordinal();
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View rowView = createView(position, convertView, parent);

		// obtain current item
		PlatformFriendship colObj = getItem(position).get();
        int viewType = getItemViewType(position);
        // The type is recomputed so that each holder cast matches the layout createView inflated
        // for it; ListView only hands back convertViews of the same type.
        if (viewType == ViewTypes.TYPE_REQUEST.ordinal())
			bindDataRequest((ViewHolderRequest) rowView.getTag(), colObj, position);
		else if (viewType == ViewTypes.TYPE_FRIEND.ordinal())
			bindDataFriend((ViewHolderFriend) rowView.getTag(), colObj);
		else
			bindDataSection((ViewHolderSection) rowView.getTag(), colObj);

		return rowView;
	}

	protected View createView(final int position, View convertView, final ViewGroup parent){
		View rowView = convertView;

		// Inflation happens only when there is no recycled view. A reused view already carries the
		// holder for this position's type.
		if (rowView == null) {
            int viewType = getItemViewType(position);

			if (viewType == ViewTypes.TYPE_REQUEST.ordinal()) {
				rowView = mInflater.inflate(R.layout.row_friend_request, parent, false);

				ViewHolderRequest viewHolder = new ViewHolderRequest(rowView);
				rowView.setTag(viewHolder);
			} else if (viewType == ViewTypes.TYPE_FRIEND.ordinal()) {
				rowView = mInflater.inflate(R.layout.row_friend_friend, parent, false);

				ViewHolderFriend viewHolder = new ViewHolderFriend(rowView);
				rowView.setTag(viewHolder);
			} else {
				rowView = mInflater.inflate(R.layout.row_friend_section, parent, false);

				ViewHolderSection viewHolder = new ViewHolderSection(rowView);
				rowView.setTag(viewHolder);
			}
		}

		return rowView;
	}

	protected void bindDataRequest(ViewHolderRequest holder, final PlatformFriendship item, final int position)
	{
        // Without a user, every field, tag and listener is cleared so that a recycled row does not
        // keep the previous person's name, picture or button position.
        if(item.user == null){
            Log.e("FriendshipAdapter", "user is null");
            holder.txtName.setText("");
            Picasso.with(getContext()).cancelRequest(holder.imgUser);
            holder.imgUser.setImageDrawable(null);
            holder.imgUser.setOnClickListener(null);
            holder.btnReject.setTag(null);
            holder.btnAccept.setTag(null);
            holder.btnReject.setOnClickListener(null);
            holder.btnAccept.setOnClickListener(null);
        }else{
            holder.txtName.setText(item.user.name);
            if(item.user.picture != null){
                Picasso.with(getContext()).load(item.user.picture.url).transform(new CircleTransformation()).into(holder.imgUser);
            }else{
                // A gender of 1 selects the male default picture; null or any other value selects
                // the female one.
                if(item.user.gender != null && item.user.gender == 1){
                    Picasso.with(getContext()).load(R.drawable.profile_default_male_nocam).transform(new CircleTransformation()).into(holder.imgUser);
                }else{
                    Picasso.with(getContext()).load(R.drawable.profile_default_female_nocam).transform(new CircleTransformation()).into(holder.imgUser);
                }
            }

            // context switch
            holder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile switch happens only when the adapter's context implements
                    // FragmentActivity_Interface; otherwise the tap does nothing.
                    if(getContext() instanceof FragmentActivity_Interface){
                        ((FragmentActivity_Interface) getContext()).switchTo(ProfileFragment.newInstance(item.user), true);
                    }
                }
            });

            // The position is stored as the tag so that the shared invokeAccept and invokeReject
            // listeners can tell which row was pressed. It is autoboxed to Integer and cast back
            // in onClick.
            holder.btnReject.setTag(position);
            holder.btnAccept.setTag(position);
            holder.btnReject.setOnClickListener(invokeReject);
            holder.btnAccept.setOnClickListener(invokeAccept);
        }
    }

    /**
     * Used for accepted friendships and for outgoing pending ones; the image comes from the
     * entry's imageUrl and is drawn as a circle.
     */
    protected void bindDataFriend(ViewHolderFriend holder, PlatformFriendship item)
	{
		holder.txtName.setText(item.displayName);
		Picasso.with(getContext()).load(item.imageUrl).transform(new CircleTransformation()).into(holder.imgUser);
		// Outgoing pending requests show the pending text. Accepted ones clear it, because the row
		// may be recycled from a pending entry.
		if(item.status.equals(EnumPlatformFriendshipStatus.PENDING)){
			holder.txtContext.setText(R.string.friends_request_pending);
        }else {
			holder.txtContext.setText("");
        }
    }

    protected void bindDataSection(ViewHolderSection holder, PlatformFriendship item)
	{
		holder.txtTitle.setText(item.displayName);
    }

	public interface RequestButtonListener {
		public void onAcceptedButtonClicked(Integer position);
		public void onRejectedButtonClicked(Integer position);
    }

	public enum ViewTypes {
        TYPE_REQUEST,
        TYPE_FRIEND,
		TYPE_SECTION;
	}

    /**
     * A single instance is shared by all request rows. It reads the position from the tag and
     * forwards it only when a listener was supplied.
     */
    private View.OnClickListener invokeAccept = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mRequestButtonListener != null)
				mRequestButtonListener.onAcceptedButtonClicked((Integer) v.getTag());
        }
	};

    private View.OnClickListener invokeReject = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mRequestButtonListener != null)
				mRequestButtonListener.onRejectedButtonClicked((Integer) v.getTag());
        }
	};

    private static class ViewHolderRequest {
		public TextView txtName;
		public TextView txtContext;
		public ImageView imgUser;
		public ImageButton btnReject;
		public ImageButton btnAccept;

		public ViewHolderRequest(View rowView) {
			txtName = (TextView) rowView.findViewById(R.id.txtName);
			txtContext = (TextView) rowView.findViewById(R.id.txtContext);
			imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
			btnReject = (ImageButton) rowView.findViewById(R.id.btnReject);
			btnAccept = (ImageButton) rowView.findViewById(R.id.btnAccept);
        }
    }

    private static class ViewHolderFriend {
		public TextView txtName;
		public TextView txtContext;
		public ImageView imgUser;

		public ViewHolderFriend(View rowView) {
			txtName = (TextView) rowView.findViewById(R.id.txtName);
			txtContext = (TextView) rowView.findViewById(R.id.txtContext);
			imgUser = (ImageView) rowView.findViewById(R.id.imgUser);
        }
    }

	private static class ViewHolderSection {
		public TextView txtTitle;

		public ViewHolderSection(View rowView) {
			txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
        }
    }

	/**
	 * Holds one friendship; the concrete subclass carries the incoming or outgoing direction that
	 * getItemViewType checks.
	 */
	public static abstract class PlatformFriendshipWrapper {
		private final PlatformFriendship friendship;

		public PlatformFriendshipWrapper(PlatformFriendship friendship) {
			this.friendship = friendship;
        }
		public PlatformFriendship get() {
			return friendship;
		}
	}

	public static class PlatformFriendshipIncoming extends PlatformFriendshipWrapper {
		public PlatformFriendshipIncoming(PlatformFriendship friendship) {
			super(friendship);
        }
    }

	public static class PlatformFriendshipOutgoing extends PlatformFriendshipWrapper {
		public PlatformFriendshipOutgoing(PlatformFriendship friendship) {
			super(friendship);
		}
	}

	/**
	 * A header entry: the DELETED status keeps it out of the status branches, the sentinel
	 * imageUrl selects the section layout, and displayName carries the title that bindDataSection
	 * shows.
	 */
	public static class PlatformFriendshipSection extends PlatformFriendshipWrapper {
		public PlatformFriendshipSection(String section) {
			super(new PlatformFriendship.Builder()
					.withStatus(EnumPlatformFriendshipStatus.DELETED)
					.withImageUrl(STATE_SECTION)
					.withDisplayName(section).build());
		}
	}

}
