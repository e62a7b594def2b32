/*
 * Renders a one-page invoice with Android's PdfDocument and writes it to a file. createPdf scales
 * a background drawable to the whole page, then draws the work id, today's date, and the customer
 * and vehicle details at fixed coordinates. Each service flagged YES in the work item adds a
 * numbered row, starting at y 2020, with its price from the stage maps or the price list and a
 * grey separator below; rows stack downward in the order stage 1, EGR, throttle body, spark plug.
 * The total is drawn at a fixed spot, the page is written to pdfpath, and 1 or 0 reports success.
 * previewer opens that file using the context and pdfpath fields that createPdf stores.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class PrintInvoice
{
    Bitmap TitleImg, ScaledImg;
    Context context;
    int PageWidth=2480;
    int PageHeight=3508;
    File pdfpath;

    public int createPdf(File pdfpath, Context context, CUSTOMER_Item customerItem, VEHICLE_Item vehicleItem, WORK_Item
            work_item, PriceLIstItem priceList, Map<String,Object> stage1, Map<String,Object> stage2) throws IOException, DocumentException
    {

        this.context= context;
        this.pdfpath= pdfpath;
        PdfDocument pdfDocument= new PdfDocument();
        Paint pContent= new Paint();
        Paint pContent2= new Paint();
        Paint pContent3= new Paint();
        Paint pDetails= new Paint();

        PdfDocument.PageInfo pageInfo= new PdfDocument.PageInfo.Builder(PageWidth, PageHeight, 1).create();
        PdfDocument.Page page= pdfDocument.startPage(pageInfo);
        Canvas canvas= page.getCanvas();

        TitleImg= BitmapFactory.decodeResource(context.getResources(), R.drawable.invoice_design);
        ScaledImg= Bitmap.createScaledBitmap(TitleImg, PageWidth, PageHeight, false);
        canvas.drawBitmap(ScaledImg, 0, 0, pContent);


        Calendar d= Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; no part is zero-padded, so the date reads
        // day-month-year such as 5-3 followed by the year.
        String dt= d.get(Calendar.DATE)+"-"+ (d.get(Calendar.MONTH)+1)+"-"+ d.get(Calendar.YEAR);

        pContent2.setColor(Color.WHITE);
        pContent2.setTextSize(45);
        String tempstr="";
        //****X**position**********Y**position*********
        canvas.drawText(""+ work_item.getW_ID(), 1996, 635, pContent2);
        canvas.drawText(""+ dt, 1996, 716, pContent2);


        pDetails.setColor(Color.BLACK);
        pDetails.setTextSize(45);
        //****X**position**********Y**position*********
        canvas.drawText(customerItem.getCUST_NAME(), 360, 972, pDetails);
        canvas.drawText(customerItem.getCUST_CONTACT(), 663, 1090, pDetails);
        canvas.drawText(customerItem.getCUST_EMAIL(), 1570, 1085, pDetails);
        canvas.drawText(customerItem.getCUST_WHATSAPP(), 670, 1200, pDetails);


        canvas.drawText(vehicleItem.getVEH_REG_NO(), 850, 1510, pDetails);
        canvas.drawText(vehicleItem.getVEH_COMPANY(), 490, 1655, pDetails);
        canvas.drawText(vehicleItem.getVEH_MODEL(), 1250, 1655, pDetails);
        canvas.drawText(vehicleItem.getVEH_FUEL(), 2010, 1660, pDetails);
        canvas.drawText(vehicleItem.getVEH_COLOR(), 880, 1785, pDetails);
        canvas.drawText(vehicleItem.getVEH_YEAR(), 350, 1785, pDetails);
        canvas.drawText(work_item.getKM(), 1800, 1785, pDetails);

        long KMreading;
        int yDown= 2020;
        int j=1;
        // Service flags are matched case-sensitively against YES, and calling equals on them
        // requires each flag to be non-null.
        if(work_item.getSTAGE_1().equals("YES"))
        {
            try {
                // Non-numeric or empty KM text falls back to 0, which selects the lowest rate
                // band.
                KMreading= Long.parseLong(work_item.getKM());
            }
            catch (NumberFormatException e){
                KMreading= 0;
            }

            canvas.drawText(j+"", 200, yDown, pDetails);//S.NO
            canvas.drawText("Stage 1 cleaning",360,yDown, pDetails); // service name

            // Bands: below 50000 uses key 50000, 50000 to 99999 uses key 100000, and 100000 or
            // more uses key 100001; for example KM 75000 reads stage1 under key 100000. A missing
            // key prints as null.
            if(KMreading < 50000)
                canvas.drawText((Double) stage1.get("50000")+"", 1944, yDown, pDetails); // rate
            else if(KMreading < 100000)
                canvas.drawText(stage1.get("100000")+"", 1944, yDown, pDetails); // rate
            else
                canvas.drawText(stage1.get("100001")+"", 1944, yDown, pDetails); // rate


            // ascent is negative, so -ascent + descent is one line height; the compound assignment
            // truncates the float sum to int.
            yDown+=(-pDetails.ascent() + pDetails.descent());

            pContent3.setColor(Color.rgb(178,190,181));                      // lineS
            pContent3.setStrokeWidth(5);
            canvas.drawLine(150, yDown, 2100, yDown, pContent3);


            // A second line height leaves space below the separator before the next row.
            yDown+=(-pDetails.ascent() + pDetails.descent());
            j++;
        }
        /////////////////////// S.NO here j
        if(work_item.getEGR().equals("YES"))
        {
            canvas.drawText(j+"", 200, yDown, pDetails); ///S.NO
            // j counts only rows actually drawn, so serial numbers stay consecutive whichever
            // services are chosen.
            j++;

            canvas.drawText("EGR Cleaning",360,yDown, pDetails); // service name

            canvas.drawText(priceList.getEGR()+"", 1944, yDown, pDetails); // rate

            String s= priceList.getPARTS_CLEANED();
            tempstr="";
            // A new line starts at each period or comma, and is forced 41 characters after the
            // last break, so no line is longer than 41 characters.
            int m=41;

            for(int i=0;i<s.length();i++)   //Insert line-break markers into the parts list
            {
                if(i==m || Character.compare(s.charAt(i),'.')==0 || Character.compare(s.charAt(i),',')==0)
                {
                    // The marker goes before the current character, so a comma or period starts
                    // the next line; for example Filter, Valve splits into Filter and , Valve.
                    tempstr+="!@!";
                    m=i+41;
                }
                tempstr+=s.charAt(i);
            }

            // split takes a regular expression, and !@! has no special characters, so it splits on
            // the literal marker; the same sequence inside the parts text would also split it.
            String[] str = tempstr.split("!@!");

            // Each piece is drawn in the description column at x 980 and moves yDown one line, so
            // the EGR row grows with the parts list and its separator lands under the last piece.
            for( String value : str)
            {
                canvas.drawText(value, 980, yDown, pDetails);
                yDown+=(-pDetails.ascent() + pDetails.descent());
            }


            pContent3.setColor(Color.rgb(178,190,181));
            pContent3.setStrokeWidth(5);
            canvas.drawLine(150, yDown, 2100, yDown, pContent3);
            yDown+=(-pDetails.ascent() + pDetails.descent());

        }

        if(work_item.getSTAGE_2_PETROL().equals("YES"))
        {
            canvas.drawText(j+"", 200, yDown, pDetails);
            j++;
            canvas.drawText("Throttle body cleaning",360,yDown, pDetails);
            // The price comes from stage2 under key TROTTLE; a missing key prints as null.
            canvas.drawText(stage2.get("TROTTLE")+"", 1944, yDown, pDetails);

            yDown+=(-pDetails.ascent() + pDetails.descent());
            pContent3.setColor(Color.rgb(178,190,181));                      //LINE S
            pContent3.setStrokeWidth(5);
            canvas.drawLine(150, yDown, 2100, yDown, pContent3);
            yDown+=(-pDetails.ascent() + pDetails.descent());
        }

        if(work_item.getSTAGE_2_DIESEL().equals("YES"))
        {
            // j is not advanced after this row, which is the last numbered one.
            canvas.drawText(j+"", 200, yDown, pDetails);  //S.NO

            canvas.drawText("Spark plug change",360,yDown, pDetails);

            canvas.drawText( stage2.get("SPARK")+"", 1944, yDown, pDetails);

            yDown+=(-pDetails.ascent() + pDetails.descent());
            pContent3.setColor(Color.rgb(178,190,181));                      //line s
            pContent3.setStrokeWidth(5);
            canvas.drawLine(150, yDown, 2100, yDown, pContent3);
            yDown+=(-pDetails.ascent() + pDetails.descent());
        }

        pContent2.setColor(Color.BLACK);
        pContent2.setTextSize(50);
        pContent2.setTypeface(Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));

        // The total is drawn at a fixed y of 3040, not below the last service row, so it does not
        // move with yDown; it uses pContent2, restyled just above as black bold text.
        canvas.drawText(work_item.getRATE(), 1944, 3040, pContent2);
        pdfDocument.finishPage(page);

        // try-with-resources closes the stream; FileNotFoundException from opening the path is an
        // IOException, so a path that cannot be opened also lands in the catch.
        try (FileOutputStream out = new FileOutputStream(pdfpath)) {
            pdfDocument.writeTo(out);
        }
        catch (IOException e)
        {
            pdfDocument.close();
            // 0: the file could not be written, and the caller neither prints nor shares it.
            return 0;
        }


        // Closing releases the document's resources once it has been written.
        pdfDocument.close();

        return 1;
    }



    private void previewer()
    {
        // Asks which activities can view the PDF MIME type before starting one, so startActivity
        // is not called when nothing can handle it.
        PackageManager pm=context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setType("application/pdf");
        List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            // there is an app available to open pdf files
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // FileProvider turns the file into a content URI under the package name plus
            // .provider; that authority must match a provider declared for the app with a path
            // covering the file, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider", pdfpath);
            intent.setDataAndType(uri, "application/pdf");
            // The grant lets the chosen viewer read the content URI without a storage permission
            // of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        }
        else
        {
            Toast.makeText(context, "Please install a pdf viewer", Toast.LENGTH_SHORT).show();
        }

    }


}
