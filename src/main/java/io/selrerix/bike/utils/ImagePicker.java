/*
 * Launches the camera, gallery and crop screens and keeps their output locations in static fields
 * so onActivityResult can find the file after the other screen returns. Each launcher sets its
 * field before starting, so a later launch of the same kind replaces the earlier location, and the
 * fields are shared by every activity. The files sit in the external cache dir under fixed names,
 * so each new capture overwrites the last one.
 */
package io.selrerix.bike.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the camera (request 5001), the gallery (5002) and the crop screen (5003); results come
 * back to the activity's onActivityResult. capture writes cropUri, and crop then writes photoUri;
 * openCamera writes cameraUri, and cropImage then writes cropUri.
 */
public class ImagePicker {
    public static Uri cameraUri;
    public static Uri cropUri;
    public static Uri photoUri;

    private static Uri fileUri(Activity activity, String name) {
        return Uri.fromFile(new File(activity.getExternalCacheDir(), name));
    }

    private static void startCamera(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to the file instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, 5001);
    }

    private static void startCrop(Activity activity, Uri source, Uri output) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Lets the crop screen read a content uri handed over from the gallery.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // With return-data false and EXTRA_OUTPUT set, the crop screen writes its result to the
        // output file instead of putting a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, 5003);
    }

    public static void capture(Activity activity) {
        cropUri = fileUri(activity, "crop.jpg");
        startCamera(activity, cropUri);
    }

    public static void crop(Activity activity, Uri uri) {
        photoUri = fileUri(activity, "photo.jpg");
        startCrop(activity, uri, photoUri);
    }

    public static void openCamera(Activity activity) {
        cameraUri = fileUri(activity, "camera.jpg");
        startCamera(activity, cameraUri);
    }

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 5002);
    }

    public static void cropImage(Activity activity, Uri uri) {
        // Reuses crop.jpg, the same file capture writes, so capture and cropImage share cropUri
        // and its file.
        cropUri = fileUri(activity, "crop.jpg");
        startCrop(activity, uri, cropUri);
    }
}
