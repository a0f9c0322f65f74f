/*
 * Backs a list of rental entries and draws two kinds of row: section headers, marked by a status
 * equal to STATE_SECTION and showing the entry's role, and full rental rows. getView gets a row
 * from createView, which inflates a layout and attaches a holder only when no recycled view is
 * passed in. It then fills that holder through bindDataSection or bindDataItem, chosen by
 * getItemViewType. The adapterType string given at construction ("ACTIVE", "FUTURE" or anything
 * else) decides the price wording, which action buttons appear and whether a time label is shown.
 * Two click listeners set from outside are shared by every row, and each row's views carry the
 * shown user or entry as their tag.
 */
package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.fragment.RentalSubgroupListFragment.RentalEntry;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.util.DataUtils;
import com.squareup.picasso.Picasso;

import de.torralix.occ.Api;
import de.torralix.occ.models.User;

import java.util.Calendar;
import java.util.List;

public class RentalAdapter extends ArrayAdapter<RentalEntry> {
	/**
	 * An entry whose status equals this marker is treated as a section header rather than a
	 * rental. getItemViewType compares each status against it, so a header entry needs its status
	 * set to exactly this value.
	 */
	public static final String STATE_SECTION = "XXXsectionXXX";
	
    /**
     * Obtained once from the context in the constructor and used by createView for both row
     * layouts.
     */
    private LayoutInflater mInflater;
    
    /**
     * Compared against "ACTIVE" and "FUTURE" in bindDataItem. Any other value falls through to the
     * rating-only button and no time label. It must be non-null, because equals is called on it.
     */
    private String adapterType;
    /**
     * Shared by btnAction and btnAction2 on every item row. Until the setter runs it is null, so
     * the buttons are given a null listener.
     */
    private OnClickListener actionButtonListener;
    private OnClickListener profileButtonListener;

    /**
     * View types
     */
    public static enum ViewTypes {
    	/**
    	 * The ordinals of these constants are the view type ids handed to the list, so they always
    	 * fall within 0 to getViewTypeCount() - 1.
    	 */
    	TYPE_ITEM,
    	TYPE_SECTION
    };

    
    
    public RentalAdapter(Context context, List<RentalEntry> rentals, String adapterType) {
        // -1 is passed as the row layout resource because getView is overridden and ArrayAdapter's
        // own inflation is never used.
        super(context, -1, rentals);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.adapterType = adapterType;
    }
    
    /**
     * Rows bound before this call keep the old listener until they are rebound, so it should be
     * set before the list first draws.
     */
    public void setActionButtonListener(OnClickListener listener) {
    	actionButtonListener = listener;
    }
    
    public void setProfileButtonListener(OnClickListener listener) {
    	profileButtonListener = listener;
    }
    
    /**
     * Generates a view
     * 
     * @param position current position in list
     * @param convertView view to recycle
     * @param parent parent of this view
     * @return View
     */
    public View getView(int position, View convertView, ViewGroup parent) {
    	// generate a new view
    	View rowView = createView(position, convertView, parent);
    	RentalEntry rental = getItem(position);
    	int viewType = getItemViewType(position);
    	
    	// section type
    	if (viewType == ViewTypes.TYPE_SECTION.ordinal()) {
    		// The cast holds because the list only hands back a recycled view of the same type,
    		// given getViewTypeCount and getItemViewType. The holder was attached by createView
    		// when that view was inflated.
    		ViewHolderSection holder  = (ViewHolderSection)rowView.getTag();
    		bindDataSection(holder, rental);
    		
    	// item type
    	} else {
    		ViewHolderItem holder  = (ViewHolderItem)rowView.getTag();
    		bindDataItem(holder, rental);
    		
    		// do we have to set the seen background?
			if (rental.seenInStream == true) {
				// The background is set in both branches because a recycled row may still carry
				// the colour of the entry it showed before.
				rowView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
			} else {
				rowView.setBackgroundColor(getContext().getResources().getColor(R.color.blueLight));
			}
    	}
    	
    	return rowView;
    }

    
    /**
     * Returns the  number of types of Views that will be created by 
     * getView(int, View, ViewGroup). Each type represents a set of views that 
     * can be converted in getView(int, View, ViewGroup). If the adapter always 
     * returns the same type of View for all items, this method should return 1.
     * 
     * @return integer
     */
    @Override
    public int getViewTypeCount() {
    	// Returns two, one per ViewTypes constant. The list keeps a separate recycling pool for
    	// each type, which is what makes the tag casts in getView valid.
    	return ViewTypes.values().length;
    }

