/*
 * Drives the Books screen for a signed-up member. The helpers write two books under "books": one
 * with a single chapter and one with two, and every chapter points at the same storage path. The
 * first test writes a two-page PDF into a temporary directory named by the jcp.storage.dir
 * property, so the one-chapter book opens in a PDF viewer and the two-chapter book opens a chapter
 * grid. Ending the subscription then swaps the list for a message. The second test checks that
 * only the "premium" plan's status decides what the list shows.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BooksTest extends MemberRun {

    /**
     * Builds one book record with "mainTitle" and a "chapters" map keyed c0, c1, …, each chapter
     * holding a mutable map with one "bookUrl"; chapters=2 yields c0 and c1.
     */
    private static Map<String, Object> book(String title, int chapters) {
        Map<String, Object> book = new HashMap<>();
        Map<String, Object> list = new HashMap<>();
        for (int i = 0; i < chapters; i++) {
            list.put("c" + i, new HashMap<>(Map.of("bookUrl", "gs://books/library/two-pages.pdf")));
        }
        book.put("mainTitle", title);
        book.put("chapters", list);
        return book;
    }

    private static String uidWithBooks() {
        db("books").setValue(Map.of("a", book("Single", 1), "b", book("Series", 2)));
        return signUp();
    }

    /**
     * Returns the message text only while it is visible, so null means the screen is showing books
     * rather than a message.
     */
    private static String message() {
        TextView message = view(R.id.books_list_no_post);
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void aSubscriberOpensABookAsPdfOrAChapterGridAndLosesThemWhenTheSubscriptionEnds() throws Exception {
        File storage = Files.createTempDirectory("storage").toFile();
        new File(storage, "library").mkdir();
        // The file lies at library/two-pages.pdf, matching the path after the bucket name in every
        // chapter's bookUrl, and holds two page objects, which the count check below relies on.
        Files.write(new File(storage, "library/two-pages.pdf").toPath(), ("%PDF-1.4\n1 0 obj <</Type /Page /MediaBox [0 0 300 400]>> endobj\n"
                + "2 0 obj <</Type /Page /MediaBox [0 0 300 400]>> endobj\n%%EOF\n").getBytes());
        System.setProperty("jcp.storage.dir", storage.getPath());
        String uid = uidWithBooks();
        plan("premium", uid, "active");
        features();
        tap("Books");
        assertEquals(str(R.string.booklist_title), title());
        assertNull(message());

        tap("Single");
        PDFView pdf = dialog().findViewById(R.id.pdfView);
        // the viewer opens the document on a thread of its own
        for (int wait = 0; wait < 50 && pdf.getPageCount() == 0; wait++) {
            // Each pass sleeps for real and also lets the app run 100 ms, for at most 50 passes or
            // about five seconds, and stops as soon as any page is reported.
            Thread.sleep(100);
            AppStart.run(100);
        }
        assertEquals(2, pdf.getPageCount());
        dialog().dismiss();

        tap("Series");
        assertEquals(str(R.string.book_chapter_main_title), title());
        assertNotNull(find(str(R.string.book_chapter_title, "2")));
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        assertEquals(str(R.string.booklist_title), title());
        assertNull(find(str(R.string.book_chapter_title, "1")));

        // The status change is written while the list is open, so the message must appear without
        // reopening the screen.
        db("premium/" + uid + "/status").setValue("canceled");
        AppStart.run(1000);
        assertEquals(str(R.string.books_list_no_book), message());
    }

    @Test
    public void onlyTheBundlesStatusDecidesWhetherItsBooksShow() {
        String uid = uidWithBooks();
        plan("premium", uid, "active");
        plan("premium_other", uid, "active");
        features();
        tap("Books");
        // A canceled status on the other plan leaves the books shown, and a past_due on "premium"
        // keeps the past-due error even after the other plan becomes active again.
        db("premium_other/" + uid + "/status").setValue("canceled");
        AppStart.run(1000);
        assertNull(message());

        db("premium/" + uid + "/status").setValue("past_due");
        AppStart.run(1000);
        assertEquals(str(R.string.error_past_due), message());
        db("premium_other/" + uid + "/status").setValue("active");
        AppStart.run(1000);
        assertEquals(str(R.string.error_past_due), message());
    }
}
