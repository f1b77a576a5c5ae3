package com.torbetia.alexandrov.library.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    /**
     * Three box blurs in a row come close to a Gaussian blur.
     */
    private static final int BLUR_PASSES = 3;

    private static final String GALLERY_IMAGE_NAME = "gallery_image";

    /**
     * Returns a blurred copy; the source bitmap is left as it is. radius is read like a Gaussian
     * blur radius (the spread grows with it), and a radius below 1, or too little memory, gives
     * the source back. Runs in plain Java, so it can be called from any thread.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        if (radius < 1) {
            return bitmap;
        }

        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            int[] buffer = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            // Three passes of a box of half-width b spread like a Gaussian with sigma of about
            // sqrt(b * (b + 1)); b = 0.4 * radius gives sigma close to 0.4 * radius.
            int boxRadius = Math.max(1, Math.round(0.4f * radius));
            for (int pass = 0; pass < BLUR_PASSES; pass++) {
                // Each call blurs the rows and writes them as columns, so two calls blur both
                // directions and bring the image back upright.
                blurRowsTransposed(pixels, buffer, width, height, boxRadius);
                blurRowsTransposed(buffer, pixels, height, width, boxRadius);
            }

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            return result;
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * Opens the system picker for one image; the answer comes to onActivityResult with
     * requestCode.
     */
    public static void selectGalleryImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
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
            return uri.getPath();
        }

        ContentResolver resolver = context.getContentResolver();
        String extension = null;
        String mimeType = resolver.getType(uri);
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        if (extension == null) {
            extension = "jpg";
        }
        File file = new File(context.getCacheDir(), GALLERY_IMAGE_NAME + "." + extension);

        InputStream input = null;
        OutputStream output = null;
        try {
            input = resolver.openInputStream(uri);
            if (input == null) {
                return null;
            }
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Box-blurs each row of src (width x height, ARGB per channel) and writes row y as column y
     * of dst (height x width). Pixels past the edges repeat the edge pixel.
     */
    private static void blurRowsTransposed(int[] src, int[] dst, int width, int height, int radius) {
        int size = 2 * radius + 1;
        int last = width - 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[row + Math.min(Math.max(i, 0), last)];
                sumA += p >>> 24;
                sumR += (p >> 16) & 0xFF;
                sumG += (p >> 8) & 0xFF;
                sumB += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                dst[x * height + y] = ((sumA / size) << 24) | ((sumR / size) << 16) | ((sumG / size) << 8) | (sumB / size);

                // Slides the window one pixel right: the leftmost pixel leaves, the next one enters.
                int pOut = src[row + Math.max(x - radius, 0)];
                int pIn = src[row + Math.min(x + radius + 1, last)];
                sumA += (pIn >>> 24) - (pOut >>> 24);
                sumR += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
                sumG += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
                sumB += (pIn & 0xFF) - (pOut & 0xFF);
            }
        }
    }

}
