/*
 * Manages the photo list of a car: pictures from the arguments fill a grid and a large preview,
 * new images come from the camera or the gallery, and on exit the grid contents go to a listener
 * as Picture objects. Tapping the add tile creates a file name and opens the add-image dialog.
 * onActivityResult sends a camera or gallery result into ImageEditorActivity, and the edited file
 * is added to the grid, replacing the checked cell if there is one. Grid cells hold Picture
 * objects for pictures with a token and File objects for local images. imageFilename links the
 * dialog to the later camera result.
 */
package com.selrovel.android.occ.fragment.mycar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.ImageEditorActivity;
import com.selrovel.android.occ.adapter.DynamicImageGridAdapter;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.CheckableRelativeLayout;
import com.selrovel.android.occ.util.FragmentActivity_Interface;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.OnBackPressedListener;
import com.squareup.picasso.Picasso;

import de.torralix.occ.models.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class CarsCreatePhotosFragment extends ToolbarFragment {
    /**
     * While false, grid edit mode is off and the drag-and-drop hint is hidden.
     */
    private final static boolean DRAG_AND_DROP_ENABLED = false;

    private static final String ARG_PICTURES = "cars_create_photos.list";
    private static final String STATE_PHOTO_FILE = "imageFilename";

    /**
     * onActivityResult tells results apart only by request code, so this value must differ from
     * ImageUtils.REQUEST_CAMERA and ImageUtils.SELECT_FILE.
     */
    private static final int REQUEST_EDIT_IMAGE = 3;
    
    private DynamicGridView gridCarImages;
    private ImageView imgCar;

    private OnPhotoResultListener mListener;

    /**
     * Name given to the camera image before the dialog opens; the camera result is read from
     * ImageUtils.FILE_PATH under this name. It is saved in onSaveInstanceState and restored in
     * onViewCreated so it survives recreation of the fragment.
     */
    private String imageFilename;

    public CarsCreatePhotosFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ((FragmentActivity_Interface) getActivity()).setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public void doBack() {
                // Only handled while visible: results are reported through onToolbarExitClicked,
                // then the listener is removed from the activity.
                if (isVisible()) {
                    onToolbarExitClicked();
                    ((FragmentActivity_Interface) getActivity()).removeOnBackPressedListener();
                }
            }
        });

        return inflater.inflate(R.layout.fragment_cars_edit_photos, container, false);
    }

    @Override
    public void onViewCreated(
        final View view, @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);

        setToolbarTitle(getString(R.string.edit_fotos_title));
        view.findViewById(R.id.toolbarButton).setVisibility(View.GONE);

        imgCar        = (ImageView)   view.findViewById(R.id.imgCar);
        gridCarImages = (DynamicGridView) view.findViewById(R.id.gridCarImages);

        // No Undo
        gridCarImages.setUndoSupportEnabled(false);

        // Enable Click
        gridCarImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The add tile starts image capture; any other cell is shown in the preview,
                    // remote Pictures by URL and local Files from disk, and its cell is marked
                    // checked.
                    if (((DynamicImageGridAdapter) parent.getAdapter()).isAddImageItem(position)) {
                        imageFilename = ImageUtils.generateUniqueFilename();
                        ImageUtils.showAddImageDialogForResult(CarsCreatePhotosFragment.this, imageFilename);
                    } else {
                        Object item = parent.getAdapter().getItem(position);

                        if (item instanceof Picture) {
                            Picasso
                                .with(getActivity())
                                .load(((Picture) item).url)
                                .into(imgCar);

                            ((CheckableRelativeLayout) view).setChecked(true);
                        }

                        if (item instanceof File) {
                            Picasso
                                .with(getActivity())
                                .load((File) item)
                                .into(imgCar);

                            ((CheckableRelativeLayout) view)
                                .setChecked(true);
                        }
                    }
                }
            }
        );

        // Setup Photo Grid
        DynamicImageGridAdapter imageGridAdapter = new DynamicImageGridAdapter(
            getActivity(),
            getResources().getInteger(R.integer.dynamicImageGridCols)
        );
        // Deletion goes by grid position; the Picture argument is not used.
        imageGridAdapter.setOnItemDeleteListener(new DynamicImageGridAdapter.OnItemDeleteListener() {
            @Override
            public void onDelete(Picture picture, int position) {
                deletePicture(position);
            }
        });
        gridCarImages.setAdapter(imageGridAdapter);

        final AdapterView.OnItemSelectedListener onItemSelectedListener = gridCarImages.getOnItemSelectedListener();
        // On finger down the parent may not take the touch, so the grid can scroll inside a
        // scrolling parent; on finger up the parent may take it again. Returning false leaves
        // normal grid handling in place.
        gridCarImages.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle gridview touch events.
                return false;
            }
        });

        // Set GridView Drag and Drop reordering.
        View dragAndDropHint = view.findViewById(R.id.txtDragAndDropHint);
        if (DRAG_AND_DROP_ENABLED) {
            gridCarImages.setEditModeEnabled(true);
            dragAndDropHint.setVisibility(View.VISIBLE);
        } else {
            gridCarImages.setEditModeEnabled(false);
            dragAndDropHint.setVisibility(View.GONE);
        }

        // Fill with Data
        if (savedInstanceState != null) {
            // Restored before any activity result arrives, so a camera result after recreation
            // still finds its file.
            imageFilename = savedInstanceState.getString(STATE_PHOTO_FILE);
        }

        // Each addPicture moves the preview and the checked cell to the picture just added, so
        // after this loop the last one is shown.
        List<Picture> pictures = getArguments().getParcelableArrayList(ARG_PICTURES);
        if (pictures != null) {
            for (Picture picture : pictures) {
                addPicture(picture);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PHOTO_FILE, imageFilename);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageUtils.REQUEST_CAMERA) {
                // Open the captured image in the editor
                File uploadedImageFile = new File(ImageUtils.FILE_PATH, imageFilename);
                Intent  intent = ImageEditorActivity.intentTo(getActivity(), uploadedImageFile, true);
                startActivityForResult(intent, REQUEST_EDIT_IMAGE);
            } else if (requestCode == ImageUtils.SELECT_FILE) {
                // A gallery result without a URI shows an error; otherwise the URI is resolved to
                // a local file path and opened in the editor.
                if (data.getData() == null) {
                    MessageUtils.showErrorMessage(getActivity(), getString(R.string.error_getting_photo));
                } else {
                    Uri selectedImageUri = data.getData();
                    String localFilePath = ImageUtils.getPath(selectedImageUri, getActivity());
                    Intent intent = ImageEditorActivity.intentTo(getActivity(), new File(localFilePath), true);
                    startActivityForResult(intent, REQUEST_EDIT_IMAGE);
                }
            } else if (requestCode == REQUEST_EDIT_IMAGE) {
                // If a cell holding a Picture or File is checked, it is deleted first, so the
                // edited image replaces it; otherwise the image is appended. The new Picture has
                // no token, so addPicture treats its url as a local file path.
                if (
                    (data != null) &&
                    (gridCarImages != null) &&
                    data.hasExtra("image_editor.result_file")
                ) {
                    // Replace selected Item, if any
                    int selectedPosition = gridCarImages.getCheckedItemPosition();
                    if (selectedPosition != AdapterView.INVALID_POSITION) {
                        Object selectedImage = gridCarImages.getItemAtPosition(selectedPosition);
                        if (selectedImage instanceof Picture || selectedImage instanceof File) {
                            deletePicture(selectedPosition);
                        }
                    }

                    // Add new Image
                    Picture picture = new Picture();
                    picture.url = data.getStringExtra("image_editor.result_file");
                    addPicture(picture);
                }
            }
        }
    }

    @Override
    public void onToolbarExitClicked() {

        // File cells become Pictures carrying their absolute path; cells holding anything else are
        // skipped, so the list keeps grid order.
        if (mListener != null) {
            DynamicImageGridAdapter adapter = ((DynamicImageGridAdapter) gridCarImages.getAdapter());
            List<Picture> result = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof Picture) {
                    result.add((Picture) item);
                } else if (item instanceof File) {
                    Picture p = new Picture.Builder()
                        .withUrl(((File) item).getAbsolutePath())
                        .build();
                    result.add(p);
                }
            }
            mListener.onPhotoResult(result);
        }

        super.onToolbarExitClicked();
    }

    /**
     * Only Picture or File cells are removed; other cells are left alone, but the adapter is
     * notified either way.
     */
    private void deletePicture(int position) {

        DynamicImageGridAdapter adapter = ((DynamicImageGridAdapter) gridCarImages.getAdapter());
        Object item = adapter.getItem(position);
        if (item instanceof Picture) {
            adapter.remove(item);
        } else if (item instanceof File)  {
            adapter.remove(item);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A placeholder cell is added and then filled. A non-null token means a remote picture loaded
     * by URL; a null token means url is a local path wrapped in a File. The preview switches to
     * the new image.
     */
    private void addPicture(Picture picture) {
        DynamicImageGridAdapter adapter = ((DynamicImageGridAdapter) gridCarImages.getAdapter());

        adapter.addPlaceholder();
        if (picture.token != null) {
            adapter.replacePlaceholder(picture);
            Picasso
                .with(getActivity())
                .load(picture.url)
                .placeholder(R.drawable.no_cars)
                .error(R.drawable.icon_cross)
                .into(imgCar);
        } else {
            File file = new File(picture.url);
            adapter.replacePlaceholder(file);
            Picasso
                .with(getActivity())
                .load(file)
                .placeholder(R.drawable.no_cars)
                .error(R.drawable.icon_cross)
                .into(imgCar);
        }

        // Checks the cell before the last one, e.g. with 3 cells position 1. With fewer than 2
        // cells nothing is checked, and later editor results are then appended instead of
        // replacing.
        if (gridCarImages.getCount() - 2 >= 0) {
            gridCarImages.setItemChecked(gridCarImages.getCount() - 2, true);
        }
    }


    public void setOnPhotoResultListener(OnPhotoResultListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static CarsCreatePhotosFragment newInstance(@Nullable List<Picture> pictures) {

        // putParcelableArrayList needs an ArrayList, so the list is copied into one. With a null
        // list no key is stored, getArguments returns null for it, and no pictures are loaded.
        Bundle args = new Bundle();
        if (pictures != null) {
            ArrayList<Picture> parcelablePictures = new ArrayList<>();
            parcelablePictures.addAll(pictures);
            args.putParcelableArrayList(ARG_PICTURES, parcelablePictures);
        }

        CarsCreatePhotosFragment newFragment = new CarsCreatePhotosFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Receives the grid's pictures in display order, local files included as Pictures with
     * absolute paths.
     */
    public interface OnPhotoResultListener {
        void onPhotoResult(List<Picture> pictures);
    }
}
