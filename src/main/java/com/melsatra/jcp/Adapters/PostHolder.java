/*
 * Holds a post row with a photo, optional text and a timestamp string, each set by the caller.
 * Taps on the row go to a PostClickListener set through setPostClickListener.
 */
package com.melsatra.jcp.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Helpers.GlideUtil;
import com.melsatra.jcp.R;

public class PostHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private ImageView mPhotoView;
    private TextView mPostTextView;
    private TextView mTimestampView;
    private PostClickListener mListener;

    public PostHolder(View itemView){
        super(itemView);
        mView = itemView;
        mPhotoView = mView.findViewById(R.id.post_photo);
        mPostTextView = mView.findViewById(R.id.post_text);
        mTimestampView = mView.findViewById(R.id.post_timestamp);
        // The listener field is read when the tap happens, so it can be set after construction.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.viewSelectedPost();
            }
        });
    }

    public interface PostClickListener{
        void viewSelectedPost();
    }

    public void setPhoto(String imgUrl){
        GlideUtil.loadImage(imgUrl, mPhotoView);
    }

    public void setText(String text){
        // Null or empty text hides the view with GONE, so no blank gap is left. The other branch
        // sets VISIBLE again because a recycled holder may have been hidden earlier.
        if (text == null || text.isEmpty()){
            mPostTextView.setVisibility(View.GONE);
        }else {
            mPostTextView.setVisibility(View.VISIBLE);
            mPostTextView.setText(text);
        }
    }

    /**
     * The timestamp is shown as given. Any formatting is up to the caller.
     */
    public void setTimestamp(String timestamp){
        mTimestampView.setText(timestamp);
    }

    public void setPostClickListener(PostClickListener listener) {
        mListener = listener;
    }

}
