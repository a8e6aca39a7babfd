/*
 * Shows the chapters of one book in a two-column grid. The chapters arrive as a serializable
 * ArrayList of Book under the "chapters" argument key, which BookListFragment sets before it adds
 * this fragment. The context and shared views come from UltimateBaseFragment through mContext and
 * setupViews.
 */
package com.melsatra.jcp.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Adapters.BookChapterAdapter;
import com.melsatra.jcp.Models.Book;
import com.melsatra.jcp.R;

import java.util.ArrayList;

public class BookChapterFragment extends UltimateBaseFragment {
    private RecyclerView rv;
    private BookChapterAdapter adapter;
    /**
     * Starts empty so that the adapter still gets a list when no arguments are passed.
     */
    private ArrayList<Book> chapterList = new ArrayList<>();
    private TextView errorMsg;

    public static BookChapterFragment newInstance() {
        return new BookChapterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_book_chapter, container, false);
        rv = view.findViewById(R.id.books_chapter_rv);
        errorMsg = view.findViewById(R.id.books_chapter_error);
        setupViews(view);

        int columnCount = 2;
        rv.setLayoutManager(new GridLayoutManager(mContext, columnCount));

        //Get chapter list
        if (getArguments() != null) {
            chapterList = (ArrayList<Book>) getArguments().getSerializable("chapters");
        } else {
            // Without arguments the error text is shown, and the grid below is bound to the empty
            // starting list.
            errorMsg.setVisibility(View.VISIBLE);
        }
        adapter = new BookChapterAdapter(mContext, chapterList);
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return view;
    }

}
