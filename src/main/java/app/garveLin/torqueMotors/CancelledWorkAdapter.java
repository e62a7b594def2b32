/*
 * Binds the activity's three index-aligned lists into cards showing registration, company, model,
 * owner name and a rounded vehicle photo, with the row count taken from the work list. The lists
 * are held by reference, so the activity's clear and add calls show up once it calls
 * notifyDataSetChanged. A tap on a card's activate button is passed on as that row's adapter
 * position, through a listener handed to each holder when it is built.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

public class CancelledWorkAdapter extends RecyclerView.Adapter<CancelledWorkAdapter.NewWorkHolder>{
    /**
     * Captured from the parent in onCreateViewHolder and reused in onBindViewHolder for Glide and
     * resources. RecyclerView always creates a holder before binding it.
     */
    Context context;
    ArrayList<WORK_Item> work_items;
    ArrayList<VEHICLE_Item> vehicle_items;
    ArrayList<CUSTOMER_Item> customer_items;

    private OnItemClickListener mListener;

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    /**
     * The listener is captured when the holder is built, so holders built before
     * setOnItemClickListener keep null and ignore taps.
     */
    public static class NewWorkHolder extends RecyclerView.ViewHolder{
        ImageView car_img;
        TextView Reg_txt,company_txt,model_txt,owner_name;
        Button activateBtn;

        public NewWorkHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            Reg_txt = itemView.findViewById(R.id.car_reg_txt);
            company_txt = itemView.findViewById(R.id.textView3);
            model_txt = itemView.findViewById(R.id.textView4);
            owner_name = itemView.findViewById(R.id.textView5);
            car_img = itemView.findViewById(R.id.imageView3);
            activateBtn = itemView.findViewById(R.id.activate_work);
            activateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        int position = getAdapterPosition();
                        // NO_POSITION appears while a row is being removed or a layout is pending,
                        // and it is skipped so a stale index is never reported.
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public NewWorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cancelled_work_item,parent,false);
        return new NewWorkHolder(view,mListener);
    }

    public CancelledWorkAdapter(ArrayList<WORK_Item> work_items,
                                ArrayList<VEHICLE_Item> vehicle_items,
                                ArrayList<CUSTOMER_Item> customer_items) {
        Log.e("ADAPTER","ADAPTER ");
        this.work_items = work_items;
        this.vehicle_items = vehicle_items;
        this.customer_items = customer_items;
    }

    @Override
    public void onBindViewHolder(@NonNull NewWorkHolder holder, int position) {
        // The vehicle and customer lists must be at least as long as the work list, because the
        // count comes from work_items and all three are indexed by the same position.
        holder.Reg_txt.setText(vehicle_items.get(position).getVEH_REG_NO());
        holder.company_txt.setText("Company :"+vehicle_items.get(position).getVEH_COMPANY());
        holder.model_txt.setText("model :"+vehicle_items.get(position).getVEH_MODEL());
        holder.owner_name.setText("Owner :"+customer_items.get(position).getCUST_NAME());

        String imgString = vehicle_items.get(position).getVEH_IMG();
        Log.e("IMAGE","imgString="+imgString);
        try {
            // The placeholder shows until the load completes. CenterCrop runs before
            // RoundedCorners(20), so the corners are cut on the cropped image. If parsing or
            // request setup throws, clearing the view drops any load left over from a recycled
            // row.
            Uri imgUrl = Uri.parse(imgString);
            Glide.with(context)
                    .load(imgUrl)
                    .placeholder(context.getResources().getDrawable(R.drawable.demo_car))
                    .transform(new CenterCrop(), new RoundedCorners(20))
                    .into(holder.car_img);
        }catch (Exception e){
            Glide.with(context).clear(holder.car_img);
        }
    }

    @Override
    public int getItemCount() {
        // The work list sets the row count, and the other two lists are read at the same indexes.
        return work_items.size();
    }
}
