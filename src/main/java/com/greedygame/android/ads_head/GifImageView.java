/*
 * Shows an image file in an ImageView. Below Android P it decodes a still bitmap; from P on it
 * decodes a Drawable through ImageDecoder and starts it when the drawable is animated.
 */
package com.greedygame.android.ads_head;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import com.greedygame.android.logger.GGLogger;

import java.io.File;
import java.io.IOException;

/**
 * Shows a creative file; an animated GIF plays where the platform decodes animations.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public void setFromFile(String path) {
        // Before P, BitmapFactory yields only a still image, so a GIF shows its first frame.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        try {
            Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
            setImageDrawable(drawable);
            // An animated drawable does not play by itself; start() makes its frames advance.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } catch (IOException e) {
            // A decode failure is only logged, and the view keeps what it showed before.
            GGLogger.getLogger().e("[4.5] Cannot show " + path, e);
        }
    }
}
