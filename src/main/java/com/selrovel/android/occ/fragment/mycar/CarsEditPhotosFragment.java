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
import android.widget.Toast;

import com.selrovel.android.occ.R;
import com.selrovel.android.occ.activity.ImageEditorActivity;
import com.selrovel.android.occ.adapter.DynamicImageGridAdapter;
import com.selrovel.android.occ.fragment.ToolbarFragment;
import com.selrovel.android.occ.ui.CheckableRelativeLayout;
import com.selrovel.android.occ.util.GoogleTagManagerUtil;
import com.selrovel.android.occ.util.ImageUtils;
import com.selrovel.android.occ.util.MessageUtils;
import com.selrovel.android.occ.util.callbacks.CUCallback;
import com.squareup.picasso.Picasso;

import de.torralix.occ.Api;
import de.torralix.occ.models.Car;
import de.torralix.occ.models.Picture;

import java.io.File;
import java.io.FileNotFoundException;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Edits a car's photos: a grid of server pictures ending in an add-image item, a large preview,
 * and saving the checked picture as the default. Upload and delete results come back through the
 * two report listener methods.
 */
public class CarsEditPhotosFragment extends ToolbarFragment
        implements ImageUtils.UploadReportListener, ImageUtils.DeleteReportListener
{
    private static final boolean DRAG_AND_DROP_ENABLED = false;
    /**
     * Kept apart from request codes 1 (camera) and 2 (gallery), which onActivityResult also
     * handles.
     */
    private static final int REQUEST_EDIT_IMAGE = 3;
    private DynamicGridView gridCarImages;
    private String imageFilename;
    private String carId;
    private ImageView imgCar;
    private Car car;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_cars_edit_photos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        GoogleTagManagerUtil.pushOpenScreenEvent(getActivity(), "Auto bearbeiten: Fotos bearbeiten", Api.getInstance().getCurrentUser());

        // set toolbar exit click listener
        view.findViewById(R.id.toolbarExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        setToolbarTitle(getString(R.string.edit_fotos_title));

        setToolbarButton(getResources().getString(R.string.save), onSaveButtonClicked, view);

        carId = getArguments().getString("CarsEditFragment.car_id", null);

        imgCar = (ImageView) view.findViewById(R.id.imgCar);
        imgCar.setOnClickListener(onCarImageClicked);

        gridCarImages = (DynamicGridView) view.findViewById(R.id.gridCarImages);
        gridCarImages.setUndoSupportEnabled(false);
        gridCarImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (((DynamicImageGridAdapter) parent.getAdapter()).isAddImageItem(position))
                    {
                        // The name is created before the dialog opens and kept in a field. The
                        // camera result (request 1) then finds the file by this name under
                        // ImageUtils.FILE_PATH.
                        imageFilename = ImageUtils.generateUniqueFilename();

                        // show add image dialog
                        ImageUtils.showAddImageDialogForResult(CarsEditPhotosFragment.this, imageFilename);
                    } else {

                        Object item = parent.getAdapter().getItem(position);
                        if(item instanceof Picture) {
                            Picasso.with(getActivity()).load(((Picture) item).url).into(imgCar);
                            ((CheckableRelativeLayout)view).setChecked(true);
                        }
                    }
                }
            }
        );

        DynamicImageGridAdapter imageGridAdapter = new DynamicImageGridAdapter(getActivity(), getResources().getInteger(R.integer.dynamicImageGridCols));
        imageGridAdapter.setOnItemDeleteListener(new DynamicImageGridAdapter.OnItemDeleteListener() {
            @Override
            public void onDelete(Picture picture, int position) {
                deletePictureOnServer(picture);
            }
        });

        gridCarImages.setAdapter(imageGridAdapter);

        gridCarImages.getOnItemSelectedListener();

        gridCarImages.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();

                switch(action) {

                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down, parent views may not intercept touches, so an
                        // enclosing scroll container cannot take the grid's gestures. Interception
                        // is allowed again on release.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Returning false leaves normal handling to the grid, so item clicks still fire.
                return false;
            }
        });

        View dragAndDropHint = view.findViewById(R.id.txtDragAndDropHint);
        // Drag-and-drop is off, so the grid's edit mode is disabled and its hint hidden.
        gridCarImages.setEditModeEnabled(DRAG_AND_DROP_ENABLED);
        if(!DRAG_AND_DROP_ENABLED) {
            dragAndDropHint.setVisibility(View.GONE);
        }

        if(carId != null)
        {
            requestCar();
        }
    }

    private void requestCar()
    {
        Api.getInstance().getAccountsCar(getActivity(), carId, new CUCallback<Car>(getContext()) {

            @Override
            public void success(Car car)
            {
                if(!isAdded()) {
                    return;
                }

                fillForm(car);
            }

        });
    }

    private void fillForm(Car car)
    {
        this.car = car;
        // A null or empty list leaves the grid as it is, with nothing checked.
        if(car.pictures != null && car.pictures.size() > 0) {
            DynamicImageGridAdapter adapter = (DynamicImageGridAdapter)gridCarImages.getAdapter();
            adapter.set(car.pictures);
            adapter.notifyDataSetChanged();
            // Checking the first picture gives saving and a tap on the preview a selection from
            // the start.
            gridCarImages.setItemChecked(0, true);
        }
        ImageUtils.loadCarImageInto(getContext(), imgCar, car);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK)
        {
            // picture taken with the camera
            if (requestCode == ImageUtils.REQUEST_CAMERA)
            {
                if(imageFilename != null) {
                    // set image on car image view and show ImageEditorActivity.
                    File uploadedImageFile = new File(ImageUtils.FILE_PATH, imageFilename);
                    Intent intent = ImageEditorActivity.intentTo(getActivity(), uploadedImageFile, true);
                    startActivityForResult(intent, REQUEST_EDIT_IMAGE);
                }
            // picture chosen from the gallery
            } else if(requestCode == ImageUtils.SELECT_FILE) {

                // A gallery result without a Uri cannot be edited, so an error is shown.
                if (data == null || data.getData() == null) {
                    MessageUtils.showErrorMessage(getActivity(), getString(R.string.error_getting_photo));
                } else {
                    Uri selectedImageUri = data.getData();

                    String localFilePath = ImageUtils.getPath(selectedImageUri, getActivity());

                    Intent intent = ImageEditorActivity.intentTo(getActivity(), new File(localFilePath), true);
                    startActivityForResult(intent, REQUEST_EDIT_IMAGE);
                }
            } else if(requestCode == REQUEST_EDIT_IMAGE) {
                if(data != null && data.hasExtra("image_editor.result_file")) {

                    // An edited image replaces the checked picture, which is deleted on the server
                    // before the new file is uploaded. If no picture is checked, the file is only
                    // added.
                    int selectedPosition = gridCarImages.getCheckedItemPosition();

                    if(selectedPosition != -1) {

                        Object selectedImage = gridCarImages.getItemAtPosition(selectedPosition);

                        if(selectedImage instanceof Picture) {
                            deletePictureOnServer((Picture)selectedImage);
                        }
                    }

                    File resultFile = new File(data.getStringExtra("image_editor.result_file"));

                    // If the editor's result file is missing, nothing is shown or uploaded.
                    if(resultFile.exists()) {
                        Picasso.with(getActivity()).load(resultFile).into(imgCar);
                        uploadImageFile(resultFile);
                    }
                }
            }
        }
    }

    private void uploadImageFile(File imageFile) {
        try
        {
            ImageUtils.uploadAccountsCarImage(this, carId, imageFile, this);
            DynamicImageGridAdapter adapter = (DynamicImageGridAdapter) gridCarImages.getAdapter();
            // The placeholder fills the grid slot until onUploadFinished swaps in the returned
            // picture, or removes it when the upload failed.
            adapter.addPlaceholder();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadFinished(boolean success, File file, Picture picture) {

        // Upload and delete results can arrive after the fragment is detached; they are ignored
        // then.
        if(!isAdded()) {
            return;
        }

        if(success) {

            Toast.makeText(getActivity(), R.string.save_pic_success, Toast.LENGTH_SHORT).show();
            DynamicImageGridAdapter imageGridAdapter = (DynamicImageGridAdapter)gridCarImages.getAdapter();
            imageGridAdapter.replacePlaceholder(picture);

            // select the last picture, as the final grid item is the add-image item
            if(gridCarImages.getCount() - 2 >= 0) {
                gridCarImages.setItemChecked(gridCarImages.getCount() - 2, true);
                // just update main image
                Picasso.with(getActivity()).load(picture.url).into(imgCar);
            }
        } else {
            // The upload's failure is already shown; its placeholder goes.
            ((DynamicImageGridAdapter) gridCarImages.getAdapter()).removePlaceholder();
        }
    }

    private void deletePictureOnServer(Picture picture) {

        ImageUtils.deleteImageForCar(this, carId, picture, this);
    }

    @Override
    public void onDeleteFinished(boolean success, Picture picture)
    {
        if(!isAdded()) {
            return;
        }

        if(success) {
            // delete image node in gridview on success
            DynamicImageGridAdapter adapter = (DynamicImageGridAdapter) gridCarImages.getAdapter();
            adapter.remove(picture);
            adapter.notifyDataSetChanged();

            // A count of 1 means only the add-image item is left, so there is no picture to show.
            if(adapter.getCount() > 1) {
                // select first image and show in main image
                gridCarImages.performItemClick(adapter.getView(0, null, null), 0, adapter.getItemId(0));
            } else {
                // only set default car image as no images exist
                ImageUtils.loadCarImageInto(getContext(), imgCar, car);
            }
        } else {
            // show error message
            Toast.makeText(getActivity(), getString(R.string.edit_photos_delete_error), Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener onCarImageClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int selectedImagePosition = gridCarImages.getCheckedItemPosition();

            // Only a checked Picture opens the editor; the add-image item is ignored.
            if (selectedImagePosition != gridCarImages.INVALID_POSITION)
            {
                DynamicImageGridAdapter adapter = (DynamicImageGridAdapter) gridCarImages.getAdapter();
                Object item = adapter.getItem(selectedImagePosition);
                if (item instanceof Picture)
                {
                    // The edited result returns under REQUEST_EDIT_IMAGE and replaces this
                    // picture.
                    Intent intent = ImageEditorActivity.intentTo(getActivity(), ((Picture) item).url);
                    startActivityForResult(intent, REQUEST_EDIT_IMAGE);
                }
            }
        }
    };

    protected View.OnClickListener onSaveButtonClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (carId != null)
            {
                Object selectedImage = gridCarImages.getItemAtPosition(gridCarImages.getCheckedItemPosition());

                // Nothing is sent unless the checked item is a Picture.
                if (selectedImage instanceof Picture)
                {
                    Picture checkedPicture = (Picture) gridCarImages.getItemAtPosition(gridCarImages.getCheckedItemPosition());

                    // set default image on server
                    Api.getInstance().setDefaultCarPicture(getActivity(), carId, checkedPicture.token, new CUCallback<Picture>(getContext()) {

                        @Override
                        public void success(Picture picture)
                        {
                            if(!isAdded()) {
                                return;
                            }

                            MessageUtils.savedSnackBar(getActivity());
                        }

                    });
                }
            }
        }
    };

    public static CarsEditPhotosFragment newInstance(String carId) {
        Bundle args = new Bundle();
        args.putString("CarsEditFragment.car_id", carId);

        CarsEditPhotosFragment newFragment = new CarsEditPhotosFragment();
        newFragment.setArguments(args);

        return newFragment;
    }
}
