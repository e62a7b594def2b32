/*
 * Lists a vehicle's past work orders, one row each, showing the completion date, the km reading
 * and up to four service lines whose flags equal "YES". A tap on a row passes that row's current
 * adapter position to the listener, which must be set before the rows are created.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class vehicleHistoryAdapter extends RecyclerView.Adapter<vehicleHistoryAdapter.NewWorkHolder>{


    /**
     * The only list the constructor fills. customer_items and vehicle_items stay null, and binding
     * never reads them.
     */
    ArrayList<WORK_Item> work_items;
    ArrayList<CUSTOMER_Item> customer_items;
    ArrayList<VEHICLE_Item> vehicle_items;
    Context context;


    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {

        void onItemClick(int position);

    }
    @NonNull
    @Override
    public NewWorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_history_item, parent, false);
        return new NewWorkHolder(itemView , mListener);
    }

    public vehicleHistoryAdapter(ArrayList<WORK_Item> work_items) {
        Log.e("ADAPTER" , "ADAPTER ");
        this.work_items = work_items;
    }

    @Override
    public void onBindViewHolder(@NonNull NewWorkHolder holder, int position) {

        // The date and km text are shown as stored; a null value leaves the view empty.
        holder.dateTxt.setText(work_items.get(position).getW_COMPLETE_DATE());
        holder.KilometerTxt.setText(work_items.get(position).getKM());
        // Calling equals on the literal makes a null flag hide the line instead of throwing, and a
        // lower-case "yes" also hides it. Each branch sets the visibility either way because
        // holders are reused across rows.
        if("YES".equals(work_items.get(position).getSTAGE_1())){
            holder.stage1Txt.setVisibility(View.VISIBLE);
            holder.stage1Txt.setText("Stage 1 cleaning");
        }else{
            holder.stage1Txt.setVisibility(View.GONE);
        }

        if("YES".equals(work_items.get(position).getEGR())){
            holder.egrTxt.setVisibility(View.VISIBLE);
            holder.egrTxt.setText("EGR cleaning");
        }else{
            holder.egrTxt.setVisibility(View.GONE);
        }

        if("YES".equals(work_items.get(position).getSTAGE_2_PETROL())){
            holder.ThrottleTxt.setVisibility(View.VISIBLE);
            holder.ThrottleTxt.setText("Throttle body cleaning");
        }else{
            holder.ThrottleTxt.setVisibility(View.GONE);
        }

        if("YES".equals(work_items.get(position).getSTAGE_2_DIESEL())){
            holder.SparkTxt.setVisibility(View.VISIBLE);
            holder.SparkTxt.setText("Spark plug change");
        }else{
            holder.SparkTxt.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return work_items.size();
    }


    public static class NewWorkHolder extends RecyclerView.ViewHolder {
        TextView dateTxt , KilometerTxt, stage1Txt , egrTxt , ThrottleTxt , SparkTxt;

        public NewWorkHolder(@NonNull View itemView ,OnItemClickListener listener1 ) {
            super(itemView);
            dateTxt = itemView.findViewById(R.id.date);
            KilometerTxt = itemView.findViewById(R.id.kilometer_reading);
            stage1Txt = itemView.findViewById(R.id.stage1_txt);
            egrTxt = itemView.findViewById(R.id.egr_txt);
            ThrottleTxt = itemView.findViewById(R.id.thottle_txt);
            SparkTxt = itemView.findViewById(R.id.spark_txt);

            // The listener is captured here, so setOnItemClickListener must run before the list
            // creates its rows. NO_POSITION, which occurs during a removal or a pending data
            // change, drops the tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener1 != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        listener1.onItemClick(getAdapterPosition());
                    }
                }
            });




        }
    }
}
