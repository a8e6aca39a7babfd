/*
 * Groups a main cover and title with the chapter list. All three are set once in the constructor
 * and only read afterwards; the list is stored by reference.
 */
package com.melsatra.jcp.Models;

import java.util.ArrayList;

/**
 * A book with its chapters, built from one database entry.
 */
public class BookList {

    private String mainCover;
    private String mainTitle;
    private ArrayList<Book> books;

    public BookList(String mainCover, String mainTitle, ArrayList<Book> books) {
        this.mainCover = mainCover;
        this.mainTitle = mainTitle;
        this.books = books;
    }

    public String getMainCover() {
        return mainCover;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public ArrayList<Book> getBooks() {
        return books;
    }

    /**
     * An empty list gives 0; a null list passed to the constructor makes this throw
     * NullPointerException.
     */
    public int getBookCount() {
        return books.size();
    }
}
