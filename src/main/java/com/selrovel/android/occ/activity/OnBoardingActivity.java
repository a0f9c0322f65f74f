/*
 * Runs the first-run screen: a three-page ViewPager with a circle indicator over a looping asset
 * video drawn into a TextureView, plus buttons to log in, sign up, or browse the car finder
 * without logging in. The media player is created once the texture surface is available and
 * released either when that surface is destroyed or in onDestroy. destroyVideoView nulls its
 * fields, so a second call does nothing. gotoOnBoardingActivity lets other screens ask for login
 * and, on yes, reopen this activity with a flag that starts AuthActivity right away.
 */
package com.selrovel.android.occ.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.util.AndroidApiUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.MessageUtils;
import com.viewpagerindicator.CirclePageIndicator;

public class OnBoardingActivity extends Activity implements View.OnClickListener, TextureView.SurfaceTextureListener {

    /**
     * Must match the length of the three arrays in OnBoardingAdapter; a larger count would index
     * past them.
     */
    private static final int PAGE_COUNT = 3;

    /**
     * Set to true by gotoOnBoardingActivity so onCreate opens AuthActivity directly.
     */
    private static final String ARG_GO_TO_AUTH_ACTIVITY = "ARG_GO_TO_AUTH_ACTIVITY";
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboarding);

        GoogleTagManagerUtil.pushOpenScreenEvent(this, "OnBoarding");

		// Make the status bar dark for the video background
		AndroidApiUtils.setStatusBarColor(this, android.R.color.black);

        Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animationFadeIn.setFillAfter(true);

        Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        animationFadeOut.setFillAfter(true);

        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        CirclePageIndicator pagerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        pager.setAdapter(new OnBoardingAdapter());
        pagerIndicator.setViewPager(pager);

        pagerIndicator.setFillColor(ContextCompat.getColor(this, R.color.white));
        pagerIndicator.setPageColor(ContextCompat.getColor(this, R.color.lightGray));
        pagerIndicator.setStrokeWidth(0);

        TextureView videoView = (TextureView) findViewById(R.id.videoView);
        videoView.setSurfaceTextureListener(this);

        findViewById(R.id.txtLookAround).setOnClickListener(this);
        findViewById(R.id.txtGotoSignup).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);

        boolean goDirectToAuth = getIntent().getBooleanExtra(ARG_GO_TO_AUTH_ACTIVITY, false);
        // The savedInstanceState check keeps a recreated activity, such as one rebuilt after
        // rotation with the same intent, from starting AuthActivity a second time.
        if (goDirectToAuth && savedInstanceState == null) {
            startActivity(AuthActivity.intentTo(this));
        }
    }

    @Override
    protected void onDestroy() {
        destroyVideoView();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Login finishes this screen, while sign-up and look-around leave it on the back stack so
        // back returns here.
        switch (v.getId()) {
            case R.id.btnLogin:
                startActivity(AuthActivity.intentTo(this));
                finish();
                break;
            case R.id.txtGotoSignup:
                startActivity(AuthActivity.intentToAndRegistration(this));
                break;
            case R.id.txtLookAround:
                startActivity(MainActivity.intentToThenGoto(this, MainActivity.GotoTarget.ACTIVITY_MAIN_TAB_CAR_FINDER));
                break;
        }
    }

    public static Intent intentTo(Context context) {
        return new Intent(context, OnBoardingActivity.class);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        // Kept so destroyVideoView can release the Surface together with the player.
        mSurface = surface;

        try {
            // An asset descriptor carries an offset and a length because the file lies inside the
            // package; both are passed to setDataSource, and the descriptor is closed in finally
            // whether or not that call succeeds.
            AssetFileDescriptor afd = getAssets().openFd("CU_VBG_Portrait_1080.mp4");
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mMediaPlayer.setSurface(surface);

            mMediaPlayer.setLooping(true);
            // prepareAsync returns at once; playback starts only in the prepared listener.
            mMediaPlayer.prepareAsync();

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    // Make the gradient transparent to display video
                    findViewById(R.id.content).setBackgroundResource(0);
                }
            });
        } catch (Exception e) {
            Log.d("OnBoarding", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        destroyVideoView();
        // Returning true lets the TextureView release the SurfaceTexture itself after the player
        // and Surface are freed here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    private void destroyVideoView() {
        if (mMediaPlayer != null) {
            // Stop, reset and release run in that order, and the field is nulled so later calls
            // skip the player.
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    /**
     * Builds each slide from the three parallel arrays at the page's position, so entry 0 of each
     * array makes page 1.
     */
    private class OnBoardingAdapter extends PagerAdapter{

        private int[] mImagesRes = {R.drawable.icon_info, R.drawable.icon_info, R.drawable.icon_info};
        private int[] mTextTitlesRes = {R.string.onboarding_page1_title, R.string.onboarding_page2_title, R.string.onboarding_page3_title};
        private int[] mTextsRes = {R.string.onboarding_page1, R.string.onboarding_page2, R.string.onboarding_page3};
        private LayoutInflater mLayoutInflater = getLayoutInflater();

        public OnBoardingAdapter()
        {}

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_onboarding_slide, container,false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imgOnboarding);
            TextView textTitle = (TextView) itemView.findViewById(R.id.txtTitleOnboarding);
            TextView text =  (TextView) itemView.findViewById(R.id.txtOnboarding);
            imageView.setImageResource(mImagesRes[position]);
            textTitle.setText(mTextTitlesRes[position]);
            text.setText(mTextsRes[position]);

            // The inflated view is both added to the pager and returned as the page key, which is
            // why isViewFromObject compares by identity.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Does nothing for a null context. On the positive button it opens this activity with
     * NEW_TASK, so a non-activity context can start it, and CLEAR_TOP, which clears anything above
     * an existing instance. The negative button only dismisses the dialog.
     */
    public static void gotoOnBoardingActivity(final Context context) {
        if (context != null) {
            MessageUtils.showYesNoDialog(context,
                                         context.getString(R.string.login_button),
                                         context.getString(R.string.tip_mustbeloggedin),
                                         context.getString(R.string.login_button),
                                         context.getString(R.string.cancel),
                                         new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = OnBoardingActivity.intentTo(context);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(ARG_GO_TO_AUTH_ACTIVITY, true);
                            context.startActivity(intent);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            });
        }
    }

}