    /**
     * Returns the type of View that will be created by getView for the specified 
     * item.
     * 
     * @param position to be returned
     * @return integer
     */
    @Override
    public int getItemViewType(int position) {
    	// get objects for current position
    	RentalEntry rental = getItem(position);

    	// status must be non-null here, since equals is called on it, and every entry passes
    	// through this check. For example, status "running" gives TYPE_ITEM, ordinal 0.
    	if (rental.status.equals(STATE_SECTION))
    		return ViewTypes.TYPE_SECTION.ordinal();
    	
    	return ViewTypes.TYPE_ITEM.ordinal();
    }
    

    /**
     * Creates a new View object
     * 
     * @param position 	current position
     * @param convertView	recyclable view
     * @param parent	Parent of View
     * @return View
     */
    protected View createView(int position, View convertView, ViewGroup parent) {
    	// reuse views
        if (convertView == null) {
        	int viewType = getItemViewType(position);
        	
        	// section type
        	if (viewType == ViewTypes.TYPE_SECTION.ordinal()) {
        		// attachToRoot is false, so the parent's layout params apply but the list, not
        		// this call, adds the row.
        		convertView = mInflater.inflate(R.layout.row_rental_section, parent, false);
        		convertView.setTag(new ViewHolderSection(convertView));
        		
        	// item type
        	} else {
	            convertView = mInflater.inflate(R.layout.row_rental, parent, false);
	            convertView.setTag(new ViewHolderItem(convertView));
        	}
        }
        // A non-null convertView comes back untouched, because its holder tag is already in place
        // from the call that inflated it.
        return convertView;
    }
    
    
    
    @Override
    public void remove(RentalEntry object) {
    	// ArrayAdapter removes the object, notifying observers by default, before the header check
    	// below runs.
    	super.remove(object);
    	
    	// Only section headers are left, so no items are active, future or past.
    	// Therefore we clear the entire list
    	boolean clearAll = true;
    	// With a count of zero the loop never runs, so clearAll stays true and clear() is still
    	// called. Example: removing the last rental from [header, rental, header] leaves two
    	// headers, no item type is found, and the whole list is emptied.
    	int count = getCount();
    	for (int i=0; i<count; ++i) {
    		if (getItemViewType(i) != ViewTypes.TYPE_SECTION.ordinal()) {
    			clearAll = false;
    			break;
    		}
    	}
    	
    	if (clearAll)
    		clear();
    }
    
