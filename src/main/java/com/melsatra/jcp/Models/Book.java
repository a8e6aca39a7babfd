/*
 * Holds a chapter's cover and PDF location in public fields with a no-argument constructor for
 * field-by-field mapping; Serializable lets it be serialized whole.
 */
package com.melsatra.jcp.Models;

import java.io.Serializable;

/**
 * One chapter of a book: its cover and its PDF in Firebase Storage.
 */
public class Book implements Serializable {

    public String bookCover;
    public String bookUrl;

    public Book() {
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getBookUrl() {
        return bookUrl;
    }
}
