/*
 * Shows pending work as a list of cards. Each row position reads the vehicle and customer at the
 * same index in their own lists, while the row count comes from the work list, so the vehicle and
 * customer lists need at least as many entries as the work list. onCreateViewHolder inflates a
 * card and hands the current listener to a NewWorkHolder, and onBindViewHolder fills its text and
 * loads the vehicle picture with Glide. The holder's two buttons report the row's position, read
 * at click time, to that listener.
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

public class PendingWorkAdapter extends RecyclerView.Adapter<PendingWorkAdapter.NewWorkHolder>
{
    ArrayList<WORK_Item> work_items;
    ArrayList<VEHICLE_Item> vehicle_items;
    ArrayList<CUSTOMER_Item> customer_items;
    Context context;
    /** Each adapter instance has its own listener. */
    private OnItemClickListener mListener;
   public interface OnItemClickListener{
        void onItemClick(int position);
        void onDeleteClick(int position);
    }

    /**
     * Holders keep the listener they were given when they were created, so a listener set after
     * rows exist does not reach those rows.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener= listener;
    }
    @NonNull
    @Override
    public NewWorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Kept for the Glide calls in onBindViewHolder; RecyclerView creates a holder before
        // binding it, so this is set by then.
        context= parent.getContext();
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the row's layout parameters are resolved.
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_work_item, parent, false);
        return new NewWorkHolder(v,mListener);
    }

    public PendingWorkAdapter(ArrayList<WORK_Item> work_items, ArrayList<VEHICLE_Item>vehicle_items, ArrayList<CUSTOMER_Item>
            customer_items)
    {   Log.e("ADAPTER","ADAPTER ");
        this.work_items=work_items;
        this.vehicle_items=vehicle_items;
        this.customer_items=customer_items;
    }

    @Override
    public void onBindViewHolder(@NonNull NewWorkHolder holder, int position)
    {
        // position indexes vehicle_items and customer_items directly, matching the work item at
        // the same index.
        holder.Reg_txt.setText(vehicle_items.get(position).getVEH_REG_NO());
        holder.company_txt.setText("Company :"+vehicle_items.get(position).getVEH_COMPANY());
        holder.model_txt.setText("model :"+vehicle_items.get(position).getVEH_MODEL());
        holder.owner_name.setText("Owner :"+customer_items.get(position).getCUST_NAME());

        String imgString= vehicle_items.get(position).getVEH_IMG();
        Log.e("IMAGE","imgString="+imgString);

        // Uri.parse throws on a null image string. No load starts for that row, and the row's
        // earlier load is cleared, so a reused row shows the placeholder, not another vehicle.
        try{
            Uri imgUri = Uri.parse(imgString);

            // The placeholder shows while the picture loads; CenterCrop fills the image view
            // first, then RoundedCorners rounds the cropped result with a radius of 20 pixels.
            Glide.with(context)
                    .load(imgUri)
                    .placeholder(context.getResources().getDrawable(R.drawable.demo_car))
                    .transform(new CenterCrop(), new RoundedCorners(20))
                    .into(holder.car_img);
        }
        catch (Exception e){
            Glide.with(context).clear(holder.car_img);
        }

    }

    @Override
    public int getItemCount() {
        // The work list alone sets the row count.
        return work_items.size();
    }

    public static class NewWorkHolder extends RecyclerView.ViewHolder{
        TextView Reg_txt, company_txt, model_txt, owner_name;
        ImageView car_img;
        Button activateBtn, deleteBtn;

        public NewWorkHolder(@NonNull View v, OnItemClickListener listener)
        {
            super(v);
            Reg_txt= v.findViewById(R.id.car_reg_txt);
            company_txt= v.findViewById(R.id.textView3);
            model_txt= v.findViewById(R.id.textView4);
            owner_name= v.findViewById(R.id.textView5);
            car_img= v.findViewById(R.id.imageView3);
            activateBtn= v.findViewById(R.id.activate_work);
            deleteBtn= v.findViewById(R.id.button);
           deleteBtn.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if(listener!=null){

                       // The position is read at click time rather than captured at bind time, so
                       // it follows inserts and removals; NO_POSITION means the row no longer maps
                       // to an item, and the click is dropped.
                       int pos= getAdapterPosition();
                       if(pos!= RecyclerView.NO_POSITION){
                           listener.onDeleteClick(pos);
                       }
                   }
               }
           });
            activateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){

                        // Same lookup as the delete button, but the result goes to onItemClick.
                        int pos= getAdapterPosition();
                        if(pos!= RecyclerView.NO_POSITION){
                            listener.onItemClick(pos);
                        }
                    }
                }
            });
        }
    }




}
