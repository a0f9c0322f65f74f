/*
 * Loads one image, from a file path or a URL, into a CropImageView, lets the user rotate, paint on
 * or crop it, then writes the result to a new file and returns that file's path to the caller.
 * Editing is a small state machine. gotoState shows the panel for a State and calls enterMode on
 * the matching Action. The toolbar buttons call exitMode(false) to discard or exitMode(true) to
 * apply, then return to START. Applied edits go through changeImage, which replaces the shared
 * currentBitmap and marks the image as changed. From START, the save button starts a SaveTask,
 * which writes the file off the UI thread and finishes the activity with RESULT_FILE.
 */
package com.selrovel.android.occ.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.util.ImageViewUtil;
import com.selrovel.android.occ.R;
import com.selrovel.android.occ.ui.PaintBrushView;
import com.selrovel.android.occ.util.ImageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

public class ImageEditorActivity extends ActionBarActivity {

    /**
     * Requires a String extra with the absolute path to the image file.
     */
    public static final String ARG_IMAGE_FILE = "image_editor.filename";

    /**
     * Read only when ARG_IMAGE_FILE is absent, because onCreate checks the file extra first.
     */
    public static final String ARG_IMAGE_URL = "image_editor.url";

    /**
     * Absolute path of the written image. It is set only when a SaveTask ran, so a RESULT_OK
     * without this extra means nothing was saved.
     */
    public static final String RESULT_FILE = "image_editor.result_file";

    /**
     * When true, a loaded image is saved even if no edit was applied.
     */
    public static final String ARG_FORCE_SAVE = "image_editor.force_save";

    private CropImageView image;

    /**
     * Last applied image. It is null until Picasso delivers the bitmap, and each mode starts from
     * it and commits back to it only through changeImage.
     */
    private Bitmap currentBitmap;

    /**
     * Kept in a field so the Target stays strongly reachable for the whole asynchronous Picasso
     * load.
     */
    private CropImageViewTarget target;

    /**
     * Holds one Action per State, filled by initStates. gotoState and both toolbar listeners look
     * up the current mode's Action here.
     */
    private Map<State, Action> mActionStates;

    private State mState;

    /**
     * Set only by changeImage, so merely loading the image never counts as a change.
     */
    private boolean isChanged;

    private boolean isForceSave;

    private ImageView toolbarIcon;

    private TextView toolbarTitle;

    private Button toolbarButton;

