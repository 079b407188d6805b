/*
 * Builds one rising bubble for the water animation with random direction, speeds, size, start
 * position and spin, all drawn from Math.random(). The scaled bitmaps are kept in a static cache
 * shared by every bubble.
 */
package com.cysanix.launcher.hidden.view;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Bubble {

    float x;
    float y;
    float horizontalSpeed;
    float riseSpeed;
    float rotation;
    float rotationSpeed;

    int width;
    int height;

    Bitmap bitmap;

    static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

    enum Direction {
        LEFT, RIGHT
    };

    Direction direction;

    static Bubble create(float areaWidth, float areaHeight, Bitmap bitmap) {
        Bubble b = new Bubble();

        // Math.random()*2+1 lies in [1,3), so the int cast gives 1 or 2 and dividing by 2 gives 0
        // or 1: LEFT and RIGHT are about equally likely.
        b.direction = ((int) ((Math.random() * 2) + 1) / 2) == 0 ? Direction.LEFT
                : Direction.RIGHT;
        b.horizontalSpeed = 5f + ((float) Math.random() * 15f);

        b.width = (int) (10f + ((float) Math.random() * 100f));
        // Height keeps the source aspect ratio, e.g. a 40x20 source with width 60 gives height 30.
        b.height = (int) ((float) bitmap.getHeight() / bitmap.getWidth()
                * (float) b.width);

        b.x = (areaWidth / 2) - 50 + ((float) Math.random() * 100);
        // The start is below the bottom edge, between height and twice height past areaHeight, so
        // bubbles rise into view.
        b.y = b.height + ((float) Math.random() * (float) b.height) + areaHeight;

        b.riseSpeed = 50f + ((float) Math.random() * 150f);
        b.rotation = ((float) Math.random() * 180f) - 90f;
        b.rotationSpeed = ((float) Math.random() * 90f) - 45f;

        // The cache key is the width alone; the height follows from width and the source aspect,
        // so one entry fits each width from the same source bitmap.
        b.bitmap = bitmapCache.get(b.width);
        if (b.bitmap == null) {
            b.bitmap = Bitmap.createScaledBitmap(bitmap, b.width, b.height,
                    true);
            bitmapCache.put(b.width, b.bitmap);
        }

        return b;
    }

}
