package com.selrovel.android.occ.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ui.CheckableRelativeLayout;
import com.squareup.picasso.Picasso;

import de.torralix.occ.models.Picture;

import java.io.File;
import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * The last item is normally the add tile, the Integer resource id appended in the constructor and
 * after set(). Other items are a Picture, File, Bitmap or Placeholder.
 */
public class DynamicImageGridAdapter extends BaseDynamicGridAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
    private OnItemDeleteListener deleteListener;

	private class ViewHolder {
		ImageView imgCar;
		View imgDelete;
		ProgressBar progress;
		CheckableRelativeLayout relativelayout;

		public ViewHolder(View rowView) {
			imgCar = (ImageView) rowView.findViewById(R.id.imgCar);
			imgDelete = rowView.findViewById(R.id.imgDelete);
			progress = (ProgressBar) rowView.findViewById(R.id.progress);
			relativelayout = (CheckableRelativeLayout) rowView.findViewById(R.id.relativeLayout);
		}

		public void setBackground(int backgroundID){
			relativelayout.setBackgroundResource(backgroundID);
		}

        /**
         * The holder is reused for other positions, so the listener is replaced on every bind to
         * capture the current position. A File or Bitmap item is reported with a null picture.
         */
        public void setPosition(final int position){
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(deleteListener != null){
                        if(getItem(position) instanceof Picture) {
                            deleteListener.onDelete((Picture) getItem(position), position);
                        }else{
                            deleteListener.onDelete(null, position);
                        }
                    }
                }
            });
        }

		/**
		 * Delete is shown only when a listener is registered, since otherwise the click would do
		 * nothing.
		 */
		public void setDeleteButtonVisible(boolean visible){
			if(visible && deleteListener != null) {
				imgDelete.setVisibility(View.VISIBLE);
			}else{
				imgDelete.setVisibility(View.GONE);
			}
		}
	}

    class Placeholder{ };

    public interface OnItemDeleteListener{
        public void onDelete(Picture picture, int position);
    }

    private boolean hasRemoved = false;
    private boolean isUseRecycling;
    private int addImageResource = R.drawable.icon_add_pic;
    protected int resRowId;

    public DynamicImageGridAdapter(Context context, int columnCountPortrait, boolean isUseRecycling) {
        super(context, columnCountPortrait);
        mContext = context;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resRowId = R.layout.grid_item_car_image;
        this.isUseRecycling = isUseRecycling;
        add(addImageResource);
    }

    public DynamicImageGridAdapter(Context context, int columnCountPortrait) {
        this(context, columnCountPortrait, true);
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// With recycling off, a new row is inflated on every call and convertView is ignored.
		if (convertView != null && isUseRecycling){
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(resRowId, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
        }

		bindData(holder, position);

		return convertView;
	}

	private void bindData(ViewHolder holder, int position) {
        holder.setPosition(position);
        Object obj = getItem(position);
        Picasso.with(mContext).cancelRequest(holder.imgCar);
        if (obj instanceof Picture) {
            Picture picture = (Picture) obj;
            Picasso.with(mContext).load(picture.url).fit().centerCrop().into(holder.imgCar);
			holder.setDeleteButtonVisible(true);
			holder.setBackground(R.drawable.selector_dynamic_image_grid);
        }else if(obj instanceof File){
            File file = (File) obj;
            Picasso.with(mContext).load(file).fit().centerCrop().into(holder.imgCar);
			holder.setDeleteButtonVisible(true);
			holder.setBackground(R.drawable.selector_dynamic_image_grid);
        } else if (obj instanceof Bitmap){
			holder.imgCar.setImageDrawable(new BitmapDrawable(getContext().getResources(), (Bitmap) obj));
			holder.setDeleteButtonVisible(true);
			holder.setBackground(R.drawable.selector_dynamic_image_grid);
		} else if (obj instanceof Placeholder){
			holder.imgCar.setImageResource(android.R.color.transparent);
			holder.setDeleteButtonVisible(false);
			holder.setBackground(R.drawable.selector_dynamic_image_grid);
		} else{
			// Any other item, in practice the Integer add-tile id, is drawn as the add button with
			// a plain background and no delete.
			holder.imgCar.setImageResource(addImageResource);
			holder.setDeleteButtonVisible(false);
			holder.setBackground(R.color.lightGray);
        }
	}

	/**
	 * Removes whatever item is last, taken to be the add tile. hasRemoved lets appendAddButton
	 * restore exactly one tile.
	 */
	public void removeAddButton(){
		if(getCount() > 0) {
			hasRemoved = true;
			remove(getItem(getCount() - 1));
			notifyDataSetChanged();
		}
	}

	public void appendAddButton(){
		if(hasRemoved){
			hasRemoved = false;
            add(addImageResource);
			notifyDataSetChanged();
		}
	}

	/**
	 * True for the last position unless it holds a Picture or File, so a Bitmap or Placeholder
	 * there also counts.
	 */
	public boolean isAddImageItem(int position){
		Object obj = getItem(position);
		return (position == getCount()-1 && !(obj instanceof Picture) && !(obj instanceof File));
	}

    public void setOnItemDeleteListener(OnItemDeleteListener listener){
        deleteListener = listener;
    }

    @Override
    public void set(List<?> list) {
        // The items are replaced first and the add tile is re-appended so it stays last.
        super.set(list);
        hasRemoved = false;
        add(addImageResource);
		notifyDataSetChanged();
    }

	/**
	 * Inserts in front of the last item, the add tile. For example, [pic, pic, add] has count 3,
	 * so the placeholder lands at index 2: [pic, pic, placeholder, add]. With one item or none it
	 * goes to index 0.
	 */
	public void addPlaceholder(){
		if(getCount() > 1) {
			add(getCount() - 1, new Placeholder());
		}else{
			add(0, new Placeholder());
		}
		notifyDataSetChanged();
	}

	/**
	 * Swaps only the first Placeholder found and keeps its index. Does nothing when there is none.
	 */
	public void replacePlaceholder(Picture pic){
		for(int i = 0; i < getCount(); i++){
			if(getItem(i) instanceof Placeholder){
				remove(getItem(i));
				add(i, pic);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Removes the first Placeholder found, as when its upload failed.
	 */
	public void removePlaceholder(){
		for(int i = 0; i < getCount(); i++){
			if(getItem(i) instanceof Placeholder){
				remove(getItem(i));
				notifyDataSetChanged();
				break;
			}
		}
	}

	public void replacePlaceholder(File file){
		for(int i = 0; i < getCount(); i++){
			if(getItem(i) instanceof Placeholder){
				remove(getItem(i));
				add(i, file);
				notifyDataSetChanged();
				break;
			}
		}
	}
}
