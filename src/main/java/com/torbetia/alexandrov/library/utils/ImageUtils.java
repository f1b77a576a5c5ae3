package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.renderscript.RSRuntimeException;
import android.webkit.MimeTypeMap;

import jp.wasabeef.picasso.transformations.internal.FastBlur;
import jp.wasabeef.picasso.transformations.internal.RSBlur;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    private static final String GALLERY_IMAGE_NAME = "gallery_image";

    /**
     * Returns a blurred copy: RenderScript where the device has it, else the plain Java blur of
     * picasso-transformations.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        try {
            // RSRuntimeException signals that RenderScript is not available on this device.
            return RSBlur.blur(context, bitmap, radius);
        } catch (RSRuntimeException e) {
            return FastBlur.blur(bitmap, radius, false);
        }
    }

    /**
     * Opens the system picker for one image; the answer comes to onActivityResult with
     * requestCode.
     */
    public static void selectGalleryImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Only uris that can be opened as a stream are offered, which getGalleryImageFilePath
        // relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Without a picker nothing is shown and onActivityResult is never called.
            e.printStackTrace();
        }
    }

    /**
     * A file path for a picked image. A file uri gives its own path; the content of any other uri
     * is copied into the cache directory, since a content uri has no path another class can open.
     * The copy is replaced by the next pick. Returns null when the image cannot be read.
     */
    public static String getGalleryImageFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // The file is used where it lies, without a copy.
            return uri.getPath();
        }

        ContentResolver resolver = context.getContentResolver();
        String extension = null;
        String mimeType = resolver.getType(uri);
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        if (extension == null) {
            // An unknown type is saved as .jpg.
            extension = "jpg";
        }
        // There is one file per extension: picks with different extensions leave separate copies,
        // and only a pick with the same extension replaces one.
        File file = new File(context.getCacheDir(), GALLERY_IMAGE_NAME + "." + extension);

        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) {
                // The provider can return null instead of a stream.
                return null;
            }
            FileUtils.copyInputStreamToFile(input, file);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

}