    private ViewFlipper viewFlipper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);

        toolbarIcon = (ImageView) findViewById(R.id.toolbarIcon);
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        findViewById(R.id.toolbarExit).setOnClickListener(onToolbarExitClicked);
        toolbarButton = (Button) findViewById(R.id.toolbarButton);
        toolbarButton.setOnClickListener(onToolbarButtonClicked);

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        image = (CropImageView) findViewById(R.id.image);
        if (image != null) {
            // guidelines off
            image.setGuidelines(0);
        }

        target = new CropImageViewTarget(image);

        findViewById(R.id.btnRotate).setOnClickListener(onRotateClicked);
        findViewById(R.id.btnPaint).setOnClickListener(onPaintClicked);
        findViewById(R.id.btnCrop).setOnClickListener(onCropClicked);

        // If neither extra is present, nothing is loaded and currentBitmap stays null, so the save
        // button just finishes with RESULT_OK.
        if (getIntent().hasExtra(ARG_IMAGE_FILE)) {
            File imageFile = new File(getIntent().getStringExtra(ARG_IMAGE_FILE));
            // resize(1200, 1200) with centerInside and onlyScaleDown fits the image inside
            // 1200x1200 while keeping its aspect ratio, and never enlarges it. For example,
            // 3000x2000 becomes 1200x800, and 800x600 stays as it is.
            Picasso.with(this).
                    load(imageFile).
                    resize(1200, 1200).
                    centerInside().
                    onlyScaleDown().
                    into(target);
        } else if (getIntent().hasExtra(ARG_IMAGE_URL)) {
            String imageUrl = getIntent().getStringExtra(ARG_IMAGE_URL);
            Picasso.with(this).
                    load(imageUrl).
                    resize(1200, 1200).
                    centerInside().
                    onlyScaleDown().
                    into(target);
        }
        isChanged = false;
        isForceSave = getIntent().getBooleanExtra(ARG_FORCE_SAVE, false);
        // initStates must run before gotoState, because gotoState reads mActionStates for the
        // entered state.
        initStates();
        gotoState(State.START);
    }

    /**
     * enterMode runs on every entry into a mode, including START when returning. exitMode runs
     * before going back to START, with true to commit the edit through changeImage and false to
     * keep currentBitmap unchanged.
     */
    private abstract class Action {
        public abstract void enterMode();

        public abstract void exitMode(boolean saveChanges);
    }

    private void initStates() {
        mActionStates = new EnumMap<>(State.class);
        mActionStates.put(State.START, new StartAction());
        mActionStates.put(State.ROTATE, new RotationAction());
        mActionStates.put(State.PAINT, new PaintAction());
        mActionStates.put(State.CROP, new CropAction());
    }

    /**
     * The single commit point for edits. The displayed image and currentBitmap are kept identical,
     * and isChanged makes the save button write a file.
     */
    private void changeImage(Bitmap newImage) {
        isChanged = true;
        image.setImageBitmap(newImage);
        currentBitmap = newImage;
    }

    private void gotoState(State newState) {
        mState = newState;
        // The State value is used as the child index, so the ViewFlipper's children must be
        // ordered START, ROTATE, PAINT, CROP.
        viewFlipper.setDisplayedChild(newState.getValue());
        mActionStates.get(newState).enterMode();

        switch (newState) {
            case START:
                toolbarIcon.setImageResource(R.drawable.toolbar_back_dark);
                toolbarTitle.setText(R.string.image_editor_title);
                toolbarButton.setText(R.string.save);
                break;
            case ROTATE:
                toolbarIcon.setImageResource(R.drawable.icon_cancel);
                toolbarTitle.setText(R.string.image_editor_rotate);
                toolbarButton.setText(R.string.image_editor_apply);
                break;
            case PAINT:
                toolbarIcon.setImageResource(R.drawable.icon_cancel);
                toolbarTitle.setText(R.string.image_editor_paint);
                toolbarButton.setText(R.string.image_editor_apply);
                break;
            case CROP:
                toolbarIcon.setImageResource(R.drawable.icon_cancel);
                toolbarTitle.setText(R.string.image_editor_crop);
                toolbarButton.setText(R.string.image_editor_apply);
                break;
        }
    }

    private View.OnClickListener onToolbarExitClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In START the exit button cancels the whole activity. In an edit mode it only leaves
            // that mode and discards the edit.
            switch (mState) {
                case START:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    break;
                case ROTATE:
                case PAINT:
                case CROP:
                    mActionStates.get(mState).exitMode(false);
                    gotoState(State.START);
                    break;
            }
        }
    };

    private View.OnClickListener onToolbarButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mState) {
                case START:
                    // Finishes without writing when no bitmap has loaded, or when nothing was
                    // applied and saving is not forced. Otherwise it saves asynchronously, and the
                    // activity finishes in SaveTask.onPostExecute.
                    if (currentBitmap == null || !(isChanged || isForceSave)) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        // The target path combines ImageUtils.FILE_PATH with a unique name. Its
                        // absolute form is both the file SaveTask writes and the value returned as
                        // RESULT_FILE.
                        String filename = ImageUtils.generateUniqueFilename();
                        File file = new File(ImageUtils.FILE_PATH, filename);
                        filename = file.getAbsolutePath();
                        Log.e("1st", filename);
                        new SaveTask(ImageEditorActivity.this, filename, currentBitmap).execute();
                    }
                    break;
                case ROTATE:
                case PAINT:
                case CROP:
                    mActionStates.get(mState).exitMode(true);
                    gotoState(State.START);
                    break;
            }
        }
    };

    private View.OnClickListener onRotateClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            gotoState(State.ROTATE);
        }
    };

    private View.OnClickListener onPaintClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoState(State.PAINT);
        }
    };

    private View.OnClickListener onCropClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoState(State.CROP);
        }
    };

    /**
     * Each value doubles as the ViewFlipper child index used by gotoState.
     */
    public enum State {
        START(0),
        ROTATE(1),
        PAINT(2),
        CROP(3);

        private int value;
        State(int v) { value = v; }
        public int getValue() { return value; }
    }

    private class CropAction extends Action {

        @Override
        public void enterMode() {
            // The crop overlay is visible only in this mode, because StartAction hides it again
            // whenever START is entered.
            image
                    .findViewById(R.id.CropOverlayView)
                    .setVisibility(View.VISIBLE);
            // guidelines always on
            image.setGuidelines(2);
            // The crop rectangle is locked to a 16:9 shape.
            image.setAspectRatio(16, 9);
            image.setFixedAspectRatio(true);
        }

        @Override
        public void exitMode(boolean saveChanges) {
            // On apply, the area inside the overlay becomes the new image. On discard,
            // currentBitmap is untouched.
            if (saveChanges) {
                changeImage(image.getCroppedImage());
            }
        }
    }

    /**
     * Strokes are drawn onto a mutable copy of currentBitmap. Touch points are mapped from view
     * coordinates into that bitmap's pixel coordinates, so stroke widths are in bitmap pixels.
     */
    private class PaintAction extends Action  implements View.OnTouchListener {
        /**
         * Seek bar progress p gives a stroke width of (p + 1) / 100 * 60. For example, the initial
         * progress 20 gives 21 / 100 * 60 = 12.6.
         */
        private static final float MAX_STROKE_WIDTH = 60.f;
        /**
         * Area of the view where the bitmap is actually shown under center-inside scaling. Touches
         * are tested against it and scaled by it.
         */
        private Rect displayedImageRect;
        private Bitmap drawingBitmap;
        private ImageView containedImageView;
        private Canvas canvas; //drawing canvas
        private Paint drawPaint, canvasPaint;
        private Path drawPath;
        private View colorChooser;
        private PaintBrushView strokePreview;
        private SeekBar sbStroke;

        @Override
        public void enterMode() {
            containedImageView = (ImageView)image.findViewById(R.id.ImageView_image);
            sbStroke = (SeekBar) findViewById(R.id.sbStroke);
            colorChooser = findViewById(R.id.colorChooser);
            strokePreview = (PaintBrushView) findViewById(R.id.strokePreview);

            // Path and paints are rebuilt on each entry, so size and color from an earlier session
            // do not carry over. The red color is replaced by black a few lines below.
            drawPath = new Path();
            drawPaint = new Paint();
            drawPaint.setColor(Color.RED);
            drawPaint.setAntiAlias(true);
            drawPaint.setStyle(Paint.Style.STROKE);
            drawPaint.setStrokeJoin(Paint.Join.ROUND);
            drawPaint.setStrokeCap(Paint.Cap.ROUND);
            canvasPaint = new Paint(Paint.DITHER_FLAG);
            canvasPaint.setFilterBitmap(true);
            // setProgress reaches the listener only when the progress changes, so the new
            // drawPaint also gets its stroke width directly.
            sbStroke.setOnSeekBarChangeListener(onStrokeSizeChanged());
            sbStroke.setProgress(20);
            setPaintSize(((sbStroke.getProgress() + 1) / 100.f) * MAX_STROKE_WIDTH);
            // Every paint session starts in black.
            setPaintColor(R.color.black);
            colorChooser.setOnClickListener(onColorChooserClicked);

            if (currentBitmap != null) {
                displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(currentBitmap, containedImageView);
                // The copy is mutable ARGB_8888 so a Canvas can draw on it. currentBitmap itself
                // stays untouched, which is what lets a discard simply show currentBitmap again.
                drawingBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(drawingBitmap);
                image.setImageBitmap(drawingBitmap);
            }
            image.setOnTouchListener(this);
        }

        @Override
        public void exitMode(boolean saveChanges) {
            // Removing the listener stops touches from drawing once the mode is left.
            image.setOnTouchListener(null);
            // On apply, the painted copy becomes the committed image. Otherwise the unpainted
            // currentBitmap is shown again.
            if (drawingBitmap != null && saveChanges) {
                changeImage(drawingBitmap);
            } else if (currentBitmap != null) {
                image.setImageBitmap(currentBitmap);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches before a bitmap exists, or outside the displayed image area, are not
            // consumed.
            if (drawingBitmap == null || displayedImageRect == null
                    || !displayedImageRect.contains((int)event.getX(), (int)event.getY())) {
                return false;
            }

            // project the touch point from view coordinates onto the bitmap
            float touchx = (int) (((event.getX() - displayedImageRect.left) * (drawingBitmap.getWidth() / (double) displayedImageRect.width())));
            // Worked example: with the image shown at left 100 and width 400, and a bitmap 1200
            // pixels wide, a touch at x = 300 maps to (300 - 100) * 3 = 600. The int cast drops
            // any fraction.
            float touchy = (int) (((event.getY() - displayedImageRect.top) * (drawingBitmap.getHeight() / (double) displayedImageRect.height())));
            // DOWN starts a new subpath and MOVE extends it. UP adds the last point, draws the
            // path into the bitmap and resets it, so the next stroke starts empty.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    drawPath.moveTo(touchx, touchy);
                    break;
                case MotionEvent.ACTION_MOVE:
                    drawPath.lineTo(touchx, touchy);
                    break;
                case MotionEvent.ACTION_UP:
                    drawPath.lineTo(touchx, touchy);
                    canvas.drawPath(drawPath, drawPaint);
                    drawPath.reset();
                    break;
                default:
                    // Other actions, such as cancel, are left unconsumed and draw nothing.
                    return false;
            }
            // Each handled event draws the current path into drawingBitmap and invalidates the
            // view, so the stroke appears while the finger moves.
            canvas.drawBitmap(drawingBitmap, 0, 0, canvasPaint);
            canvas.drawPath(drawPath, drawPaint);
            image.invalidate();
            return true;
        }

        @NonNull
        private SeekBar.OnSeekBarChangeListener onStrokeSizeChanged() {
            return new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setPaintSize(((progress + 1) / 100.f) * MAX_STROKE_WIDTH);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };
        }

        /**
         * Toggles between exactly two colors. Black becomes white, and any other color becomes
         * black.
         */
        private View.OnClickListener onColorChooserClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int black = ContextCompat.getColor(ImageEditorActivity.this, R.color.black);
                if (drawPaint.getColor() == black) {
                    setPaintColor(R.color.white);
                } else {
                    setPaintColor(R.color.black);
                }
            }
        };

        /**
         * Resolves the color resource, then updates the paint, the swatch background and the
         * stroke preview together so they always match.
         */
        private void setPaintColor(@ColorRes int paintColor) {
            int color = ContextCompat.getColor(ImageEditorActivity.this, paintColor);
            drawPaint.setColor(color);
            colorChooser.setBackgroundColor(color);
            strokePreview.setPaint(drawPaint);
        }

        private void setPaintSize(float width) {
            drawPaint.setStrokeWidth(width);
            strokePreview.setPaint(drawPaint);
        }
    }

    /**
     * Rotation is first previewed by rotating the view. Only on apply is it baked into a new
     * bitmap.
     */
    private class RotationAction extends Action {

        private SeekBar progressBar;

        private ImageButton btnActionRotate;

        @Override
        public void enterMode() {
            progressBar = (SeekBar) findViewById(R.id.sbRotation);
            if (progressBar != null) {
                // Progress 180 means no rotation, because the view angle is progress minus 180.
                // The listener is attached after this call, so this reset does not touch the view.
                // exitMode has already set the view rotation back to 0.
                progressBar.setProgress(180);
                progressBar
                        .setOnSeekBarChangeListener(
                                new SeekBar.OnSeekBarChangeListener() {

                                    @Override
                                    public void onStopTrackingTouch(
                                            SeekBar seekBar) {}

                                    @Override
                                    public void onStartTrackingTouch(
                                            SeekBar seekBar) {}

                                    @Override
                                    public void onProgressChanged(
                                            SeekBar seekBar,
                                            int progress,
                                            boolean fromUser) {
                                        // For example, progress 270 rotates the preview by 90
                                        // degrees, and progress 90 by -90 degrees.
                                        image.setRotation(progress - 180);
                                    }
                                });
            }

            btnActionRotate = (ImageButton) findViewById(R.id.btnActionRotate);
            btnActionRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps the progress to the next multiple of 90. For example, 200 gives 200 /
                    // 90 = 2, then 3, so 270. From 270 the next value is 360 % 360 = 0, which is
                    // replaced by 360, so the bar moves to its 360 position instead of wrapping to
                    // 0.
                    int currentMultiple = progressBar.getProgress() / 90;
                    int nextMultiple = currentMultiple + 1;
                    int newRotation = (nextMultiple * 90) % 360;
                    if (newRotation == 0) {
                        progressBar.setProgress(360);
                    } else {
                        progressBar.setProgress(newRotation);
                    }
                }
            });
        }

        @Override
        public void exitMode(boolean saveChanges) {
            if (currentBitmap != null && saveChanges) {
                Matrix matrix = new Matrix();
                // The matrix uses the view's current angle, whatever the step. createBitmap sizes
                // the result to the rotated bounds, so angles that are not multiples of 90 give a
                // larger image. The final true enables filtering for a smoother result.
                matrix.postRotate(image.getRotation());
                Bitmap rotatedBitmap = Bitmap.createBitmap(
                        currentBitmap,
                        0,
                        0,
                        currentBitmap.getWidth(),
                        currentBitmap.getHeight(),
                        matrix,
                        true);
                changeImage(rotatedBitmap);
            }
            // The view rotation is reset on both apply and discard. Otherwise the preview angle
            // would stay on top of an already rotated bitmap.
            image.setRotation(0);
        }
    }

    private class StartAction extends Action {

        @Override
        public void enterMode() {
            // Hiding the overlay here is what removes the crop frame after leaving crop mode,
            // whether the crop was applied or not.
            image
                    .findViewById(R.id.CropOverlayView)
                    .setVisibility(View.GONE);
        }

        @Override
        public void exitMode(boolean saveChanges) { /* Nothing to do */ }
    }

    /**
     * Picasso callback that shows the loaded bitmap and makes it currentBitmap without setting
     * isChanged. If the load fails, currentBitmap stays null and the edit modes have nothing to
     * work on.
     */
    private class CropImageViewTarget implements Target {

        private CropImageView imageView;

        CropImageViewTarget(CropImageView view) {
            imageView = view;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
            currentBitmap = bitmap;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // no fallback image to set
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

    }

    /**
     * Opens the editor on a local file without forcing a save.
     */
    public static Intent intentTo(Context context, File imageFile) {
        return intentTo(context, imageFile, false);
    }

    public static Intent intentTo(Context context, File imageFile, boolean forceSave) {
        final Intent intent = new Intent(context, ImageEditorActivity.class);
        intent.putExtra(ARG_IMAGE_FILE, imageFile.getAbsolutePath());
        intent.putExtra(ARG_FORCE_SAVE, forceSave);
        return intent;
    }

    /**
     * The URL variant sets no ARG_FORCE_SAVE, so the activity reads it as false.
     */
    public static Intent intentTo(Context context, String imageUrl) {
        final Intent intent = new Intent(context, ImageEditorActivity.class);
        intent.putExtra(ARG_IMAGE_URL, imageUrl);
        return intent;
    }

    /**
     * Shows a non-cancelable progress dialog, prepares and writes the bitmap on a background
     * thread, then sets the result and finishes the activity back on the UI thread.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private String filename;
        private Bitmap bitmap;
        private Context context;

        SaveTask(Context context, String filename, Bitmap bitmap) {
            this.filename = filename;
            this.bitmap = bitmap;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Speichere ...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String resultFile) {
            progressDialog.dismiss();

            final Intent resultData = new Intent();
            // RESULT_FILE carries the path chosen before saving, held in the filename field. The
            // string handed to this method is not used.
            resultData.putExtra(RESULT_FILE, filename);
            setResult(Activity.RESULT_OK, resultData);

            finish();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The bitmap is passed with 1280 to ImageUtils.getResizedBitmap, and only the returned
            // bitmap is written to the target file.
            int MAX_IMAGE_SIZE = 1280;
            Bitmap resized = ImageUtils.getResizedBitmap(bitmap, MAX_IMAGE_SIZE);
            String savedFilename = ImageUtils.saveBitmapToFile(resized, new File(filename));
            Log.e("2nd", savedFilename);
            return filename;
        }
    }
}
