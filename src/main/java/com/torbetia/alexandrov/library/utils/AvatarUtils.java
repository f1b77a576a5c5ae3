/*
 * Produces square, circular avatar bitmaps of a given pixel size. One kind is cropped from an
 * image file. The other is a coloured disc with up to two uppercase initials, and its colour is
 * picked from the text's hash so the same text always gets the same colour. Both createAvatar
 * overloads return null instead of throwing when drawing fails, though they catch different
 * failures.
 */
package com.torbetia.alexandrov.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AvatarUtils {

    /**
     * Seventeen fill colours for text avatars, indexed by getMaterialColor.
     */
    private static final List<Integer> m_materialColors = Arrays.asList(
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD, 0xFF7986CB, 0xFF64B5F6, 0xFF4FC3F7, 0xFF4DD0E1,
            0xFF4DB6AC, 0xFF81C784, 0xFFAED581, 0xFFFF8A65, 0xFFD4E157, 0xFFFFD54F, 0xFFFFB74D, 0xFFA1887F,
            0xFF90A4AE);

    /**
     * Any Exception yields null. For example, an undecodable file makes decodeFile return null,
     * and createCircleBitmap then fails on it. OutOfMemoryError is not an Exception and is not
     * caught here.
     */
    public static Bitmap createAvatar(File file, int size) {
        Bitmap circleBitmap = null;

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            circleBitmap = createCircleBitmap(bitmap, size);
        } catch (Exception e) { }

        return circleBitmap;
    }

    public static Bitmap createAvatar(String text, int size) {
        Bitmap output = null;
        // Integer division happens before the float conversion, so size 101 gives radius 50.0.
        float radius = size / 2;

        try {
            output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawARGB(0, 0, 0, 0);

            // text must be non-null, because its hashCode picks the colour before getInitials is
            // reached.
            int colorId = getMaterialColor(text);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(colorId);

            canvas.drawCircle(radius, radius,radius, paint);

            String initials = getInitials(text);
            if (initials != null && initials.length() > 0) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(radius);

                Rect bounds = new Rect();
                paint.getTextBounds(initials, 0, initials.length(), bounds);
                // drawText places the text's baseline at y. Subtracting the bounds' exact centre,
                // which is negative in y for text above the baseline, centres the glyphs in the
                // circle on both axes.
                canvas.drawText(initials, radius - bounds.exactCenterX(), radius - bounds.exactCenterY(), paint);
            }
        } catch (OutOfMemoryError e) {}

        return output;
    }

    private static Bitmap createCircleBitmap(Bitmap bitmap, int size) {
        int halfSize = size / 2;

        // The opaque circle drawn first acts as a mask. SRC_IN then keeps bitmap pixels only where
        // that circle exists, and everything outside stays transparent.
        Bitmap circleBitmap = Bitmap.createBitmap(size, size, bitmap.getConfig());

        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Circle mask the bitmap is drawn into
        canvas.drawCircle(halfSize, halfSize, halfSize, paint);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Scaling by the smaller ratio makes the shorter side exactly equal size, and the centred
        // overflow is cropped. For example, a 200x100 source at size 50 gives scale 2, so the
        // image is drawn at 100x50 with x = -25.
        float bfScale = Math.min((float) width / (float) size, (float) height / (float) size);
        width = Math.round((float) width / bfScale);
        height = Math.round((float) height / bfScale);

        int x = (size - width) / 2;
        int y = (size - height) / 2;

        Rect scaledBitmapRect  = new Rect(x, y, width + x, height + y);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, null, scaledBitmapRect, paint);

        return circleBitmap;
    }

    /**
     * Takes the first letter of the first two non-empty space-separated words, uppercased. For
     * example, "john ronald tolkien" gives "JR". Null or whitespace-only input gives ".".
     */
    private static String getInitials(String displayname) {
        String initials = ".";
        if (displayname != null) {
            StringBuilder builder = new StringBuilder();
            String[] names = TextUtils.split(displayname, " ");
            for (String name : names) {
                name = name.trim();
                if (name.length() != 0) {
                    builder.append(name.substring(0, 1).toUpperCase());
                    if (builder.length() == 2) {
                        break;
                    }
                }
            }
            initials = builder.toString();
            if (TextUtils.isEmpty(initials)) {
                initials = ".";
            }
        }
        return initials;
    }

    private static int getMaterialColor(Object value) {
        // The modulo maps the hash onto the palette. For example, a hash of 40 gives 40 % 17 = 6,
        // which selects the seventh colour.
        int index = Math.abs(value.hashCode()) % m_materialColors.size();
        return m_materialColors.get(index);
    }

}
