/*
 * Shows a scheduled pick-up list. Each row is one work item, joined by index with a customer entry
 * and a vehicle entry, and a date header appears whenever a row's pickup date differs from the row
 * above. onCreateViewHolder inflates each row and records the Context that onBindViewHolder later
 * uses for drawables, colours and Glide image loads. onBindViewHolder fills the row's text,
 * switches the pick-up button between its normal look and a disabled "TOOK" look, and loads the
 * car photo. The holder reports taps on the button, the call icon and the WhatsApp icon to the
 * listener as adapter positions.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SchedulePickupAdapter extends RecyclerView.Adapter {
    private static final String TAG = "RecyclerAdapter";
    // Arrays to store our data

    ArrayList<WORK_Item> work_items;
    /**
     * Read at the same position as work_items, so customer_items and vehicle_items need at least
     * as many entries as work_items, in the same order. A shorter list throws
     * IndexOutOfBoundsException during binding.
     */
    ArrayList<CUSTOMER_Item> customer_items;
    ArrayList<VEHICLE_Item> vehicle_items;
    /**
     * Pickup date of the row above the one being bound, used to decide whether that row shows a
     * date header. It is empty for the first row, so the first row always shows its header.
     */
    String Datess = "";
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder. RecyclerView creates a holder before
     * it binds one, so the field is set by the time binding needs it.
     */
    Context context;
    public SchedulePickupAdapter(ArrayList<WORK_Item> work_items , ArrayList<CUSTOMER_Item> customer_items , ArrayList<VEHICLE_Item> vehicle_items) {
        this.work_items = work_items;
        this.customer_items = customer_items;
        this.vehicle_items = vehicle_items;
    }

    /**
     * Holders capture the listener when they are created, so set it before the list creates its
     * views.
     */
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Each callback receives the adapter position of the tapped row, which the caller uses to
     * index its own lists. onItemClick is for the pick-up button, onCallClick for the call icon
     * and onWhatsappClick for the WhatsApp icon.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
        void onCallClick(int position);
        void onWhatsappClick(int position);
    }

    /**
     * Resets the previous row's date; onBindViewHolder sets it again for each row.
     */
    public void ClearValues(){
        Datess = "";
    }

    @NonNull

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // View holder for standard items
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_pickup_with_date_item, parent, false);
        return new ViewHolderOne(itemView , mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Compare with the row above in the list, whatever order RecyclerView binds rows in.
        Datess = position > 0 ? work_items.get(position - 1).getPICKUP_DATE() : "";
        Log.e("CONTENT", "date =" + work_items.get(position).getPICKUP_DATE() + "==" + Datess );


        // The cast holds because onCreateViewHolder only ever creates ViewHolderOne. Worked header
        // rule: with pickup dates D1, D1, D2 in rows 0 to 2, row 0 compares D1 with "" and shows
        // D1, row 1 compares D1 with D1 and hides its header, and row 2 shows D2. A null
        // PICKUP_DATE on the row above makes the equals call throw NullPointerException.
        ViewHolderOne holderOne = (ViewHolderOne) holder;

                // Show the date header only when the date changes from the previous item
                if(!Datess.equals(work_items.get(position).getPICKUP_DATE())){
                    holderOne.sortDate_txt.setVisibility(View.VISIBLE);
                    holderOne.sortDate_txt.setText(work_items.get(position).getPICKUP_DATE());
                    Log.e("CONTENT", "date =++++++++++/" + holder.getItemViewType());
                }else{
                    // GONE rather than INVISIBLE, so the header takes no space. It must be set on
                    // every bind because a recycled holder may still show another row's header.
                    holderOne.sortDate_txt.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams pars = new ConstraintLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);


                }

        // PICKUP_TIME must be 24-hour "HH:mm", for example "14:05" becomes "02:05 PM". The AM/PM
        // marker follows the default locale. If parsing fails, the stack trace is printed and
        // pick_time shows PICKUP_TIME as it is.
        try{
            String oldTime = work_items.get(position).getPICKUP_TIME();
            // Both formats are built on each bind. A null PICKUP_TIME makes parse throw, and the
            // catch then calls setText(null), which leaves the field empty.
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
            Date date = inputFormat.parse(oldTime);
            String formattedTime = outputFormat.format(date);
            holderOne.pick_time.setText(formattedTime);
        }catch (Exception e){
            e.printStackTrace();
            holderOne.pick_time.setText(work_items.get(position).getPICKUP_TIME());
        }
        // The registration number comes from the work item, while the company and model come from
        // the vehicle entry at the same index.
        holderOne.regno_txt.setText(work_items.get(position).getVEH_REG_NO());
        holderOne.company_txt.setText(vehicle_items.get(position).getVEH_COMPANY());
        holderOne.model_txt.setText(vehicle_items.get(position).getVEH_MODEL());
        holderOne.customerName_txt.setText(customer_items.get(position).getCUST_NAME());
        holderOne.cust_contact.setText(customer_items.get(position).getCUST_CONTACT());
        holderOne.cust_whatsapp.setText(customer_items.get(position).getCUST_WHATSAPP());

        // V_STATUS is matched exactly and case-sensitively against "IN". Any other value gives the
        // enabled "Pick up" button, and a null V_STATUS throws NullPointerException here.
        if(work_items.get(position).getV_STATUS().equals("IN")){
            // A disabled button does not deliver clicks, so onItemClick never fires for rows
            // already taken.
            holderOne.button.setBackground(context.getDrawable(R.drawable.round_button_ash));
            holderOne.button.setEnabled(false);
            holderOne.button.setText("TOOK");
            holderOne.button.setTextColor(context.getColor(R.color.color_black));
        }else{
            // a reused row may carry another row's "TOOK" look
            holderOne.button.setBackground(holderOne.pickBackground);
            holderOne.button.setEnabled(true);
            holderOne.button.setText("Pick up");
            holderOne.button.setTextColor(holderOne.pickTextColors);
        }

        // demo_car is shown while loading, and instead of an image that can't be parsed (a null
        // one). RoundedCorners takes a radius of 20 pixels.
        String imgString = vehicle_items.get(position).getVEH_IMG();
        Log.e("IMAGE","imgString="+imgString);
        try {

            Uri imgUri = Uri.parse(imgString);
            Glide.with(context).load(imgUri).placeholder(context.getResources().getDrawable(R.drawable.demo_car)).transform(new RoundedCorners(20) , new CenterCrop()).into(holderOne.car_img);
        }catch (Exception e){
            // Clearing first cancels any Glide request this recycled holder still has, so an
            // earlier row's photo cannot land here after the fallback is set.
            Glide.with(context).clear(holderOne.car_img);
            holderOne.car_img.setImageResource(R.drawable.demo_car);
        }


    }

    @Override
    public int getItemCount() {

        // The count follows work_items alone; the size rule for the other two lists is noted at
        // customer_items.
        return work_items.size();
    }

    public static class ViewHolderOne extends RecyclerView.ViewHolder {
        TextView sortDate_txt , pick_time , regno_txt , company_txt , model_txt , customerName_txt , cust_contact , cust_whatsapp;
        TextView workStatus_txt;
        Button button;
        Drawable pickBackground;
        ColorStateList pickTextColors;
        ImageView car_img;
        ImageButton callBtn , whatsapp;
        public ViewHolderOne(View itemView, OnItemClickListener mListener1) {
            super(itemView);
            sortDate_txt = itemView.findViewById(R.id.pick_date);
            regno_txt = itemView.findViewById(R.id.car_reg_txt);
            company_txt = itemView.findViewById(R.id.textView3);
            model_txt = itemView.findViewById(R.id.textView4);
            customerName_txt = itemView.findViewById(R.id.textView8);
            car_img = itemView.findViewById(R.id.imageView3);
            cust_contact = itemView.findViewById(R.id.textView9);
            cust_whatsapp = itemView.findViewById(R.id.textView11);
            pick_time = itemView.findViewById(R.id.pick_time);
            car_img = itemView.findViewById(R.id.imageView3);
            button = itemView.findViewById(R.id.pick_btn);
            // These are captured before any binding touches the button, so they hold the layout's
            // own background and text colours, which onBindViewHolder restores for rows not yet
            // taken.
            pickBackground = button.getBackground();
            pickTextColors = button.getTextColors();
            callBtn = itemView.findViewById(R.id.imageButton3);
            whatsapp = itemView.findViewById(R.id.imageButton4);



            // Each tap reads the holder's current adapter position, not the position it was bound
            // with, so rows shifted by inserts or removals report the right index. NO_POSITION,
            // which occurs while a row is being removed or a data change is pending, drops the
            // tap.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener1 != null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            mListener1.onItemClick(position);
                        }
                    }

                }
            });

            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener1 != null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            mListener1.onCallClick(position);
                        }
                    }
                }
            });

            whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener1 != null){
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION){
                            mListener1.onWhatsappClick(position);
                        }
                    }
                }
            });
        }
    }
}
