package com.melsatra.jcp.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melsatra.jcp.R;

/**
 * Static helpers that build one Glide request per call. Each is bound to the given context's
 * lifecycle and ends with into() on the view.
 */
public class GlideUtil {

    /**
     * set dedicated color to image with load svg from remote storage
     *
     * @param downloadUrl
     * @param imageView
     */
    public static void loadFeatureIcon(String downloadUrl, ImageView imageView) {
        Context context = imageView.getContext();
        // Set Icon As Authentic Flat White So You Can Set Tint As You Like
        Glide.with(context).as(PictureDrawable.class)
                .apply(new RequestOptions().fitCenter())
                .apply(new RequestOptions().dontAnimate())
                .apply(new RequestOptions().set(SvgDecoder.FIND_COLOR, Color.parseColor("#FFFFFF"))
                        .set(SvgDecoder.REPLACE_COLOR, Color.parseColor("#FFFFFF")))
                .listener(new SvgSoftwareLayerSetter())
                .load(Uri.parse(downloadUrl))
                .into(imageView);

        // Set Tint Color here
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN);
    }

    /**
     * set full image without transformation
     *
     * @param downloadUrl
     * @param imageView
     */
    public static void loadFullImage(String downloadUrl, ImageView imageView) {
        Context context = imageView.getContext();
        // RGB_565 uses 2 bytes per pixel instead of 4, but drops alpha. dontTransform keeps the
        // bitmap from being cropped or fitted to the view's scale type.
        Glide.with(context).asBitmap().load(downloadUrl)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .apply(new RequestOptions().dontTransform())
                .apply(new RequestOptions().dontAnimate())
                .into(imageView);
    }

    /**
     * set normal image
     *
     * @param downloadUrl
     * @param imageView
     */
    public static void loadImage(String downloadUrl, ImageView imageView) {
        Context context = imageView.getContext();
        // Default Glide caching and transformation, with only the fade-in disabled.
        Glide.with(context).load(downloadUrl)
                .apply(new RequestOptions().dontAnimate())
                .into(imageView);
    }

    /**
     * load image from drawable
     *
     * @param drawableId
     * @param imageView
     */
    public static void loadLocalImage(int drawableId, ImageButton imageView, Context context) {
        // The size is read from the button when this is called. Before layout both values are 0.
        Glide.with(context).load(drawableId)
                .apply(new RequestOptions().override(imageView.getWidth(), imageView.getHeight()))
                .apply(new RequestOptions().skipMemoryCache(true))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(imageView);
    }

    /**
     * set full image without transformation, cached on disk only
     *
     * @param downloadUrl
     * @param imageView
     */
    public static void loadAdsImage(String downloadUrl, ImageView imageView) {
        Context context = imageView.getContext();
        context.getResources().getDimension(R.dimen.fragment_learning_menu_ads_radius);
        // Decoded images stay out of memory, but source and result are kept on disk. A repeat load
        // skips the network but decodes again.
        Glide.with(context).asBitmap().load(downloadUrl)
                .apply(new RequestOptions().format(DecodeFormat.PREFER_RGB_565))
                .apply(new RequestOptions().dontTransform())
                .apply(new RequestOptions().dontAnimate())
                .apply(new RequestOptions().skipMemoryCache(true))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }

    /**
     * load image from drawable, cached on disk only
     *
     * @param drawableId
     * @param imageView
     */
    public static void loadLocalAdsImage(int drawableId, ImageView imageView) {
        Context context = imageView.getContext();
        context.getResources().getDimension(R.dimen.fragment_learning_menu_ads_radius);
        // Same caching as loadAdsImage, applied to a local resource.
        Glide.with(context).load(drawableId)
                .apply(new RequestOptions().skipMemoryCache(true))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(imageView);
    }
}
