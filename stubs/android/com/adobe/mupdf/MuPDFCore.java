// Stand-in for the MuPDF engine's core, a native library that can't be had: it opens the PDF with
// Apache PDFBox and draws the asked-for patch of a page into the caller's bitmap.
package com.adobe.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;

public class MuPDFCore
{
    private PDDocument _document;
    private final PDFRenderer _renderer;

    public MuPDFCore(Context context, String filePath) throws IOException
    {
        _document = Loader.loadPDF(new File(filePath));
        _renderer = new PDFRenderer(_document);
    }

    public synchronized int countPages()
    {
        return _document.getNumberOfPages();
    }

    /**
     * Draws the rectangle (patchX, patchY, patchW, patchH) of the page scaled to pageW x pageH into
     * the top left of bitmap. A page gets a white ground; an overlay stays transparent off its ink.
     * A page PDFBox can't read is drawn as far as it gets.
     */
    public synchronized void drawPage(Bitmap bitmap, int page, int pageW, int pageH,
            int patchX, int patchY, int patchW, int patchH, boolean isOverlay)
    {
        PDPage pdPage = _document.getPage(page);
        boolean turned = pdPage.getRotation() % 180 != 0;
        float width = turned ? pdPage.getCropBox().getHeight() : pdPage.getCropBox().getWidth();
        float height = turned ? pdPage.getCropBox().getWidth() : pdPage.getCropBox().getHeight();

        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page to the background first.
        graphics.setBackground(isOverlay ? new Color(0, 0, 0, 0) : Color.WHITE);
        graphics.translate(-patchX, -patchY);
        try
        {
            _renderer.renderPageToGraphics(page, graphics, pageW / width, pageH / height);
        }
        catch (IOException e)
        {
            Log.e("MuPDFCore", "Page " + page + " could not be drawn", e);
        }
        graphics.dispose();

        bitmap.setPixels(image.getRGB(0, 0, patchW, patchH, null, 0, patchW), 0, patchW, 0, 0, patchW, patchH);
    }

    public synchronized void onDestroy()
    {
        try
        {
            _document.close();
        }
        catch (IOException e)
        {
            Log.e("MuPDFCore", "Close failed", e);
        }
        _document = null;
    }
}
