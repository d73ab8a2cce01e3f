/*
 * Checks PDF rendering two ways. Two tests use the PdfLibrary from the test graph's PdfManager
 * directly: a PDF built by hand is written to the cache folder and opened, one patch of its page
 * is drawn and checked pixel by pixel, and a file with no PDF in it must leave the document
 * closed. The third test opens a reader on an issue whose first page is switched to that PDF.
 */
package com.prilano.marketing.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.CrossfadeView;
import com.prilano.marketing.content.overlays.ReaderFixture;
import com.prilano.marketing.foliomodel.Dimension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)

public class PdfManagerTest {

    /** A one-page PDF, 100 pt square, whose only ink is a black square from 20 to 80 pt. */
    private static String onePagePdf() {
        // Content operators: rg sets the fill to RGB black, re adds a rectangle at (20, 20) sized
        // 60 by 60, and f fills it.
        String stream = "0 0 0 rg 20 20 60 60 re f";
        // Objects are numbered by position, 1 to 4, matching the 2 0 R, 3 0 R and 4 0 R
        // references; Length comes out as 25, the stream's character count, which equals its byte
        // count in ASCII.
        String[] objects = { "<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 100]/Contents 4 0 R>>",
                "<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Entry 0 heads the free list, then one entry per object; each entry must be exactly 20
        // bytes, which the format below also gives.
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Taken before the object is appended, so it is the byte offset of that object's obj
            // line.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The offset of the xref keyword, which startxref must name.
        int xrefOffset = pdf.length();
        return pdf.append(xref).append("trailer\n<</Size 5/Root 1 0 R>>\nstartxref\n").append(xrefOffset).append("\n%%EOF\n").toString();
    }

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    private static String write(String name, String content) throws IOException {
        return write(new File(MainApplication.getAppContext().getCacheDir(), name), content);
    }

    /**
     * One byte per character, which the offsets counted in onePagePdf rely on.
     */
    private static String write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return file.getPath();
    }

    private static PdfLibrary library() {
        return com.prilano.marketing.TestGraph.get(PdfManager.class).getPdfLibrary();
    }

    @Test
    public void drawnPatchShowsThePageInk() throws IOException {
        PdfDocument document = library().newPdfDocument(write("ink.pdf", onePagePdf()));
        PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.pageNum = 0;
        request.declaredSize = new Dimension(100, 100);
        // A 100 pt page at zoom 2 is 200 pixels square, so the square spans pixels 40 to 160 each
        // way.
        request.zoomLevel = 2.0;
        // The lower half of the page drawn at 200 x 200: the square covers x 40..160, y 40..60 of it.
        request.srcRect = new Rect(0, 100, 200, 200);

        Bitmap bitmap = document.getPageBitmapSync(request).getBitmap();

        assertEquals(200, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // (100, 30) is page pixel (100, 130), inside the square; (20, 30) lies left of x 40, and
        // (100, 80) is page row 180, past 160.
        assertEquals(Color.BLACK, bitmap.getPixel(100, 30));
        assertEquals(Color.WHITE, bitmap.getPixel(20, 30));
        assertEquals(Color.WHITE, bitmap.getPixel(100, 80));
    }

    @Test
    public void fileThatIsNoPdfLeavesTheDocumentClosed() throws IOException {
        PdfDocument document = library().newPdfDocument(write("broken.pdf", "not a PDF"));
        PdfPageBitmapRequest request = new PdfPageBitmapRequest();
        request.srcRect = new Rect(0, 0, 10, 10);

        // Opening failed, so a request on the document gives null, not a bitmap.
        assertFalse(document.isOpened());
        assertNull(document.getPageBitmapSync(request));
    }

    /**
     * Native graphics mode makes drawing put real pixels into bitmaps, so getPixel below sees the
     * page.
     */
    @Test
    @Config(qualifiers = "w768dp-h1024dp-port")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readerDrawsAnArticlesPdfPage() throws Exception {
        File issue = ReaderFixture.writeIssue(_folder.getRoot(), "");
        File article = new File(issue, "a0");
        write(new File(article, "page.pdf"), onePagePdf());
        String folio = new String(Files.readAllBytes(new File(article, "Folio.xml").toPath()), StandardCharsets.UTF_8);
        // A PDF page has its thumbnail drawn under it while it renders.
        write(new File(article, "Folio.xml"), folio.replace("type=\"raster\" source=\"p1.png\" width=\"768\" height=\"1024\"/>",
                "type=\"pdf\" source=\"page.pdf\" width=\"768\" height=\"1024\"/><thumbnail source=\"p1.png\" width=\"768\" height=\"1024\"/>"));

        // The page's views: its thumbnail, the page and its zoomed part.
        View page = ReaderFixture.find(ReaderFixture.open(issue), CrossfadeView.class).getChildAt(1);
        Bitmap drawn = Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888);
        // Redraws after each run until the centre turns black, at most 100 rounds, since the PDF
        // page is drawn some time after the reader opens.
        for (int i = 0; i < 100 && drawn.getPixel(384, 512) != Color.BLACK; i++) {
            ReaderFixture.run(100);
            page.draw(new Canvas(drawn));
        }

        // The page's square covers 20% to 80% of it each way.
        assertEquals(Color.BLACK, drawn.getPixel(384, 512));
        // x 77 is about 10% of 768, left of the square's edge at 20%, which is 153.6; the centre
        // pixel sits at 50%.
        assertEquals(Color.WHITE, drawn.getPixel(77, 512));
    }
}
