/*
 * Holds a book cover tile with a full-size cover image and a title. Taps anywhere on the tile go
 * to a MainCoverClickListener, which the caller sets through setBookClickListener before the first
 * tap.
 */
package com.melsatra.jcp.Adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Helpers.GlideUtil;
import com.melsatra.jcp.R;

public class MainBookHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private ImageView mainCover;
    private TextView mainTitle;
    private MainCoverClickListener mListener;

    public MainBookHolder(View itemView){
        super(itemView);
        mView = itemView;
        mainCover = mView.findViewById(R.id.main_cover_image);
        mainTitle = mView.findViewById(R.id.main_cover_title);
        // The listener field is read when the tap happens, so it can be set or replaced after
        // construction.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.viewSelectedBook();
            }
        });
    }

    /**
     * Uses GlideUtil.loadFullImage, the same loader BookChapterAdapter uses on the same
     * main_cover_image view id.
     */
    public void setBookCover(String imgUrl){
        GlideUtil.loadFullImage(imgUrl, mainCover);
    }

    public void setBookTitle(String title){
        mainTitle.setText(title);
    }

    public interface MainCoverClickListener{
        void viewSelectedBook();
    }

    public void setBookClickListener(MainCoverClickListener listener) {
        mListener = listener;
    }

}
