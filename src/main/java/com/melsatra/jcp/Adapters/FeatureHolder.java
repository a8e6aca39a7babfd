/*
 * Holds one feature tile: an icon loaded from a URL, a button-styled title and a background color,
 * all set by the caller through setters. Taps anywhere on the tile go to a FeatureClickListener,
 * which must be set through setFeatureClickListener before the first tap.
 */
package com.melsatra.jcp.Adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Helpers.GlideUtil;
import com.melsatra.jcp.R;

public class FeatureHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private ImageView featureIcon;
    private Button featureTitle;
    private FeatureClickListener mListener;

    public FeatureHolder(View itemView){
        super(itemView);
        mView = itemView;
        featureIcon = mView.findViewById(R.id.feature_icon);
        featureTitle = mView.findViewById(R.id.feature_title);
        // The listener field is read when the tap happens, not when the holder is built. So
        // setFeatureClickListener can be called after construction, or called again to replace the
        // listener.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.viewSelectedFeature();
            }
        });
    }

    /**
     * Sets the drawable behind the icon. setFeatureIcon loads the image itself through GlideUtil,
     * so both can apply at once.
     */
    public void setFeatureImageBackground(Drawable drawable){
        featureIcon.setBackground(drawable);
    }

    public void setFeatureBackground(int color){
        mView.setBackgroundColor(color);
    }

    public void setFeatureIcon(String imgUrl){
        GlideUtil.loadFeatureIcon(imgUrl, featureIcon);
    }

    public void setFeatureTitle(String title){
        featureTitle.setText(title);
    }

    public void setFeatureTitleColor(int color){
        featureTitle.setTextColor(color);
    }

    public interface FeatureClickListener{
        void viewSelectedFeature();
    }

    public void setFeatureClickListener (FeatureClickListener listener) {
        mListener = listener;
    }

}
