package com.stfalcon.cookorama.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an image from the camera or the gallery for the given activity and hands it to the listener
 * as a file Uri plus its path (a picked item is copied to a file first). The activity must forward onActivityResult and the instance state.
 */
public class ContentUtils {

    /**
     * Own request codes; results with any other code are left alone.
     */
    private static final int REQUEST_TAKE_PHOTO = 2101;
    private static final int REQUEST_PICK_CONTENT = 2102;
    private static final String STATE_CAMERA_FILE = "ContentUtils.cameraFile";
    private static final String IMAGES_DIR = "images";
    private static final String LOG_TAG = "ContentUtils";

    public interface PickContentListener {
        void onLoadContentProgress(int progress);

        void onContentLoaded(Uri contentUri, String url);

        void onError(String error);

        void onCanceled();
    }

    public enum Content {
        IMAGE
    }

    private final Activity activity;
    private final PickContentListener listener;
    /**
     * File the camera app writes to, kept until its result arrives.
     */
    private File cameraFile;

    public ContentUtils(Activity activity, PickContentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Starts the camera app, which writes the photo to a new file of this app (shared through the
     * FileProvider "<package>.fileprovider" on API 24+).
     */
    public void takePhoto() {
        File file;
        try {
            file = createImageFile();
        } catch (IOException e) {
            listener.onError("Cannot create a file for the photo: " + e.getMessage());
            return;
        }
        Uri output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            output = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraFile = file;
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Lets the user choose an item of the given kind.
     */
    public void pickContent(Content content) {
        String type;
        switch (content) {
            case IMAGE:
            default:
                type = "image/*";
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, REQUEST_PICK_CONTENT);
    }

    /**
     * Handles only this class's own request codes. A photo is delivered as it is; a picked item is
     * first copied to a file of this app on a worker thread, and the listener is called back on
     * the main thread.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_CONTENT) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            File file = cameraFile;
            cameraFile = null;
            if (resultCode != Activity.RESULT_OK) {
                deleteFile(file);
                listener.onCanceled();
            } else if (file == null || !file.exists() || file.length() == 0) {
                deleteFile(file);
                listener.onError("The camera app saved no photo");
            } else {
                listener.onContentLoaded(Uri.fromFile(file), file.getAbsolutePath());
            }
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            listener.onCanceled();
            return;
        }
        Uri source = data != null ? data.getData() : null;
        if (source == null) {
            listener.onError("Nothing was picked");
            return;
        }
        copyToFile(source);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA_FILE)) {
            cameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }
    }

    /**
     * Turns the image file at uri upright when its EXIF orientation says it is rotated: the pixels
     * are rotated and the file is rewritten in place (without the orientation tag). The bitmap
     * passed in is returned as it is.
     */
    public static Bitmap rotateImage(Uri uri, Bitmap bitmap) {
        if (uri == null || uri.getPath() == null) {
            return bitmap;
        }
        File file = new File(uri.getPath());
        if (!file.isFile()) {
            return bitmap;
        }
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int degrees;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
            Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (source == null) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap upright = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            OutputStream out = new FileOutputStream(file);
            try {
                upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            if (upright != source) {
                upright.recycle();
            }
            source.recycle();
        } catch (IOException | OutOfMemoryError e) {
            Log.i(LOG_TAG, "Cannot fix the orientation: " + e);
        }
        return bitmap;
    }

    private void copyToFile(final Uri source) {
        final Context context = activity.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    file = createImageFile();
                    InputStream in = context.getContentResolver().openInputStream(source);
                    if (in == null) {
                        throw new IOException("Cannot open " + source);
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[16 * 1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    final File result = file;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onContentLoaded(Uri.fromFile(result), result.getAbsolutePath());
                        }
                    });
                } catch (final IOException | SecurityException e) {
                    deleteFile(file);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError("Cannot read the picked item: " + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A new empty .jpg file in the app's external files dir, or in its internal one when there is
     * no external storage. Both are listed in res/xml/file_paths.xml.
     */
    private File createImageFile() throws IOException {
        File base = activity.getExternalFilesDir(null);
        if (base == null) {
            base = activity.getFilesDir();
        }
        File dir = new File(base, IMAGES_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return File.createTempFile("img_", ".jpg", dir);
    }

    private static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Log.i(LOG_TAG, "Cannot delete " + file);
        }
    }
}
