// Stand-in for Pdfium's PdfDocument: the page sizes read from the file.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.util.List;

public class PdfDocument {
    final List<Size> pageSizes;
    ParcelFileDescriptor fd;

    PdfDocument(List<Size> pageSizes) {
        this.pageSizes = pageSizes;
    }

    public static class Meta {
    }

    public static class Bookmark {
    }

    /**
     * Nothing sets these fields, so the getters return null; Pdfium reads links from the page.
     */
    public static class Link {
        private RectF bounds;
        private Integer destPageIdx;
        private String uri;

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
