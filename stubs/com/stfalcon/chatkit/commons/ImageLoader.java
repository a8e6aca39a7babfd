// Stand-in for ChatKit's ImageLoader: the stand-in list shows no avatars.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
