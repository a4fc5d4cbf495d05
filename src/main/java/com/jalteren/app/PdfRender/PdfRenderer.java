package com.jalteren.app.PdfRender;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Renders only the first page of a PDF file to a bitmap.
 */
public class PdfRenderer {

    private android.graphics.pdf.PdfRenderer mPdfRenderer;
    private android.graphics.pdf.PdfRenderer.Page currentPage;
    private File pdfFile;
    private ParcelFileDescriptor parcelFileDescriptor;


    /**
     * If opening fails, the error is only printed and mPdfRenderer stays null, so getBitmap then
     * gives null.
     */
    public PdfRenderer(File pdfFile) {
        this.pdfFile = pdfFile;
        try {
            parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            mPdfRenderer = new android.graphics.pdf.PdfRenderer(parcelFileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public Bitmap getBitmap() {
        if (mPdfRenderer == null) return null;
        // The bitmap matches the page size in ARGB_8888. For example, a 612x792 page takes
        // 612*792*4, about 1.9 MB.
        currentPage = mPdfRenderer.openPage(0);
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(),
                currentPage.getHeight(), Bitmap.Config.ARGB_8888);

        // A null clip and transform draw the whole page scaled to the bitmap.
        currentPage.render(bitmap, null, null, android.graphics.pdf.PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // Only one page may be open at a time, so the next call can open it again.
        currentPage.close();

        return bitmap;
    }
}
