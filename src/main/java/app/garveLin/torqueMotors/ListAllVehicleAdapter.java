/*
 * Binds a list of VEHICLE_Item records to RecyclerView rows showing registration, company, model
 * and a photo loaded through Glide. The click listener is kept in a static field shared by all
 * instances and is handed to each holder when that holder is created. A listener set later
 * therefore reaches only holders created afterwards. A row click reports the holder's adapter
 * position.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;

public class ListAllVehicleAdapter extends RecyclerView.Adapter<ListAllVehicleAdapter.ListAllViewHolder> {
    /**
     * Held by reference from the constructor; getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<VEHICLE_Item> item;
    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView calls before any binding; it
     * is used for Glide and the placeholder.
     */
    Context context;

    public static class ListAllViewHolder extends RecyclerView.ViewHolder {
        TextView Reg_txt, company_txt, model_txt, owner_name;
        ImageView car_img;

        public ListAllViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            Reg_txt = itemView.findViewById(R.id.car_reg_txt);
            company_txt = itemView.findViewById(R.id.textView3);
            model_txt = itemView.findViewById(R.id.textView4);
            owner_name = itemView.findViewById(R.id.textView5);
            car_img = itemView.findViewById(R.id.imageView3);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A click on a row whose position is pending or removed gives NO_POSITION
                        // and is ignored.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION)
                            listener.onItemClick(position);
                    }
                }
            });

        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Static, so one setOnItemClickListener call affects every adapter of this class.
     */
    private static OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ListAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_user_car_item, parent, false);
        return new ListAllViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(ListAllViewHolder holder, int position) {
        VEHICLE_Item itemList = item.get(position);
        holder.Reg_txt.setText(itemList.getVEH_REG_NO());
        holder.company_txt.setText(itemList.getVEH_COMPANY());
        holder.model_txt.setText(itemList.getVEH_MODEL());
        String imgString = itemList.getVEH_IMG();
        Log.e("IMAGE", "imgString=" + imgString);
        // Any exception from parsing the string or starting the load is swallowed, and this row's
        // ImageView is left unchanged.
        try {
            Uri photoUri = Uri.parse(imgString);
            // The demo_car placeholder shows while the load runs.
            Glide.with(context).load(photoUri)
                    .placeholder(context.getResources().getDrawable(R.drawable.demo_car))
                    .transform(new RoundedCorners(20), new CenterCrop())
                    .into(holder.car_img);
        } catch (Exception ignored) {
        }


    }

    public ListAllVehicleAdapter(ArrayList<VEHICLE_Item> item) {
        this.item = item;
    }

    @Override
    public int getItemCount() {
        return item.size();
    }
}
