/*
 * Shows a full-screen, swipeable image viewer. The image URLs and the starting page come from
 * intent extras built by intentTo. Each page is a zoomable image view that Picasso loads from its
 * URL. The toolbar title shows the current page out of the total and is refreshed whenever a page
 * is selected.
 */
package com.selrovel.android.occ.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ui.CUToolbar;
import com.selrovel.android.occ.util.GalleryViewPager;
import com.selrovel.android.occ.util.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends ActionBarActivity {
    public static final String ARGS_POSITION = "gallery_activity.position";
    public static final String ARGS_IMAGE_URLS = "gallery_activity.imageUrls";
    private GalleryViewPager viewPager;
    private CUToolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        mToolbar = (CUToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.displayBackIcon(this);
        viewPager = (GalleryViewPager) findViewById(R.id.pager);
        // A missing URL extra becomes an empty list, so the adapter reports zero pages instead of
        // holding null.
        viewPager.setAdapter(new TouchImagePagerAdapter(
                getIntent().getStringArrayListExtra(ARGS_IMAGE_URLS) != null ?
                        getIntent().getStringArrayListExtra(ARGS_IMAGE_URLS) : new ArrayList<String>()));

        int position = getIntent().getIntExtra(ARGS_POSITION, 0);
        // The requested position is applied only when it is below the page count. For example,
        // position 5 with three URLs stays on the first page.
        if (position < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(position, true);
        }

        // Only page selection matters here, to keep the toolbar counter current; scroll callbacks
        // are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateToolbar();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener was attached after setCurrentItem, so the first title is set explicitly.
        updateToolbar();

    }
    private void updateToolbar() {
        // Passes a 1-based page number and the total to the format string. For example, index 0 of
        // three images passes 1 and 3, and an empty gallery passes 1 and 0.
        mToolbar.setTitle(getString(R.string.gallery_title,viewPager.getCurrentItem()+1, viewPager.getAdapter().getCount()));
        mToolbar.setSubtitle("");
    }

    /**
     * The list is copied into an ArrayList because the string-list extra needs that type. A null
     * list leaves the extra out, which onCreate treats as an empty gallery.
     */
    public static Intent intentTo(Context context, int position, List<String> listOfImages) {
        Intent intent =new Intent(context, GalleryActivity.class);
        intent.putExtra(ARGS_POSITION, position);
        if (listOfImages != null) {
            intent.putStringArrayListExtra(ARGS_IMAGE_URLS, new ArrayList<String>(listOfImages));
        }
        return intent;
    }

    /**
     * Inner class, so that each page can use the activity as its context for views and for
     * Picasso.
     */
    public class TouchImagePagerAdapter extends PagerAdapter {

        private final List<String> listOfUrls;

        public final static String TAG_PREFIX = "imageview-";

        public TouchImagePagerAdapter(List<String> listOfUrls) {
            this.listOfUrls = listOfUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new view for each page the pager requests, with zoom limited to eight
            // times. destroyItem removes pages that the pager drops.
            TouchImageView img = new TouchImageView(GalleryActivity.this);
            img.setMaxZoom(8f);

            // Tags each page by its position, for example imageview-2 for the third image.
            img.setTag(TAG_PREFIX + position);

            Picasso.with(GalleryActivity.this).load(listOfUrls.get(position))
                    .into(img);
            container.addView(img);
            return img;
        }

        @Override
        public int getCount() {
            return listOfUrls == null ? 0 : listOfUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so matching is a plain
            // identity check.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