    protected void bindDataItem(ViewHolderItem holder, @NonNull RentalEntry rental) {
    	// depending on the message find the correct user
    	User tmpUser;
    	// Picks the other party. When the current user owns the car, the renter is shown;
    	// otherwise the car owner is shown, including when no user is logged in.
    	if (Api.getInstance().getCurrentUser() != null && rental.car.user.token.equals(Api.getInstance().getCurrentUser().token)) {
    		tmpUser = rental.renter;
    	} else {
    		tmpUser = rental.car.user;
    	}
    	
    	// display to and from information
    	if (Api.getInstance().getCurrentUser() != null && rental.initiator.token.equals(Api.getInstance().getCurrentUser().token)) {
    		// That same party gets the "to" string when the current user started the rental, and
    		// the "from" string otherwise.
    		holder.txtUser.setText(getContext().getString(R.string.cockpit_to, tmpUser.name));
    	} else {
    		holder.txtUser.setText(getContext().getString(R.string.cockpit_from, tmpUser.name));
    	}
    	
    	// set user information
    	holder.imgUser.setOnClickListener(profileButtonListener);
    	// The tag carries the shown user, so the one shared profile listener can read which user
    	// was tapped from the view it receives.
    	holder.imgUser.setTag(tmpUser);
    	if (tmpUser.picture != null) {
    		Picasso.with(getContext()).load(tmpUser.picture.url).transform(new CircleTransformation()).into(holder.imgUser);
    	} else if (tmpUser.gender != null && tmpUser.gender.intValue() == 1) {
    		Picasso.with(getContext()).load(R.drawable.profile_default_male_nocam).transform(new CircleTransformation()).into(holder.imgUser);
    	} else {
    		Picasso.with(getContext()).load(R.drawable.profile_default_female_nocam).transform(new CircleTransformation()).into(holder.imgUser);
    	}
    	
    	// some global data
    	holder.txtCarnick.setText(rental.car.carModel.name + " \""+rental.car.nick +"\"");
    	holder.txtFrom.setText(DataUtils.dateDayYearHourFormat(getContext(), rental.from));
    	holder.txtUntil.setText(DataUtils.dateDayYearHourFormat(getContext(), rental.until));
    	if (rental.kmMax != null) {
    		// The text is cleared rather than left alone in the else branch, so a recycled row
    		// does not keep the previous entry's distance.
    		holder.txtDistance.setText(DataUtils.formatInteger(rental.kmMax.intValue()) + " km");
    	} else {
    		holder.txtDistance.setText("");
    	}
    	
    	// print price
    	if (rental.price != null) {
    		// Only in the FUTURE list, and only for a still open, non-offer entry whose renter is
    		// not the current user, is the total followed by the payout in green. This matches the
    		// owner branch of the button logic below.
    		if (adapterType.equals("FUTURE")
    			&& !rental.status.equals("cancelled")
        		&& !rental.status.equals("rejected")
    			&& !rental.status.equals("pwned")
    			&& !rental.status.equals("timeout")
    			&& !rental.isOffer
    			&& !rental.renter.token.equals(Api.getInstance().getCurrentUser().token)) {
    			// owner View
        		int color = getContext().getResources().getColor(R.color.green);
        		// Masks off the alpha byte and pads to six hex digits for the HTML font tag. For
        		// example, colour 0xFF00AA00 becomes "#00AA00".
        		String hexColor = String.format("#%06X", (0xFFFFFF & color));
        		holder.txtPrice.setText(Html.fromHtml(String.format(
                    "%s <font color=\"%s\"><b>(%s Verdienst)<b></font>", 
                    DataUtils.formatPrice(rental.price.totalToPay.floatValue()),
                    hexColor, DataUtils.formatPrice(rental.price.totalPayout.floatValue()))));
    		} else {
    			// standard view
    			holder.txtPrice.setText(DataUtils.formatPrice(rental.price.totalToPay.floatValue()));
    		}
    	} else {
    		holder.txtPrice.setText("");
    	}
    	
    	// prepare status string
    	if (rental.status == null) {
    		holder.txtStatus.setText("");
    	} else if (rental.status.equals("running")) {
    		// Each recognised status sets both text and colour. The colour has to be set per
    		// branch because the TextView is recycled between entries.
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.green));
    		if (rental.isRenewal) holder.txtStatus.setText(R.string.bookings_renewalRunning);
    		else holder.txtStatus.setText(R.string.bookings_requestRunning);
    	} else if (rental.status.equals("active")) {
    		holder.txtStatus.setText(R.string.bookings_requestActive);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.green));
    	} else if (rental.status.equals("finished")) {
    		holder.txtStatus.setText(R.string.bookings_requestFinished);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.green));
    	} else if (rental.status.equals("waiting")) {
    		// For waiting entries the text depends on isRental first, then isOffer, then on who
    		// owns the car. For example, a waiting renewal that is neither rental nor offer, seen
    		// by someone other than the owner, shows bookings_renewalOpen2.
    		if (rental.isRental) {
	    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.green));
	    		if (rental.initiator.token.equals(Api.getInstance().getCurrentUser().token)) {
	    			holder.txtStatus.setText(R.string.bookings_requestPending2);
	    		} else {
	    			holder.txtStatus.setText(R.string.bookings_requestPending);
	    		}
    		} else if (rental.isOffer) {
    			holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.orange));
    			if (!rental.car.user.token.equals(Api.getInstance().getCurrentUser().token)) {
    				if (rental.isRenewal) {
    					holder.txtStatus.setText(R.string.bookings_renewalOpen4);
    				} else {
    					holder.txtStatus.setText(R.string.bookings_requestOpen4);
    				}
    			} else {
    				holder.txtStatus.setText(R.string.bookings_requestOpen3);
    			}
    		} else {
    			holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.orange));
    			if (!rental.car.user.token.equals(Api.getInstance().getCurrentUser().token)) {
    				if (rental.isRenewal) {
    					holder.txtStatus.setText(R.string.bookings_renewalOpen2);
    				} else {
    					holder.txtStatus.setText(R.string.bookings_requestOpen2);
    				}
    			} else {
    				if (rental.isRenewal) {
    					holder.txtStatus.setText(R.string.bookings_renewalOpen);
    				} else {
    					holder.txtStatus.setText(R.string.bookings_requestOpen);
    				}
    			}
    		}
    	} else if (rental.status.equals("return_pending")) {
    		holder.txtStatus.setText(R.string.bookings_returnPending);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.orange));
    	} else if (rental.status.equals("cancelled")) {
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.red));
    		// Cancelled entries use the "denied" strings when isRental is set and the "cancelled"
    		// strings otherwise. Each pair is split by whether the current user started the entry.
    		if (rental.isRental) {
    			if (rental.initiator.token.equals(Api.getInstance().getCurrentUser().token)) {
        			holder.txtStatus.setText(R.string.bookings_requestDenied2);
        		} else {
        			holder.txtStatus.setText(R.string.bookings_requestDenied);
        		}
    		} else {
    			if (rental.initiator.token.equals(Api.getInstance().getCurrentUser().token)) {
        			holder.txtStatus.setText(R.string.bookings_requestCancelled2);
        		} else {
        			holder.txtStatus.setText(R.string.bookings_requestCancelled);
        		}
    		}
    	} else if (rental.status.equals("timeout")) {
    		holder.txtStatus.setText(R.string.bookings_requestTimeout);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.red));
    	} else if (rental.status.equals("rejected")) {
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.red));
    		if (rental.initiator.token.equals(Api.getInstance().getCurrentUser().token)) {
    			holder.txtStatus.setText(R.string.bookings_requestRejected2);
    		} else {
    			holder.txtStatus.setText(R.string.bookings_requestRejected);
    		}
    	} else if (rental.status.equals("pickup_failed")) {
    		holder.txtStatus.setText(R.string.bookings_pickupFailed);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.red));
    	} else if (rental.status.equals("answered")) {
    		holder.txtStatus.setText(R.string.bookings_requestAnswered);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.orange));
    	} else if (rental.status.equals("pwned")) {
    		holder.txtStatus.setText(R.string.bookings_requestPwned);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.red));
    	} else if (rental.status.equals("waiting_for_snd_driver")) {
    		holder.txtStatus.setText(R.string.bookings_invitation2ndDriver);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.orange));
    	} else if (rental.status.equals("invitation_was_rejected")) {
    		holder.txtStatus.setText(R.string.bookings_invitationRejected);
    		holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.red));
    	} else {
    		holder.txtStatus.setText("");
    	}
    	
    	// download car image
    	if (rental.car.primaryPicture != null) {
    		Picasso.with(getContext()).load(rental.car.primaryPicture.url).into(holder.imgCar);
    	} else {
    		// Cancelling the pending Picasso load stops an earlier request for this recycled
    		// ImageView from filling it after it has been cleared.
    		Picasso.with(getContext()).cancelRequest(holder.imgCar);
    		holder.imgCar.setImageResource(android.R.color.transparent);
    	}
    	
    	// bind button click listeners
    	holder.btnAction.setOnClickListener(actionButtonListener);
    	// Both buttons carry the entry as their tag, so the shared action listener gets the entry
    	// through the clicked view.
    	holder.btnAction.setTag(rental);
    	holder.btnAction2.setOnClickListener(actionButtonListener);
    	holder.btnAction2.setTag(rental);
    	
    	// prepare button listener
    	holder.btnAction2.setVisibility(View.GONE);
    	// btnAction2 is reset to hidden and empty first, because only some branches below show it.
    	// btnAction is set explicitly in each branch instead.
    	holder.btnAction2.setText("");
    	if (adapterType.equals("ACTIVE")) {
    		// In ACTIVE, abilities decide the buttons. A return ability shows return, plus renew
    		// when allowed; a pickup ability shows pickup; otherwise only rate can appear, on the
    		// second button. abilities must be non-null.
    		if (rental.isRental && rental.abilities.contains("delivery_record_return")) {
        		holder.btnAction.setVisibility(View.VISIBLE);
        		holder.btnAction.setText(R.string.cockpit_cta_return);
        		if (rental.abilities.contains("renew")) {
        			holder.btnAction2.setVisibility(View.VISIBLE);
        			holder.btnAction2.setText(R.string.cockpit_cta_renew);
        		}
        	} else if (rental.isRental && rental.abilities.contains("delivery_record_pickup")) {
        		holder.btnAction.setVisibility(View.VISIBLE);
        		holder.btnAction.setText(R.string.cockpit_cta_pickup);
        	} else {
        		holder.btnAction.setVisibility(View.GONE);
        		holder.btnAction.setText("");
        		if (rental.abilities.contains("rate")) {
        			holder.btnAction2.setVisibility(View.VISIBLE);
            		holder.btnAction2.setText(R.string.cockpit_cta_rate);
            	}
        	}
        } else if (adapterType.equals("FUTURE")) {
        	// Guest offer: the entry is still open, is an offer, and the current user does not own
        	// the car, so a book button appears.
        	if (!rental.status.equals("cancelled")
            		&& !rental.status.equals("rejected")
	    			&& !rental.status.equals("pwned")
	    			&& !rental.status.equals("timeout")
        			&& rental.isOffer
        			&& !rental.car.user.token.equals(Api.getInstance().getCurrentUser().token)) {
        		// guest view
	    		holder.btnAction.setVisibility(View.VISIBLE);
	    		holder.btnAction.setText(R.string.cockpit_cta_book);
	    	} else if (!rental.status.equals("cancelled")
            		&& !rental.status.equals("rejected")
	    			&& !rental.status.equals("pwned")
	    			&& !rental.status.equals("timeout")
	    			&& !rental.isOffer
	    			&& !rental.renter.token.equals(Api.getInstance().getCurrentUser().token)) {
	    		// owner view
	        	holder.btnAction.setVisibility(View.VISIBLE);
	    		holder.btnAction.setText(R.string.cockpit_cta_reply);
	        } else {
	        	// guest view or entry already replied
	        	holder.btnAction.setVisibility(View.GONE);
	    		holder.btnAction.setText("");
	        }
        } else {
        	// Lists other than ACTIVE and FUTURE can only offer rating.
        	holder.btnAction.setVisibility(View.GONE);
    		holder.btnAction.setText("");
    		if (rental.abilities.contains("rate")) {
    			holder.btnAction2.setVisibility(View.VISIBLE);
        		holder.btnAction2.setText(R.string.cockpit_cta_rate);
        	}
    	}
    	
    	// print time labels nebeneinander
    	if (adapterType.equals("ACTIVE")) {
    		// calculate relative date time string
    		int mins;
    		// Entries due for return count minutes toward until, and all others toward from. The
    		// same condition picks the return or pickup label below.
    		if (rental.status.equals("return_pending") || (rental.isRental && rental.abilities.contains("delivery_record_return"))) {
    			mins = DataUtils.getMinutesBetweenDates(rental.until, Calendar.getInstance());
    		} else {
    			mins = DataUtils.getMinutesBetweenDates(rental.from, Calendar.getInstance());
    		}
    		
    		String ix;
    		// The thresholds are in minutes: 2880 is two days and 1440 is one day. Integer
    		// division truncates toward zero, so -3000 gives -3000/60/24 = -2, shown as "vor 2
    		// Tagen", and -1500 gives "vor 25 Std". 150 gives "in 2 Std 30 Min", 2000 hits the
    		// fixed "in 1 Tag", and 3000 gives "in 2 Tagen".
    		if (mins < -1*24*60*2) {
    			ix = String.format("vor %d Tagen", (int)(mins/60/24)*-1);
    		} else if (mins < -1*24*60*1) {
    			ix = String.format("vor %d Std", (int)(mins/60)*-1);
    		} else if (mins < 0) {
    			ix = String.format("vor %d Min", mins*-1);
    		} else if (mins < 60) {
    			ix = String.format("in %d Min", mins);
    		} else if (mins < 24*60*1) {
    			ix = String.format("in %d Std %d Min", (int)(mins/60), mins%60);
    		} else if (mins < 24*60*2) {
    			ix = String.format("in %d Tag", 1);
    		} else {
    			ix = String.format("in %d Tagen", (int)(mins/60/24));
    		}
    		
    		// show time box
    		holder.divider1.setVisibility(View.GONE);
			holder.txtTime.setVisibility(View.GONE);
			holder.txtTime.setText("");
    		
    		if (rental.status.equals("return_pending") || (rental.isRental && rental.abilities.contains("delivery_record_return"))) {
    			holder.divider1.setVisibility(View.VISIBLE);
    			holder.txtTime.setVisibility(View.VISIBLE);
    			holder.txtTime.setText(getContext().getString(R.string.cockpit_cta_return_at, ix));
    		} else {
    			holder.divider1.setVisibility(View.VISIBLE);
    			holder.txtTime.setVisibility(View.VISIBLE);
    			holder.txtTime.setText(getContext().getString(R.string.cockpit_cta_pickup_at, ix));
    		}
    		
    	} else {
    		// Outside ACTIVE the time box is hidden and its text cleared, so recycled rows do not
    		// keep an old time.
    		holder.divider1.setVisibility(View.GONE);
			holder.txtTime.setVisibility(View.GONE);
			holder.txtTime.setText("");
    	}
    	
    	// marked elements for delete
		if (rental.hideable) {
			// Hideable entries are dimmed: the car image is faded, a gray circle is laid over the
			// user picture, and the user and status text turn light gray.
			holder.imgCar.setAlpha(0.4f);
			holder.imgUserOverlay.setAlpha(0.6f);
			Picasso.with(getContext()).load(R.drawable.darkgray_1px).fit()
				.transform(new CircleTransformation()).into(holder.imgUserOverlay);
			holder.txtUser.setTextColor(getContext().getResources().getColor(R.color.lightGray));
			holder.txtStatus.setTextColor(getContext().getResources().getColor(R.color.lightGray));
		} else {
			// fixme: find a better way for this
			holder.imgCar.setAlpha(1f);
			// This branch undoes each of those changes on a recycled row. The status colour is not
			// touched here, since the status block above already set it for recognised statuses.
			holder.imgUserOverlay.setAlpha(0f);
			holder.imgUserOverlay.setImageResource(android.R.color.transparent);
			holder.txtUser.setTextColor(getContext().getResources().getColor(R.color.darkGray));
		}
    }
    
    /**
     * Binds individual data to view
     * 
     * @param holder
     * @param rental
     */
    protected void bindDataSection(ViewHolderSection holder, RentalEntry rental) {
    	// Header rows show the entry's role as their title.
    	holder.txtTitle.setText(rental.role);
    }
    
    /**
     * Caches the section row's title view, so findViewById runs once per inflated row rather than
     * on every bind.
     */
    private static class ViewHolderSection {
    	public TextView txtTitle;
    	
    	public ViewHolderSection(View v) {
    		txtTitle = (TextView)v.findViewById(R.id.txtTitle);
    	}
    }
    
    /**
     * Caches every item row view, looked up once when createView inflates the row. The ids must
     * exist in row_rental, or the matching fields stay null.
     */
    private static class ViewHolderItem {
        public ImageView imgUser;
        public ImageView imgUserOverlay;
        public ImageView imgCar;
        public TextView txtUser;
        public TextView txtStatus;
        public TextView txtCarnick;
        public TextView txtFrom;
        public TextView txtUntil;
        public TextView txtDistance;
        public TextView txtPrice;
        public View divider1;
        public TextView txtTime;
        public Button btnAction;
        public Button btnAction2;
        
        public ViewHolderItem(View v) {
        	imgUser = (ImageView)v.findViewById(R.id.imgUser);
        	imgUserOverlay = (ImageView)v.findViewById(R.id.imgUserOverlay);
            imgCar = (ImageView)v.findViewById(R.id.imgCar);
            txtUser = (TextView)v.findViewById(R.id.txtUser);
            txtStatus = (TextView)v.findViewById(R.id.txtStatus);
            txtCarnick = (TextView)v.findViewById(R.id.txtCarnick);
            txtFrom = (TextView)v.findViewById(R.id.txtFrom);
            txtUntil = (TextView)v.findViewById(R.id.txtUntil);
            txtDistance = (TextView)v.findViewById(R.id.txtDistance);
            txtPrice = (TextView)v.findViewById(R.id.txtPrice);
            divider1 = (View)v.findViewById(R.id.divider1);
            txtTime = (TextView)v.findViewById(R.id.txtTime);
            btnAction = (Button)v.findViewById(R.id.btnAction);
            btnAction2 = (Button)v.findViewById(R.id.btnAction2);
        }
    }
}
