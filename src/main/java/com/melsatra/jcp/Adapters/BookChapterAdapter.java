/*
 * Lists a book's chapters as full-width cards, each showing the chapter's cover and a numbered
 * title. Each Book entry stands for one chapter, and its list position decides the number shown.
 * Tapping a card opens that entry's PDF URL through DialogUtil.pdfViewer.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.GlideUtil;
import com.melsatra.jcp.Models.Book;
import com.melsatra.jcp.R;

import java.util.ArrayList;

public class BookChapterAdapter extends RecyclerView.Adapter<BookChapterAdapter.MyViewHolder> {

    private ArrayList<Book> cellList;
    private Context context;
    private int type;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final View mView;
        private ImageView mainCover;
        private TextView mainTitle;

        public MyViewHolder(View view) {
            super(view);
            mView = view;
            mainCover = view.findViewById(R.id.main_cover_image);
            mainTitle = view.findViewById(R.id.main_cover_title);
        }

    }

    public BookChapterAdapter(Context context, ArrayList<Book> cellList) {
        this.context = context;
        this.cellList = cellList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.book_cell, parent, false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        // Each card is half the screen height, so a 1920 px tall screen gives 960 px cards.
        cell.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        heightPixels / 2)
        );
        return new MyViewHolder(cell);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Book cell = cellList.get(position);
        GlideUtil.loadFullImage(cell.getBookCover(), holder.mainCover);
        // Chapters are numbered from one. position + 1 is added first and then joined with "", so
        // position 0 becomes the string "1". That string is passed as the format argument of
        // book_chapter_title.
        holder.mainTitle.setText(context.getString(R.string.book_chapter_title, position+1+""));
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener captures the Book bound here, so a tap opens the URL of the row as
                // it was last bound.
                DialogUtil.pdfViewer(context,cell.getBookUrl());
            }
        });

    }

    @Override
    public int getItemCount() {
        return cellList.size();

    }

}
