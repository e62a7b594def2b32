/*
 * Binds each MonthlyRevenueItem to a card of labelled text views showing one month's totals. The
 * adapter reads the same list the activity fills, so getItemCount and binding follow that list
 * after each notifyDataSetChanged. NewWorkHolder looks up the card's views once when it is
 * created, and onBindViewHolder only sets their text.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MonthlyRevenueAdapter extends RecyclerView.Adapter<MonthlyRevenueAdapter.NewWorkHolder> {

    /**
     * Static, so a listener set through any adapter instance is shared by all instances and passed
     * to every holder created afterwards.
     */
    private static OnItemClickListener mListener;
    Context context;
    ArrayList<MonthlyRevenueItem> revenueItems;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public NewWorkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.montly_revenue_item, parent, false);
        return new NewWorkHolder(v, mListener);
    }

    /**
     * Keeps the caller's list rather than a copy, so rows the activity adds or clears show up once
     * it notifies the adapter.
     */
    public MonthlyRevenueAdapter(ArrayList<MonthlyRevenueItem> revenueItems) {
        this.revenueItems = revenueItems;
    }

    @Override
    public void onBindViewHolder(@NonNull NewWorkHolder holder, final int position) {
            // The date line is the raw month and year strings joined by a slash, with no padding:
            // a row whose MONTHLY is "3" shows "3/" followed by its YEARLY value. A field left
            // null prints as "null".
            holder.dates.setText(revenueItems.get(position).getMONTHLY()+"/"+revenueItems.get(position).getYEARLY());
            holder.tot_work.setText("Total work :"+ revenueItems.get(position).getTOTAL_WORK());
            // Money totals get the rupee sign as a prefix; the number is shown exactly as the
            // server returned it, with no formatting or rounding.
            holder.tot_revenue.setText("Total revenue :"+"\u20B9"+ revenueItems.get(position).getTOTAL_REVENUE());
            holder.tot_petrol.setText("Total petrol vehicles :"+ revenueItems.get(position).getTOTAL_PETROL());
            holder.tot_diesel.setText("Total diesel vehicles :"+ revenueItems.get(position).getTOTAL_DIESEL());
            holder.tot_work_rate.setText("Total work rate :"+"\u20B9"+ revenueItems.get(position).getTOTAL_WORK_RATE());
            holder.tot_advance.setText("Total advance :"+"\u20B9"+ revenueItems.get(position).getTOTAL_ADVANCE());
            holder.tot_stage1.setText("Total stage 1 cleaning :"+ revenueItems.get(position).getTOTAL_STAGE1());
            holder.tot_egr.setText("Total EGR cleaning :"+ revenueItems.get(position).getTOTAL_EGR());
            holder.tot_throttle.setText("Total Throttle body cleaning :"+ revenueItems.get(position).getTOTAL_THROTTLE());
            holder.tot_spark.setText("Total spark change :"+ revenueItems.get(position).getTOTAL_SPARK());
    }

    @Override
    public int getItemCount() {

        return revenueItems.size();
    }

    /**
     * Caches the eleven text views of one card, so binding never searches the view tree again.
     */
    public static class NewWorkHolder extends RecyclerView.ViewHolder {

        TextView dates,tot_work, tot_revenue, tot_petrol, tot_diesel, tot_work_rate, tot_advance, tot_stage1, tot_egr, tot_throttle, tot_spark;

        public NewWorkHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            tot_work = itemView.findViewById(R.id.total_work);
            tot_revenue = itemView.findViewById(R.id.total_revenue);
            tot_petrol = itemView.findViewById(R.id.total_petrol);
            tot_diesel = itemView.findViewById(R.id.total_diesel);
            tot_work_rate = itemView.findViewById(R.id.total_work_rate);
            tot_advance = itemView.findViewById(R.id.total_advance);
            tot_stage1 = itemView.findViewById(R.id.total_stage1);
            tot_egr = itemView.findViewById(R.id.total_egr);
            tot_throttle = itemView.findViewById(R.id.total_throttle);
            tot_spark = itemView.findViewById(R.id.total_spark);
            dates = itemView.findViewById(R.id.dateers);


        }
    }
}
