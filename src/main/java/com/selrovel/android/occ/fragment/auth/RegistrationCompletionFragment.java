/*
 * Walks a newly registered user through two optional steps, a profile picture and then an address,
 * shown as the two children of a ViewFlipper and mirrored by a two-dot page indicator. A picture
 * can come from the camera, the gallery, or a Facebook or Google profile image fetched as soon as
 * the view is created. Each of these paths ends in profilePicturePhase2, which marks the picture
 * step done by setting the heading text and enabling Next; onNextClicked later reads that heading
 * to decide whether to advance. Skip taps set flags that saveProfile uses to decide what goes into
 * a single account update, after which a confetti screen is shown and its finish button hands
 * control to the hosting activity.
 */
package com.selrovel.android.occ.fragment.auth;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.AuthActivity;
import com.selrovel.android.occ.activity.MainActivity;
import com.selrovel.android.occ.ui.AlphaTextWatcher;
import com.selrovel.android.occ.ui.CircleTransformation;
import com.selrovel.android.occ.util.AnimationUtils;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.KeyboardUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.plattysoft.leonids.ParticleSystem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import de.torralix.occ.Api;
import de.torralix.occ.models.Account;
import de.torralix.occ.models.Picture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Let user complete his/her profile.
 */
public class RegistrationCompletionFragment extends Fragment implements ImageUtils.UploadReportListener {
    /**
     * Bundle key that keeps imageFilename across recreation, because the camera writes to a name
     * chosen before it was launched and the fragment may be rebuilt before the result comes back.
     */
    private static final String STATE_PHOTO_FILE = "imageFilename";
    /**
     * Indices of the ViewFlipper children; the picture slide must be child 0 and the address slide
     * child 1 in the layout, matching pager pages 0 and 1.
     */
    private static final int VF_CHILD_PIC_UPLOAD = 0;
    private static final int VF_CHILD_ADDRESS = 1;

    private ViewFlipper viewFlipper;
    private TextView txtProfileHeading;
    private TextView txtProfileBody;
    private ImageView imgStatus;
    private ImageView imgProfile;
    private EditText edtStreet;
    private EditText edtPostcode;
    private EditText edtCity;
    private EditText edtPhoneNo;
    private View viewProgress;
    private FrameLayout boxSuccess;
    private ViewPager viewpager;
    private Button btnNext;
    private TextView btnSkip;
    private FrameLayout boxConfetti;
    private View confettiEmitter1;
    /**
     * Name generated just before a picture is requested; onActivityResult joins it with
     * ImageUtils.FILE_PATH to find the camera capture.
     */
    private String imageFilename;
    /**
     * File attached to the account update in saveProfile; while it is null, no picture is sent. It
     * is set by the camera, gallery, Facebook and Google paths.
     */
    private File uploadedImageFile;

    /**
     * Replaced with a new watcher each time the address slide is entered, tying btnNext to the
     * street, postcode and city fields.
     */
    private AlphaTextWatcher textWatcher;

    /**
     * Name of the JPEG written to the root of external storage; the Facebook and Google download
     * paths both use this one file, so a later download overwrites an earlier one.
     */
    private static final String FACEBOOK_PICTURE = "facebook_picture.jpg";

