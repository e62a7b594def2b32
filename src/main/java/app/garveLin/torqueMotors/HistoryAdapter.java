/*
 * Binds the parallel job, vehicle and customer lists into rows of one card layout. A row shows a
 * date header only when its pickup date differs from the row above it, which relies on the caller
 * supplying rows sorted by pickup date. Pickup times are reformatted from 24-hour to 12-hour form,
 * and the vehicle image is loaded with Glide using a fallback drawable. Taps on the row, the
 * contact and the WhatsApp fields are passed by adapter position to an optional listener.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends RecyclerView.Adapter {

    private static final String TAG = "RecyclerAdapter";

    ArrayList<WORK_Item> work_items;
    ArrayList<CUSTOMER_Item> customer_items;

    ArrayList<VEHICLE_Item> vehicle_items;
    /**
     * Holds the pickup date of the row before the one being bound; it is recomputed at the start
     * of every bind, so rows do not depend on bind order.
     */
    String previousDate = "";
    Context context;

    public HistoryAdapter(ArrayList<WORK_Item> work_items, ArrayList<CUSTOMER_Item> customer_items, ArrayList<VEHICLE_Item> vehicle_items) {
        this.work_items = work_items;
        this.customer_items = customer_items;
        this.vehicle_items = vehicle_items;
        previousDate = "";
    }

    /**
     * Passed to each view holder when it is created, so setting a listener after holders exist
     * does not affect those holders.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onCallClick(int position);

        void onWhatsappClick(int position);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Only resets previousDate; the lists themselves are cleared and refilled by the owner.
     */
    public void ClearAll() {
        previousDate = "";
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Captured here so onBindViewHolder can use it for Glide and resources; binding always
        // follows creation of the holder.
        context = parent.getContext();
        View mView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_item, parent, false);
        return new ViewHolderOne(mView, mListener);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Row 0 compares against "", so it always shows its header; for dates A, A, B the headers
        // appear on rows 0 and 2 and are hidden on row 1.
        previousDate = position > 0 ? work_items.get(position - 1).getPICKUP_DATE() : "";
        Log.e("CONTENT", "date =" + work_items.get(position).getPICKUP_DATE() + "==" + previousDate);
        ViewHolderOne holderOne = (ViewHolderOne) holder;
        if (!previousDate.equals(work_items.get(position).getPICKUP_DATE())) {

            holderOne.sortDate_txt.setVisibility(View.VISIBLE);
            holderOne.sortDate_txt.setText(work_items.get(position).getPICKUP_DATE());
            Log.e("CONTENT", "date =++++++++++/" + holder.getItemViewType());
        } else {
            // Hidden explicitly because recycled holders may still have the header visible from an
            // earlier row.
            holderOne.sortDate_txt.setVisibility(View.GONE);
        }
        try {
            String presentTime = work_items.get(position).getPICKUP_TIME();
            // A stored "14:30" is parsed with the 24-hour pattern and printed as "02:30 PM", with
            // the AM/PM text following the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
            Date date = sdf.parse(presentTime);
            String updatedTime = sdfs.format(date);
            holderOne.pick_time.setText(updatedTime);
        } catch (Exception e) {
            e.printStackTrace();
            // If the stored time is not in HH:mm form, or parsing fails for any other reason, the
            // raw value is shown unchanged.
            holderOne.pick_time.setText(work_items.get(position).getPICKUP_TIME());
        }

        holderOne.regno_txt.setText(work_items.get(position).getVEH_REG_NO());
        // Vehicle and customer data are read at the same index as the job, which assumes all three
        // lists have the same length.
        holderOne.company_txt.setText(vehicle_items.get(position).getVEH_COMPANY());
        holderOne.model_txt.setText(vehicle_items.get(position).getVEH_MODEL());
        holderOne.customerName_txt.setText(customer_items.get(position).getCUST_NAME());
        holderOne.cust_contact.setText(customer_items.get(position).getCUST_CONTACT());
        holderOne.cust_whatsapp.setText(customer_items.get(position).getCUST_WHATSAPP());
        holderOne.w_status.setText(work_items.get(position).getW_STATUS());
        holderOne.tot_rate.setText("Total rate :"+work_items.get(position).getRATE());
        holderOne.tot_pay.setText("Paid :"+work_items.get(position).getPAYMENT());


        String imgString = vehicle_items.get(position).getVEH_IMG();
        Log.e("IMAGE", "imgString=" + imgString);
        // The stored string is treated as a URI; the placeholder shows while loading, and corners
        // are rounded by 20 pixels after a centre crop.
        try {

            Uri imgUri = Uri.parse(imgString);
            Glide.with(context)
                    .load(imgUri)
                    .placeholder(context.getResources().getDrawable(R.drawable.demo_car))
                    .transform(new RoundedCorners(20), new CenterCrop())
                    .into(holderOne.car_img);
        } catch (Exception e) {
            // If building the request throws, any pending Glide load on this view is cancelled
            // before the default car image is set, so a late load cannot overwrite it.
            Glide.with(context).clear(holderOne.car_img);
            holderOne.car_img.setImageResource(R.drawable.demo_car);
        }


    }

    @Override
    public int getItemCount() {
        // The job list decides the row count; the other two lists must hold at least as many
        // entries.
        return work_items.size();
    }

    /**
     * Looks up each child view once per inflated card and wires the three click targets to the
     * shared listener.
     */
    public static class ViewHolderOne extends RecyclerView.ViewHolder {
        TextView regno_txt;
        TextView company_txt;
        TextView model_txt;
        TextView workStatus_txt;
        TextView customerName_txt;
        TextView sortDate_txt;
        ImageView car_img;

        TextView cust_contact, cust_whatsapp, pick_time,w_status,tot_rate,tot_pay;

        public ViewHolderOne(@NonNull View itemView, final OnItemClickListener listener) {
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
            w_status = itemView.findViewById(R.id.textView12);
            tot_rate = itemView.findViewById(R.id.textView14);
            tot_pay = itemView.findViewById(R.id.textView13);
            car_img = itemView.findViewById(R.id.imageView3);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed or its layout is
                    // pending, so the tap is dropped rather than reporting a stale index.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
            cust_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The contact field has its own listener, so a tap on it is reported as
                        // onCallClick instead of onItemClick.
                        listener.onCallClick(getAdapterPosition());
                    }
                }
            });
            cust_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onWhatsappClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
