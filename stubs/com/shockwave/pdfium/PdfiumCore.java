// Stand-in for Pdfium's PdfiumCore (native code): counts the pages and their sizes, renders blank pages.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern OBJECT = Pattern.compile("\\bobj\\b(.*?)\\bendobj\\b", Pattern.DOTALL);
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm");
    private static final Pattern FIRST = Pattern.compile("/First\\s+(\\d+)");
    private static final Size A4 = new Size(595, 842);

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        PdfDocument doc = newDocument(out.toByteArray(), password);
        doc.fd = fd;
        return doc;
    }

    /**
     * The password is ignored here; Pdfium needs it to open an encrypted file.
     */
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new IOException("Not a PDF file");
        List<String> bodies = new ArrayList<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            bodies.add(object.group(1));
            if (OBJECT_STREAM.matcher(object.group(1)).find()) bodies.addAll(unpack(object.group(1)));
        }
        Matcher any = MEDIA_BOX.matcher(String.join("\n", bodies));
        Size fallback = any.find() ? size(any) : A4;
        List<Size> sizes = new ArrayList<>();
        for (String body : bodies) {
            if (!PAGE.matcher(body).find()) continue;
            Matcher box = MEDIA_BOX.matcher(body);
            sizes.add(box.find() ? size(box) : fallback);
        }
        if (sizes.isEmpty()) sizes.add(fallback);
        return new PdfDocument(sizes);
    }

    /** The objects packed in a compressed object stream (PDF 1.5). */
    private static List<String> unpack(String body) {
        List<String> objects = new ArrayList<>();
        Matcher first = FIRST.matcher(body);
        int s = body.indexOf("stream"), e = body.lastIndexOf("endstream");
        if (!first.find() || s < 0 || e < s || !body.contains("/FlateDecode")) return objects;
        s += body.startsWith("\r\n", s + 6) ? 8 : 7;
        Inflater inflater = new Inflater();
        inflater.setInput(body.substring(s, e).getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; !inflater.finished() && (n = inflater.inflate(buffer)) > 0; ) out.write(buffer, 0, n);
            String data = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            int start = Integer.parseInt(first.group(1));
            String[] header = data.substring(0, start).trim().split("\\s+");
            for (int i = 1; i < header.length; i += 2) {
                int end = i + 2 < header.length ? start + Integer.parseInt(header[i + 2]) : data.length();
                objects.add(data.substring(start + Integer.parseInt(header[i]), end));
            }
        } catch (DataFormatException | RuntimeException ignored) {
            // A stream that can't be read adds what was read so far.
        } finally {
            inflater.end();
        }
        return objects;
    }

    private static Size size(Matcher box) {
        float w = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
        float h = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
        return w > 0 && h > 0 ? new Size(Math.round(w), Math.round(h)) : A4;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    /**
     * Sizes are PDF points here; Pdfium gives pixels at the screen density it reads from the
     * context.
     */
    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes.get(index);
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        // The page index serves as the handle; Pdfium returns a native page pointer.
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        // Only fills the bitmap with white; Pdfium draws the page's content into the given area.
        bitmap.eraseColor(Color.WHITE);
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        // Always blank here; Pdfium fills it with the file's title, author and other metadata.
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        // No bookmarks are returned, even for files that have an outline.
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Maps page points (origin bottom left) to the drawn page's pixels. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        Size page = doc.pageSizes.get(pageIndex);
        // The rotate argument is ignored here, unlike Pdfium.
        float sx = (float) sizeX / page.getWidth(), sy = (float) sizeY / page.getHeight();
        return new RectF(startX + coords.left * sx, startY + (page.getHeight() - coords.top) * sy,
                startX + coords.right * sx, startY + (page.getHeight() - coords.bottom) * sy);
    }

    public void closeDocument(PdfDocument doc) {
        try {
            if (doc.fd != null) doc.fd.close();
        } catch (IOException | RuntimeException ignored) {
            // Robolectric on Java 17 can't close it without java.io opened to it.
        }
    }
}
