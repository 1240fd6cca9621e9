package com.as.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.as.app.AsApp;
import com.as.app.R;
import com.as.app.activity.BaseActivity;
import com.as.app.widget.SmartImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TakeImage {

    private static final int MAX_IMAGE_DIMENSION = 1280;

    public static final int REQUEST_IMAGE_CAPTURE = 1984;
    public static final int SELECT_PICTURE = 8964;

    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_JPEG = "image/jpeg";
    public static final String OUTPUT_MIME_TYPE = MIME_TYPE_JPEG;
    /**
     * Max width of a bitmap (in pixels) for the returned image.
     */
    private int mMaxImageWidth = MAX_IMAGE_DIMENSION;
    // Request code to use when requesting permissions for this camera intent
    private static final int REQUEST_CODE_FOR_PERMISSIONS = REQUEST_IMAGE_CAPTURE + 336;

    /**
     * Permissions that need to be explicitly requested from end user.
     */
    private static final String[] mPermissions = new String[]{
            Manifest.permission.CAMERA,
    };

    private final BaseActivity activity;

    PreferenceManager.OnActivityResultListener mListener;

    public TakeImage(@NonNull BaseActivity activity, PreferenceManager.OnActivityResultListener listener,int limitedSize) {
        this.activity = activity;
        this.mListener = listener;
        if (limitedSize > 0) {
            this.mMaxImageWidth = limitedSize;
        }
    }

    @Nullable
    private Uri imageUri;

    public static int calculateInSampleSize(@NonNull BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * First decode with inJustDecodeBounds=true to check dimensions,
     * then calculate inSampleSize
     * then decode bitmap with inSampleSize set
     *
     * @return A bitmap sampled down from the original with the same
     * aspect ratio and dimensions that are equal to or greater than
     * the requested width and height
     */
    private static Bitmap decodeSampledBitmap(@NonNull WrappedDecodable decodable,
                                              int reqWidth, int reqHeight) {

        // First, just get image properties
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodable.decode(options);

        // Then, calculate scale
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);


        // Read image data that conforms to the sample size and desired format
        options.inJustDecodeBounds = false;
        return decodable.decode(options);
    }


    /**
     * Helper method that returns an empty file ready to be saved to.
     *
     * @return Empty file ready to be saved to.
     */
    @NonNull
    private static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        // Public location for pictures
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!(storageDir.exists() || storageDir.mkdirs())) {
            // Failure in creating a directory
            throw new FileNotFoundException();
        }

        return File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir  /* directory */);
    }

    /**
     * Kicks off an implicit image capture intent that writes the photo into a newly
     * created image file.
     *
     * @return the uri the photo will be written to, or null if no file could be created
     */
    @Nullable
    private Uri dispatchTakePictureIntent(@NonNull BaseActivity context) {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        Uri uri = null;

        // Continue only if the File was successfully created
        if (photoFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, photoFile.toString());
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                context.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE, mListener);
            } else {
                uri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                context.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE, mListener);
            }
        } else {
            ToastUtils.show(context, R.string.cannot_create_image_file);
        }
        return uri;
    }

    /**
     * Helper method to remove any existing bitmap from the specified ImageView.
     */
    public static void clearBitmap(@NonNull ImageView imageView) {
        Drawable originalDrawable = imageView.getDrawable();
        if (originalDrawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) originalDrawable).getBitmap();
            if (bm != null) {
                bm.recycle();
            }
        }
    }

    public void select(@NonNull View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.take_image, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.open_camera:
                        startCamera();
                        break;

                    case R.id.open_gallery:
                        startGallery();
                        break;

                    default:
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }

    public void select() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bottom_sheet_take_image, null);
        BottomSheetDialog dialog = show(activity, view);
        view.findViewById(R.id.open_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGallery();
                dialog.dismiss();
            }
        });
    }

    private void startCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageUri = dispatchTakePictureIntent(activity);
        } else {
            imageUri = dispatchTakePictureIntent(activity);
        }
    }

    private void startGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(
                Intent.createChooser(intent, activity.getString(R.string.image_upload_pick_hint)),
                SELECT_PICTURE, mListener);
    }

    private boolean loadThumb(@Nullable SmartImageView imageView) {
        boolean thumbLoaded = false;
        if (imageView != null && imageUri != null) {
            clearBitmap(imageView);
            imageView.init(new FileDecodable(imageUri));
            thumbLoaded = true;
        }
        return thumbLoaded;
    }

    /**
     * @return whether the result is handled
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent, @Nullable SmartImageView view) {

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == SELECT_PICTURE) {

                // If not camera intent, extract imageUri from intent parameter
                imageUri = intent.getData();

                return loadThumb(view);

            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {

                return loadThumb(view);

            }
        }
        return false;
    }

    @Nullable
    public ByteArrayOutputStream image() {

        if (imageUri == null) {
            return null;
        }

        Bitmap bmp = decodeSampledBitmap(new FileDecodable(imageUri), mMaxImageWidth, mMaxImageWidth);

        // Check for bmp
        if (bmp == null) {
            return null;
        }

        // Write bitmap to byte array
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        // Transform the bitmap to a byte array
        if (!bmp.compress(Bitmap.CompressFormat.JPEG, 75, bao)) {
            ToastUtils.show(AsApp.getInstance(), R.string.image_process_failed);
        }

        imageUri = null;
        return bao;
    }

    public static class StreamDecodable extends WrappedDecodable {
        final InputStream is;

        public StreamDecodable(@NonNull InputStream is) {
            this.is = is;
        }

        @Nullable
        @Override
        protected InputStream getStream() {
            try {
                is.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return is;
        }
    }

    public static class FileDecodable extends WrappedDecodable {
        final Uri uri;

        public FileDecodable(@NonNull Uri uri) {
            this.uri = uri;
        }

        @Nullable
        @Override
        protected InputStream getStream() {
            ContentResolver cr = AsApp.getInstance().getContentResolver();
            InputStream is = null;
            try {
                is = cr.openInputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return is;
        }
    }

    public static abstract class WrappedDecodable {
        public
        @Nullable
        Bitmap decode(@NonNull BitmapFactory.Options options) {
            if (!options.inJustDecodeBounds) {
                if (MIME_TYPE_JPEG.equals(options.outMimeType)) {
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    options.inDither = true;
                } else if (MIME_TYPE_PNG.equals(options.outMimeType)) {
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inDither = false;
                }
            }

            InputStream ins = getStream();
            try {
                return BitmapFactory.decodeStream(ins, null, options);
            } finally {
                // A file decodable opens a new stream for each decode; a stream decodable reuses its own.
                if (this instanceof FileDecodable) IOUtils.closeQuietly(ins);
            }
        }

        @Nullable
        protected abstract InputStream getStream();
    }

    /**
     * Show common used bottom sheet dialog
     *
     * @param activity    The context to create BottomSheetDialog
     * @param contentView When you finish your BottomSheetDialog will show this view. So you should
     *                    create this view first and then invoke this methods.
     * @return BottomSheetDialog, you may dismiss it when you click your views
     */
    @NonNull
    public static BottomSheetDialog show(@NonNull Activity activity, @NonNull View contentView) {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(contentView);
        dialog.show();

        final FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);

        ViewTreeObserver viewTreeObserver = frameLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                BottomSheetBehavior.from(frameLayout).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        frameLayout.forceLayout();
        return dialog;
    }

}
