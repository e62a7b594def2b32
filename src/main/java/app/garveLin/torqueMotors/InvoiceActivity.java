/*
 * Builds a one-page invoice PDF from a background image and fixed text, saves it as invoice.pdf in
 * a testfile folder on external storage, and opens it in a PDF viewer. onCreate first needs
 * storage write permission. Without it, onCreate asks for it, through an OK/Cancel dialog when no
 * rationale is due, and returns; a grant makes onRequestPermissionsResult recreate the activity so
 * onCreate runs again. With permission, onCreate sets the pdfpath field and calls createPdf, which
 * draws and writes the page and then calls previewer. previewer reads pdfpath rather than
 * createPdf's argument, so the field must be set before createPdf runs.
 */
package app.garveLin.torqueMotors;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class InvoiceActivity extends AppCompatActivity {
    /**
     * Target file assigned in onCreate; previewer builds its content URI from this field.
     */
    File pdfpath;
    /**
     * Request code that onRequestPermissionsResult matches before recreating the activity.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 111;
    /**
     * Background decoded from R.drawable.invoice_design and its copy stretched to the page size;
     * both stay referenced after createPdf returns.
     */
    Bitmap TitleImg, ScaledImg;
    /**
     * Page size handed to PdfDocument.PageInfo; every drawing coordinate in createPdf is placed
     * within this 2480 by 3508 space.
     */
    int PageWidth = 2480, PageHeight = 3508;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        int hasWRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale and requestPermissions exist from API 23 on; on
            // older versions nothing is requested and onCreate returns without a PDF.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // No rationale is due on the first ask or after the user chose not to be asked
                // again; the request then waits for OK in the dialog, and Cancel leaves the screen
                // without a PDF.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showMessageOKCancel("You need to allow access to Storage",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            });
                    return;
                }
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
            // Returning here means no file work happens until permission arrives and the activity
            // is recreated.
            return;
        }
        // Folder path is the external storage root's string form followed by /testfile.
        File direct = new File(Environment.getExternalStorageDirectory() + "/testfile");

        if (!direct.exists()) {
            Log.e("PATH", "path= "+Environment.getExternalStorageDirectory() + "/testfile");
            Toast.makeText(this, "creating", Toast.LENGTH_SHORT).show();
            direct.mkdirs();
        }
        try {
            // Assigned before createPdf because previewer, called at the end of createPdf, reads
            // this field.
            pdfpath = new File(direct.getAbsolutePath(), "invoice.pdf");
            File pdfpath1 = new File(direct.getAbsolutePath(), "jobcard.pdf");
            createPdf(pdfpath);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted: onCreate runs again, now with the storage, and creates the invoice.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            recreate();
    }
    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Builds an iText table cell holding the text as a Phrase, with the given border width, column
     * span and horizontal alignment.
     */
    public PdfPCell createCell(String data, float borderWdith, int csapn, int aligment) {
        PdfPCell cell = new PdfPCell(new Phrase(data));
        cell.setBorderWidth(borderWdith);
        cell.setColspan(csapn);
        cell.setHorizontalAlignment(aligment);
        return cell;
    }

    public void createPdf(File path) throws IOException, DocumentException {
        // i is the scan index shared by the three wrapping loops and is reset before the second
        // and third. c, c1 and c2 each hold the next forced break position for one loop, and all
        // start at 41.
        int i = 0, c = 41, c1 = 41, c2 = 41;
        PdfDocument pdfDocument = new PdfDocument();
        Paint paint = new Paint(), paint2 = new Paint();
        Paint paint1 = new Paint(), paint3 = new Paint();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(PageWidth, PageHeight, 1).create();
        PdfDocument.Page page = pdfDocument.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        // Background is stretched to the full page without keeping its aspect ratio or filtering,
        // then drawn first so every later text and line is painted over it.
        TitleImg = BitmapFactory.decodeResource(getResources(), R.drawable.invoice_design);
        ScaledImg = Bitmap.createScaledBitmap(TitleImg, PageWidth, PageHeight, false);
        canvas.drawBitmap(ScaledImg, 0, 0, paint);
        paint3.setColor(Color.BLACK);
        paint3.setTextSize(45);
        // drawText y values are baselines, so each label's text sits just above its y.
        canvas.drawText("CUSTOMER NAME", 360, 975, paint3);
        canvas.drawText("CONTACT NUMBER", 663, 1090, paint3);
        canvas.drawText("E-MAIL", 1570, 1090, paint3);
        canvas.drawText("WHATSAPP NUMBER", 670, 1200, paint3);
        canvas.drawText("REGISTER NUMBER", 850, 1510, paint3);
        canvas.drawText("COMPANY", 490, 1655, paint3);
        canvas.drawText("MODEL", 1250, 1655, paint3);
        canvas.drawText("FUEL", 2010, 1660, paint3);
        canvas.drawText("COLOR", 880, 1785, paint3);
        canvas.drawText("YEAR", 350, 1785, paint3);
        canvas.drawText("MODEL", 1800, 1785, paint3);
        canvas.drawText("no", 200, 2020, paint3);
        canvas.drawText("item", 360, 2020, paint3);
        canvas.drawText("amount", 1944, 2020, paint3);
        String text = "The color ash gray with hexadecimal color,code #b2beb5 is a medium light shade of green. In the RGB color model #b2beb5 is comprised of 69.8% red", words = "";
        // insert a line-break marker at each period or comma and 41 characters after the last one, then draw each piece on its own line
        while (i < text.length()) {
            // The forced-break check wins over the punctuation check. In this text the comma sits
            // at index 41, equal to c, so one marker goes in before it and c becomes 82. The first
            // drawn line is therefore the 41 characters before the comma, and the next line starts
            // with the comma. At index 82 a forced marker goes in and c becomes 123; the period at
            // 87 adds another marker and moves c to 128.
            if (i == c) {
                words += "!@!";
                c += 41;
            } else if (Character.compare(text.charAt(i), '.') == 0 || Character.compare(text.charAt(i), ',') == 0) {
                words += "!@!";
                c = i + 41;
            }
            words += text.charAt(i);
            i++;
        }
        // The first wrapped line shares baseline 2020 with the header labels, so the description
        // starts on the header row.
        int y = 2020;
        // Splitting on the marker gives one piece per drawn line; the marker occurring in the text
        // itself would cut there too.
        String[] arrOfStr = words.split("!@!");
        for (String a : arrOfStr) {
            canvas.drawText(a, 980, y, paint3);
            // The line step is the paint's negated ascent plus its descent, since ascent is
            // negative; the compound assignment truncates the float sum into int y.
            y += ((-paint3.ascent()) + paint3.descent());
        }
        paint2.setColor(Color.rgb(178, 190, 181));
        paint2.setStrokeWidth(5);
        // Divider runs across x 150 to 2100 at the baseline just below the last text line.
        canvas.drawLine(150, y, 2100, y, paint2);
        // One more line step, so the next header row starts below the divider.
        y += ((-paint3.ascent()) + paint3.descent());
        canvas.drawText("no", 200, y, paint3);
        canvas.drawText("item", 360, y, paint3);
        canvas.drawText("amount", 1944, y, paint3);
        // Scan restarts on the same text; c1 also starts at 41, so this row's lines match the
        // first row's.
        i = 0;
        words = "";
        while (i < text.length()) {
            if (i == c1) {
                words += "!@!";
                c1 += 41;
            } else if (Character.compare(text.charAt(i), '.') == 0 || Character.compare(text.charAt(i), ',') == 0) {
                words += "!@!";
                c1 = i + 41;
            }
            words += text.charAt(i);
            i++;
        }
        arrOfStr = words.split("!@!");
        for (String a : arrOfStr) {
            canvas.drawText(a, 980, y, paint3);
            y += ((-paint3.ascent()) + paint3.descent());
        }
        paint2.setColor(Color.rgb(178, 190, 181));
        paint2.setStrokeWidth(5);
        canvas.drawLine(150, y, 2100, y, paint2);
        y += ((-paint3.ascent()) + paint3.descent());
        canvas.drawText("no", 200, y, paint3);
        canvas.drawText("item", 360, y, paint3);
        canvas.drawText("amount", 1944, y, paint3);
        i = 0;
        words = "";
        while (i < text.length()) {
            // Third pass over the same text; c2 also starts at 41, so it produces the same lines
            // as the first two passes.
            if (i == c2) {
                words += "!@!";
                c2 += 41;
            } else if (Character.compare(text.charAt(i), '.') == 0 || Character.compare(text.charAt(i), ',') == 0) {
                words += "!@!";
                c2 = i + 41;
            }
            words += text.charAt(i);
            i++;
        }
        arrOfStr = words.split("!@!");
        for (String a : arrOfStr) {
            canvas.drawText(a, 980, y, paint3);
            y += ((-paint3.ascent()) + paint3.descent());
        }
        paint2.setColor(Color.rgb(178, 190, 181));
        paint2.setStrokeWidth(5);
        canvas.drawLine(150, y, 2100, y, paint2);
        paint1.setColor(Color.BLACK);
        paint1.setTextSize(50);
        paint1.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // Total label uses a bold 50-unit paint at the fixed baseline 3040, however far y has
        // moved.
        canvas.drawText("total rate", 1944, 3040, paint1);
        // writeTo requires every started page to be finished.
        pdfDocument.finishPage(page);
        // try-with-resources closes the stream. On a write failure the document is closed before
        // the exception is rethrown to onCreate's catch, so previewer runs only after a successful
        // write.
        try (FileOutputStream out = new FileOutputStream(path)) {
            pdfDocument.writeTo(out);
        } catch (IOException e) {
            pdfDocument.close();
            throw e;
        }
        pdfDocument.close();
        previewer();
    }
    /**
     * Probes with an ACTION_VIEW intent typed application/pdf whether any activity can show PDFs,
     * and sends the real intent only if one exists; otherwise it shows a toast.
     */
    private void previewer() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");
        List list = packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // getUriForFile needs a FileProvider declared under the authority package name plus
            // .provider whose paths cover pdfpath; otherwise it throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider",
                    pdfpath);
            intent.setDataAndType(uri, "application/pdf");
            // Grants the chosen viewer read access to the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else
            Toast.makeText(getApplicationContext(), "Please install a pdf viewer", Toast.LENGTH_SHORT).show();
    }
}
