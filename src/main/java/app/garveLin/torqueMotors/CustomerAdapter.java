/*
 * Displays a list of customers, one customerlayout row per CUSTOMER_Item, with name, contact,
 * WhatsApp number and address as text. Each row reports three kinds of tap by adapter position
 * through OnItemClickListener: the whole row, the call button and the WhatsApp button. The
 * listener is handed to each holder when it is created, so it must be set before the RecyclerView
 * builds rows. Holders built earlier keep a null listener and ignore taps.
 */
package app.garveLin.torqueMotors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.ListAllViewHolder> {


    Context context;

    ArrayList<CUSTOMER_Item> item;

    private OnItemClickListener mListener;
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onCallerClick(int position);

        void onWhatsappclick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }
    @Override
    public ListAllViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        context = viewGroup.getContext();
        View view;

        view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.customerlayout, viewGroup, false);

        return new ListAllViewHolder(view,mListener);
    }




    /**
     * Keeps the caller's list reference rather than a copy, so the owner must call
     * notifyDataSetChanged after changing it.
     */
    public CustomerAdapter(ArrayList<CUSTOMER_Item> item) {
        this.item = item;
    }

    @Override
    public void onBindViewHolder(final ListAllViewHolder holder, int position) {

        // RecyclerView passes positions below getItemCount, so the index is within the list at
        // bind time.
        CUSTOMER_Item customer_item = item.get(position);
        holder.customerNameTxt.setText(customer_item.getCUST_NAME());
        holder.customerContactTxt.setText(customer_item.getCUST_CONTACT());
        holder.customerWhatsappTxt.setText(customer_item.getCUST_WHATSAPP());
        holder.customerAddressTxt.setText(customer_item.getCUST_ADDRESS());

    }

    @Override
    public int getItemCount() {
        return item.size();
    }

    public static class ListAllViewHolder extends RecyclerView.ViewHolder {

        TextView customerNameTxt , customerContactTxt, customerWhatsappTxt, customerAddressTxt;
        ImageButton callerBtn, whatsappBtn;


        /**
         * All three click handlers share one pattern: skip if there is no listener, read the
         * current adapter position, and skip NO_POSITION, which occurs during removal or before
         * layout.
         */
        public ListAllViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            customerNameTxt = itemView.findViewById(R.id.customer_name_txt);
            customerContactTxt = itemView.findViewById(R.id.customer_contact_txt);
            customerWhatsappTxt = itemView.findViewById(R.id.customer_whatsapp_txt);
            customerAddressTxt = itemView.findViewById(R.id.customer_address_txt);
            callerBtn = itemView.findViewById(R.id.imageButton2);
            whatsappBtn = itemView.findViewById(R.id.whatsapp_btn);


            // The whole-row click covers taps on the text; the two buttons consume their own
            // clicks, so tapping them reaches only their own callbacks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            // The call button reports onCallerClick with the row's current position, not the
            // position the row had when it was bound.
            callerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onCallerClick(position);
                        }
                    }
                }
            });
            // The WhatsApp button reports onWhatsappclick; what the position is used for is left
            // to the listener.
            whatsappBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onWhatsappclick(position);
                        }
                    }
                }
            });
        }
    }

}