    /**
     * A fresh unique filename for each tap means a new camera capture never lands on the previous
     * file; the chosen picture comes back through onActivityResult.
     */
    private View.OnClickListener onChooseProfilePictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            imageFilename = ImageUtils.generateUniqueFilename();
            ImageUtils.showAddImageDialogForResult(RegistrationCompletionFragment.this, imageFilename);
        }
    };

    /**
     * Next does two jobs on the picture slide, advancing or closing the step, and saves on the
     * address slide.
     */
    private View.OnClickListener onNextClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewFlipper.getDisplayedChild() == VF_CHILD_PIC_UPLOAD) {
                // The heading text doubles as the step state: it holds one of these two values
                // only after profilePicturePhase2 has run. For example, after a Facebook picture
                // loads, the heading reads "Dein Profilbild", so the first tap moves on to the
                // address slide.
                if (txtProfileHeading.getText().equals(getString(R.string.registration_completion_not_bad)) || txtProfileHeading.getText().equals("Dein Profilbild")) {
                    // Picture step already completed: switch to the address slide.

                    viewFlipper.setDisplayedChild(VF_CHILD_ADDRESS);
                    // Keeps the page indicator in step with the flipper, because the pager is
                    // moved only from code.
                    viewpager.setCurrentItem(1);
                    btnNext.setText("Weiter");
                    btnSkip.setText("Überspringen");
                    btnSkip.setVisibility(View.VISIBLE);

                    // The watcher is given btnNext, so from here on the address fields drive the
                    // button rather than the picture step.
                    textWatcher = new AlphaTextWatcher(btnNext);
                    textWatcher.addEditText(edtStreet);
                    textWatcher.addEditText(edtPostcode);
                    textWatcher.addEditText(edtCity);

                    // Panning the window keeps the focused address field visible above the soft
                    // keyboard instead of resizing the layout.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                } else {
                    // Mark the picture step as done.
                    profilePicturePhase2(null);
                }
            } else if (viewFlipper.getDisplayedChild() == VF_CHILD_ADDRESS) {
                // On the address slide, Next always saves; skipAddress stays false, so the field
                // contents are sent.
                saveProfile();
            }
        }
    };

    /**
     * Set only by onSkipClicked and reset to false in onViewCreated; saveProfile reads them to
     * decide what to send or whether to send anything.
     */
    private boolean skipAddress;
    private boolean skipPicture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without being attached; all view lookups and listeners are set up
        // in onViewCreated.
        return inflater.inflate(R.layout.fragment_registration_completion, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewFlipper = view.findViewById(R.id.viewFlipper);
        viewProgress = view.findViewById(R.id.viewProgress);
        txtProfileHeading = view.findViewById(R.id.txtProfileHeading);
        txtProfileBody = view.findViewById(R.id.txtProfileBody);
        imgStatus = view.findViewById(R.id.imgStatus);
        imgProfile = view.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(onChooseProfilePictureListener);
        Button btnChangePhoto = view.findViewById(R.id.btnChangePhoto);
        btnChangePhoto.setOnClickListener(onChooseProfilePictureListener);
        edtStreet = view.findViewById(R.id.edtStreet);
        edtPostcode = view.findViewById(R.id.edtPostcode);
        edtCity = view.findViewById(R.id.edtCity);
        edtPhoneNo = view.findViewById(R.id.edtPhoneNo);
        viewProgress = view.findViewById(R.id.viewProgress);

        // Arguments must be set (newInstance does this). A non-empty "userid" selects the Facebook
        // picture and a non-empty "profile_pic_uri" selects the Google picture; an empty string
        // means the key is absent.
        String userID = getArguments().getString("userid", "");
        String googleProfilePicUrl = getArguments().getString("profile_pic_uri", "");

        // Restores the pending camera filename so a capture that finishes after recreation can
        // still be found.
        if (savedInstanceState != null) {
            imageFilename = savedInstanceState.getString(STATE_PHOTO_FILE);
        }

        boxSuccess = view.findViewById(R.id.boxSuccess);
        Button btnContinue = view.findViewById(R.id.btnContinue);
        // Continue only hides the success box by fading it out to GONE; it does not change the
        // step.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeOutView(boxSuccess, View.GONE).start();
            }
        });

        viewpager = view.findViewById(R.id.viewpager);
        // The pager exists to drive the page indicator; its count of two matches the two flipper
        // children.
        viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        final CirclePageIndicator pageIndicator = view.findViewById(R.id.pageIndicator);
        // The current page's dot is filled black and the other dot is light gray.
        pageIndicator.setFillColor(getResources().getColor(R.color.black));
        pageIndicator.setPageColor(getResources().getColor(R.color.lightGray));
        pageIndicator.setViewPager(viewpager);

        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(onNextClicked);
        // Next starts disabled, so the picture step has to be completed or skipped first.
        deactivateButton(btnNext);

        btnSkip = view.findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(onSkipClicked);

        boxConfetti = view.findViewById(R.id.boxConfetti);
        confettiEmitter1 = view.findViewById(R.id.confettiEmitter1);

        // The finish button on the confetti screen leaves the registration flow through the
        // activity.
        Button btnFinish = view.findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCarUnity();
            }
        });

        // Both steps start as not skipped each time the view is created.
        skipPicture = false;
        skipAddress = false;

        // When both arguments are present, the Facebook ID wins, so only one social picture is
        // fetched.
        if (!userID.equals("")) {
            getFacebookProfilePicture(userID);
        } else if (!TextUtils.isEmpty(googleProfilePicUrl)) {
            getGoogleProfilePicture(googleProfilePicUrl);
        }
    }

    /**
     * Final screen: hides the keyboard, records the registration event for the current user, and
     * starts the confetti only after the fade-in animation ends.
     */
    private void gotoConfetti() {
        closeKeyboard();

        GoogleTagManagerUtil.pushRegisterEvent(getActivity(), Api.getInstance().getCurrentUser());
        Animator animator = AnimationUtils.fadeInView(boxConfetti);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // One particle system per colour, so blue and yellow confetti fall together.
                int[] confettiDrawables = new int[]
                        { R.drawable.confetti_blue,
                                R.drawable.confetti_yellow
                        };

                for (int confettiDrawable : confettiDrawables) {
                    // Each system allows up to 80 particles that live 10000 ms in boxConfetti;
                    // they are emitted from confettiEmitter1 at 8 per second with angles between
                    // -90 and 0 degrees, light acceleration, a 4000 ms fade-out and scales from
                    // 0.2 to 0.8.
                    new ParticleSystem(getActivity(), 80, confettiDrawable, 10000, R.id.boxConfetti)
                            .setSpeedModuleAndAngleRange(0f, 0.2f, -90, 0)
                            .setAcceleration(0.000017f, 45)
                            .setFadeOut(4000)
                            .setScaleRange(0.2f, 0.8f)
                            .emit(confettiEmitter1, 8);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void setEditable(View view, boolean show) {
        view.setFocusable(show);
        view.setFocusableInTouchMode(show);
        view.setClickable(show);
    }

    /**
     * Builds a single account update from whatever was not skipped; if both steps were skipped, no
     * request is made at all.
     */
    private void saveProfile() {
        closeKeyboard();

        if (skipPicture && skipAddress) {
            gotoConfetti();
            return;
        }

        Api.ParamsForUpdateAccountBuilder params = new Api.ParamsForUpdateAccountBuilder();

        // The picture is sent only if it was not skipped and a file exists. A
        // FileNotFoundException is only printed, and the request is still sent.
        if (!skipPicture) {
            try {
                if (uploadedImageFile != null) {
                    params.setPicture(uploadedImageFile);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Street, postcode and phone are sent exactly as typed, including empty text, whenever the
        // address step was not skipped.
        if (!skipAddress) {
            params.setStreet(edtStreet.getText().toString());
            params.setPostcodeInput(edtPostcode.getText().toString());
            params.setMobileNo(edtPhoneNo.getText().toString());
        }

        // Shows the progress overlay, which finished() hides again.
        startNetworkRequest();

        Api.getInstance().updateAccount(getActivity(), params,
                new CUCallback<Account>(getContext()) {
                    @Override
                    public void success(Account accResponse) {
                        // The response can arrive after the fragment is detached; gotoConfetti
                        // needs the activity, so it runs only while the fragment is added.
                        if (isAdded()) {
                            gotoConfetti();
                        }
                    }

                    @Override
                    public void finished() {
                        super.finished();
                        endNetworkRequest();
                    }
                });
    }

    private void gotoRentOutCar() {
        Intent mainActivityIntent = MainActivity.intentToThenGoto(
                getActivity().getApplicationContext(),
                MainActivity.GotoTarget.ACTIVITY_SETTINGS_FRAGMENT_CREATE_CAR
        );
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivityIntent);
    }

    /**
     * Requires the host to be AuthActivity; any other host makes the cast throw.
     */
    private void gotoCarUnity() {
        ((AuthActivity) getActivity()).gotoMainActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the pending camera filename; it may be null if no picture was ever requested.
        outState.putString(STATE_PHOTO_FILE, imageFilename);
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera or gallery leaves the picture step exactly as
     * it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Camera result: the picture was stored under the previously generated filename
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                // The camera wrote to FILE_PATH plus the name generated before launch, which is
                // why imageFilename must survive recreation. onUploadFinished is called directly
                // as a local success.
                uploadedImageFile = new File(ImageUtils.FILE_PATH, imageFilename);
                onUploadFinished(true, uploadedImageFile, null);
            } else if (requestCode == ImageUtils.SELECT_FILE) {
                // A missing URI, or a fragment that is no longer attached, ends with an error
                // message and leaves uploadedImageFile unchanged.
                if (data.getData() == null || getActivity() == null) {
                    MessageUtils.showErrorMessage(getActivity(), getString(R.string.error_getting_photo));
                    return;
                }

                final Uri selectedImageUri = data.getData();
                // An empty path means the gallery URI could not be resolved to a local file.
                String localFilePath = ImageUtils.getPath(selectedImageUri, getActivity());
                if (!"".equals(localFilePath)) {
                    uploadedImageFile = new File(localFilePath);
                    onUploadFinished(true, uploadedImageFile, null);
                } else {
                    MessageUtils.showErrorMessage(getActivity(), getString(R.string.error_getting_photo));
                }
            }
        }
    }

    /**
     * Creates the fragment with the bundle as its arguments; the bundle carries the optional
     * "userid" and "profile_pic_uri" values that onViewCreated reads.
     */
    public static RegistrationCompletionFragment newInstance(Bundle bundle) {
        RegistrationCompletionFragment fragment = new RegistrationCompletionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ignores the success flag and the Picture argument: it loads the local file into imgProfile,
     * cropped to a circle, and then closes the picture step with the user's-own-photo wording.
     */
    @Override
    public void onUploadFinished(boolean localSuccessfull, File localFile, Picture picture) {
        // in any case set the locally cached image
        Picasso.with(getActivity())
                .load(localFile)
                .transform(new CircleTransformation())
                .into(imgProfile);

        profilePicturePhase2(null);
    }

    /**
     * A null socialMediaName means the user picked the photo; a non-null name produces the heading
     * "Dein Profilbild" and asks the user to confirm the imported photo. Skip is hidden because
     * the step is complete, and Next is enabled with the "Weiter" text.
     */
    private void profilePicturePhase2(String socialMediaName) {
        btnNext.setText("Weiter");
        activateButton(btnNext);

        btnSkip.setVisibility(View.GONE);

        imgStatus.setImageResource(R.drawable.icon_check);

        if (socialMediaName == null) {
            txtProfileHeading.setText(R.string.registration_completion_not_bad);
            txtProfileBody.setText(R.string.registration_completion_picture_success);
        } else {
            txtProfileHeading.setText("Dein Profilbild");
            txtProfileBody.setText("Dieses Foto haben wir von " + socialMediaName + " übernommen. Bitte prüfe, ob Du wirklich darauf zu sehen bist.");
        }
    }

    /**
     * Loads the large picture for the given ID from the Facebook Graph endpoint, cropped to a
     * circle, shows it and closes the step with the Facebook wording. Next is disabled again until
     * the bitmap has been written to disk in the background.
     */
    public void getFacebookProfilePicture(String userID){
        startNetworkRequest();
        Picasso.with(getActivity())
                .load("https://graph.facebook.com/" + userID + "/picture?type=large")
                .transform(new CircleTransformation())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        endNetworkRequest();

                        // A new name is generated as for a manual pick, although the file written
                        // below uses FACEBOOK_PICTURE.
                        imageFilename = ImageUtils.generateUniqueFilename();
                        imgProfile.setImageBitmap(bitmap);

                        profilePicturePhase2("Facebook");
                        deactivateButton(btnNext);

                        // Compressing and writing happen on a worker thread so the disk write does
                        // not block the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + FACEBOOK_PICTURE);
                                boolean written = false;
                                try {
                                    file.createNewFile();
                                    FileOutputStream ostream = new FileOutputStream(file);
                                    // compress returns false if the JPEG could not be written, and
                                    // written then stays false, as it does when an exception is
                                    // thrown.
                                    written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                    ostream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final boolean saved = written;
                                // Posting to imgProfile runs the rest on the main thread, so the
                                // field and button are touched only there. uploadedImageFile is
                                // set only after a successful write, and Next is re-enabled in
                                // either case.
                                imgProfile.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (saved) {
                                            uploadedImageFile = file;
                                        }
                                        activateButton(btnNext);
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // On failure the progress overlay is hidden, and the message is shown only
                        // while the fragment is still attached. Next stays disabled, but Skip and
                        // the picture chooser remain available.
                        endNetworkRequest();
                        if (isAdded()) {
                            MessageUtils.showErrorMessage(getActivity(), getString(R.string.error_getting_photo));
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Loads the given URL, cropped to a circle, shows it and closes the step with the Google
     * wording. The bitmap is then written as a JPEG to the shared FACEBOOK_PICTURE file on a
     * worker thread, and that file becomes uploadedImageFile.
     */
    public void getGoogleProfilePicture(String imgPrfileUrl){
        startNetworkRequest();
        Picasso.with(getActivity())
                .load(imgPrfileUrl)
                .transform(new CircleTransformation())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        endNetworkRequest();

                        imageFilename = ImageUtils.generateUniqueFilename();
                        imgProfile.setImageBitmap(bitmap);

                        profilePicturePhase2("Google");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                uploadedImageFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + FACEBOOK_PICTURE);
                                try {
                                    uploadedImageFile.createNewFile();
                                    FileOutputStream ostream = new FileOutputStream(uploadedImageFile);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                    ostream.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * The progress overlay is shared by the social picture fetch and the account save.
     */
    protected void startNetworkRequest() {
        viewProgress.setVisibility(View.VISIBLE);
    }

    protected void endNetworkRequest() {
        viewProgress.setVisibility(View.GONE);
    }

    private void closeKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * A disabled button is also drawn at half opacity; activateButton restores full opacity.
     */
    private void deactivateButton(Button btn) {
        btn.setEnabled(false);
        btn.setAlpha(0.5f);
    }

    private void activateButton(Button btn) {
        btn.setEnabled(true);
        btn.setAlpha(1f);
    }

    /**
     * Skip on the picture slide moves to the address slide in the same way as Next and records
     * skipPicture. Skip on the address slide records skipAddress and saves straight away.
     */
    private View.OnClickListener onSkipClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewFlipper.getDisplayedChild() == VF_CHILD_PIC_UPLOAD) {
                // Switch to second slide.

                viewFlipper.setDisplayedChild(VF_CHILD_ADDRESS);
                viewpager.setCurrentItem(1);
                btnNext.setText("Weiter");
                // Unlike Next's advance, this enables Next right away, before the watcher is
                // attached, so the user can move on without first completing the picture step.
                activateButton(btnNext);
                btnSkip.setText("Überspringen");
                btnSkip.setVisibility(View.VISIBLE);

                textWatcher = new AlphaTextWatcher(btnNext);
                textWatcher.addEditText(edtStreet);
                textWatcher.addEditText(edtPostcode);
                textWatcher.addEditText(edtCity);

                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                // Set after the slide change, so saveProfile will leave out any picture even if
                // one was chosen earlier.
                skipPicture = true;

            } else if (viewFlipper.getDisplayedChild() == VF_CHILD_ADDRESS) {
                // Together with skipPicture, this lets saveProfile go straight to confetti without
                // a request.
                skipAddress = true;
                saveProfile();
            }
        }
    };
}
