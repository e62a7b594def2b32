/*
 * Renders a one-page job card with Android's PdfDocument and writes it to a file. createPdf draws
 * a background scaled to the page, today's date, the customer details, the vehicle photo and
 * vehicle details, then the remark and complaint texts broken into lines side by side. A red dot
 * marks each service flagged YES in the work item, followed by the end date and time and the
 * signature image. The page is written to pdfpath and 1 or 0 reports success; previewer opens that
 * file using the context and pdfpath fields that createPdf stores.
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
import android.graphics.Matrix;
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

public class PrintJobCard
{
    Bitmap TitleImg, ScaledImg;
    Context context;
    int PageWidth=1500;
    int PageHeight=2768;
    File pdfpath;

    public int createPdf(File pdfpath, Context context, CUSTOMER_Item customerItem, VEHICLE_Item vehicleItem, WORK_Item
            work_item, Bitmap vehImage, Bitmap sign_bitmap) throws IOException, DocumentException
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

        TitleImg= BitmapFactory.decodeResource(context.getResources(), R.drawable.jobcardlower);
        ScaledImg= Bitmap.createScaledBitmap(TitleImg, PageWidth, PageHeight, false);
        canvas.drawBitmap(ScaledImg, 0, 0, pContent);

        pContent2.setColor(Color.WHITE);
        pContent2.setTextSize(35);


        Calendar d= Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; no part is zero-padded.
        String dt= d.get(Calendar.DATE)+"-"+ (d.get(Calendar.MONTH)+1)+"-"+ d.get(Calendar.YEAR);

        pContent2.setTypeface(Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.BOLD));
        canvas.drawText(""+ dt, 1039, 244, pContent2);

        //*************X******Y*************
        pDetails.setColor(Color.BLACK);
        pDetails.setTextSize(35);

        canvas.drawText(customerItem.getCUST_NAME(), 423, 411, pDetails);
        canvas.drawText(customerItem.getCUST_CONTACT(), 423, 475, pDetails);
        canvas.drawText(customerItem.getCUST_EMAIL(), 963, 475, pDetails);
        canvas.drawText(customerItem.getCUST_WHATSAPP(), 423, 547, pDetails);

        //*********************** body of job card photo
        ScaledImg= Bitmap.createScaledBitmap(vehImage, 244, 244, false);
        canvas.drawBitmap(ScaledImg, 148, 651, pContent);

        //****************************X*********Y
        canvas.drawText(vehicleItem.getVEH_REG_NO(), 875, 689, pDetails);
        canvas.drawText(vehicleItem.getVEH_COMPANY(), 641, 763, pDetails);
        canvas.drawText(vehicleItem.getVEH_MODEL(), 641, 816, pDetails);
        canvas.drawText(vehicleItem.getVEH_FUEL(), 641, 875, pDetails);

        canvas.drawText(vehicleItem.getVEH_COLOR(), 1198, 816, pDetails);
        canvas.drawText(vehicleItem.getVEH_YEAR(), 1198, 763, pDetails);
        canvas.drawText(work_item.getKM(), 1198, 875, pDetails);

        String tempstr="";
        String s= work_item.getVEH_REMARK();
        // m is the next forced break offset; it starts at 43 and grows by 43 from its previous
        // value each time a marker is inserted, so with no other breaks the text splits at offsets
        // 43, 86, 129 and so on.
        int m=43;

        // Insert line-break markers into the remark text
        for(int i=0;i<s.length();i++)
        {
            if(i==m || Character.compare(s.charAt(i),' ')==1)
            {
                tempstr+="!@!";
                m=m+43;
            }
            tempstr+=s.charAt(i);
        }

        // The marker is read literally by split's regular expression, so the same sequence inside
        // the remark would also break it.
        String[] str = tempstr.split("!@!");

        // Starts at 1073, the same y as the complaint column, so the remark at x 116 and the
        // complaint at x 825 begin level.
        int j=1573-500;
        for( String temp : str)
        {
            canvas.drawText(temp, 116,j, pDetails);
            // -ascent + descent is one line height; the compound assignment truncates the float
            // sum to int.
            j+=(-pDetails.ascent() + pDetails.descent());
        }


        tempstr="";
        // The complaint is broken into lines by the same rule as the remark.
        s= work_item.getCOMPLAINT();
        m=43;
        for(int i=0;i<s.length();i++)
        {
            if(i==m || Character.compare(s.charAt(i),' ')==1)
            {
                tempstr+="!@!";
                m=m+43;
            }
            tempstr+=s.charAt(i);
        }

        String[] str2 = tempstr.split("!@!");

        int k=1073;
        for( String temp : str2)
        {
            canvas.drawText(temp, 825, k, pDetails);
            k+=(-pDetails.ascent() + pDetails.descent());
        }

        pContent3.setColor(Color.RED);
        pContent3.setStrokeWidth(5);

        // Every service mark sits at y 1338 and differs only in x; Paint's default FILL style
        // makes these solid red dots.
        int radius= 15;
        int pos_down= 1338;


        // Flags are compared case-sensitively with YES and must be non-null.
        if(work_item.getSTAGE_1().equals("YES"))
            canvas.drawCircle(121 , pos_down , radius, pContent3);


        if(work_item.getEGR().equals("YES"))
            canvas.drawCircle(450 , pos_down , radius, pContent3);


        if(work_item.getSTAGE_2_PETROL().equals("YES"))
            canvas.drawCircle(735, pos_down, radius, pContent3);


        if(work_item.getSTAGE_2_DIESEL().equals("YES"))
            canvas.drawCircle(1112,pos_down, radius, pContent3);

        //*****************************

        pContent2.setTextAlign(Paint.Align.CENTER);
        pContent2.setColor(Color.BLACK);
        pContent2.setTextSize(35);

        // The end date and time come straight from the work item as stored text and use the black
        // detail paint.
        canvas.drawText(work_item.getW_END_DATE(), 268, 1682, pDetails);
        canvas.drawText(work_item.getW_END_TIME(), 268, 1755, pDetails);

        TitleImg= sign_bitmap;
        Matrix m1= new Matrix();
        m1.postRotate(90);
        // The signature is forced to 582 by 356 whatever its own shape, with filtering off, and
        // drawn at x 125, y 1899.
        ScaledImg= Bitmap.createScaledBitmap(TitleImg, 582, 356, false);
        canvas.drawBitmap(ScaledImg, 125, 1899,pContent);


        pdfDocument.finishPage(page);

        // try-with-resources closes the stream; a path that cannot be opened raises
        // FileNotFoundException, an IOException, and lands in the catch.
        try (FileOutputStream out = new FileOutputStream(pdfpath)) {
            pdfDocument.writeTo(out);
        }
        catch (IOException e)
        {
            pdfDocument.close();
            // 0: the file could not be written, and the caller prints nothing.
            return 0;
        }
        pdfDocument.close();

        return 1;
    }



    /**
     * Relies on the context and pdfpath that createPdf sets. It starts a viewer only if some
     * activity handles the PDF type, and it shares the file through the FileProvider authority
     * made of the package name plus .provider, with read permission granted.
     */
    private void previewer()
    {
        PackageManager pm=context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setType("application/pdf");
        List<ResolveInfo> list = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            // there is an app available to open pdf files
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName()+".provider", pdfpath);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        }
        else
        {
            Toast.makeText(context, "Please install a pdf viewer", Toast.LENGTH_SHORT).show();
        }

    }


}
