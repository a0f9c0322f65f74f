package com.selrovel.android.occ.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import de.torralix.occ.models.Picture;

import java.util.List;

/**
 * One page per picture, loaded by Picasso from the picture's url. A picture without a url shows
 * the placeholder; a failed load shows the error image. Each page is tagged with its position as
 * an Integer, so a click listener can tell which picture was tapped.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<Picture> pictures;
    private final int placeholderResId;
    private final int errorResId;
    private View.OnClickListener clickListener;

    public ImagePagerAdapter(Activity activity, List<Picture> pictures, int placeholderResId, int errorResId) {
        this.activity = activity;
        this.pictures = pictures;
        this.placeholderResId = placeholderResId;
        this.errorResId = errorResId;
    }

    /**
     * Applies to pages created after this call. Null leaves the pages without a click action.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Picture picture = pictures.get(position);

        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(position);

        if (picture.url == null || picture.url.isEmpty()) {
            imageView.setImageResource(placeholderResId);
        } else {
            Picasso.with(activity)
                    .load(picture.url)
                    .placeholder(placeholderResId)
                    .error(errorResId)
                    .into(imageView);
        }

        if (clickListener != null) {
            imageView.setOnClickListener(clickListener);
        }

        container.addView(imageView);
        return imageView;
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
