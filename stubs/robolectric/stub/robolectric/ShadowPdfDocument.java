// Stand-in for the host's android.graphics.pdf.PdfDocument, which Robolectric (the app's host here)
// does not implement: its startPage throws "document is closed!". A Robolectric shadow, registered
// for every run with shadows= in src/test/resources/robolectric.properties. Each page is drawn on a
// bitmap of the page's size; writeTo puts every finished page into the stream as a PDF, one
// full-page image a page, with iText. Only the members that the app calls.
package stub.robolectric;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<Bitmap> pages = new ArrayList<>();
    private Bitmap current;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        current = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(current);
        current = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, out);
            for (Bitmap page : pages) {
                document.setPageSize(new Rectangle(page.getWidth(), page.getHeight()));
                if (document.isOpen()) {
                    document.newPage();
                } else {
                    document.open();
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                page.compress(Bitmap.CompressFormat.PNG, 100, png);
                Image image = Image.getInstance(png.toByteArray());
                image.scaleAbsolute(page.getWidth(), page.getHeight());
                image.setAbsolutePosition(0, 0);
                document.add(image);
            }
        } catch (DocumentException e) {
            throw new IOException(e);
        }
        document.close();
    }

    @Implementation
    protected void close() {
        pages.clear();
        current = null;
    }
}
