/*
 * Streams a PDF file at a fixed path to the Android print framework without changing it. onLayout
 * reports a document with an unknown page count, and onWrite then copies the file in 16 KB chunks
 * into the destination descriptor and reports every page as written. A cancel is checked before
 * layout and again between each chunk of the copy.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Hands an existing PDF file to the print framework as it is: one document, all its pages.
 */
public class PdfDocumentAdapter extends PrintDocumentAdapter {
    Context context;
    /**
     * Opened again on each onWrite; if it names no readable file, the write is reported as failed
     * with the IOException message.
     */
    String path;

    public PdfDocumentAdapter(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("file name")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // The flag says whether the layout changed, so a second pass with equal attributes reports
        // no change and the framework can keep its earlier write.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        try (InputStream in = new FileInputStream(path);
             OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
            byte[] buffer = new byte[16384];
            int size;
            // read returns -1 at end of file; the cancel check before each write stops the copy
            // within one chunk of the request.
            while ((size = in.read(buffer)) >= 0 && !cancellationSignal.isCanceled()) {
                out.write(buffer, 0, size);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // The requested pages are not used: the whole file is always written and reported
                // as all pages.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        } catch (IOException e) {
            // Both a failure to open the path and a failure to copy land here, after
            // try-with-resources has closed whichever streams were opened.
            callback.onWriteFailed(e.getMessage());
        }
    }
}
