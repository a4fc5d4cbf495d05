// Stand-in for the image viewer library's loader (not served here): fills an ImageView with an image.
package com.stfalcon.imageviewer.loader;

import android.widget.ImageView;

public interface ImageLoader<T> {
    void loadImage(ImageView imageView, T image);
}
