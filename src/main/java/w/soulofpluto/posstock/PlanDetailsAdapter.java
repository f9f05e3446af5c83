/*
 * Shows a list of Plans as RecyclerView rows, each with a barcode, a quantity, a background color
 * picked by the plan's set number, and a delete icon. onCreateViewHolder inflates
 * plansdetails_item, and the ViewHolder caches its four views. onBindViewHolder then fills those
 * views from the list entry at the given position. A delete click hands the item and its position
 * to the hosting context, which is cast to PlanDetails or StockOutWordActivity to do the removal.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class PlanDetailsAdapter extends RecyclerView.Adapter<PlanDetailsAdapter.ViewHolder> {

    private Context context;
    /**
     * The list is the caller's own list, held by reference. Binding and getItemCount read it
     * directly, so changes the caller makes appear only after the adapter is notified.
     */
    private ArrayList<Plans> arrayList;

    public PlanDetailsAdapter(Context context , ArrayList<Plans> storesArrayList) {
        this.context =  context;
        arrayList = storesArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Create a new view.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.plansdetails_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The item is final so the delete listener below can capture it together with the bound
        // position.
        final  Plans items = arrayList.get(position);

        holder.planDetails_barcode.setText(items.getBarcode());
        holder.plandetails_qty.setText(items.getQty());

        // Set numbers 0 through 10 each map to one platform color; for example, set 3 gives
        // holo_blue_bright. Any other number sets no background in this method.
        if(items.getSetNumber() == 0){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
        else if(items.getSetNumber() == 1){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        }
        else if(items.getSetNumber() == 2){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
        }
        else if(items.getSetNumber() == 3){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_bright));
        }
        else if(items.getSetNumber() == 4){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_light));
        }
        else if(items.getSetNumber() == 5){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_orange_light));
        }
        else if(items.getSetNumber() == 6){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_purple));
        }
        else if(items.getSetNumber() == 7){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_light));
        }
        else if(items.getSetNumber() == 8){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.tab_indicator_text));
        }
        else if(items.getSetNumber() == 9){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_light));
        }
        else if(items.getSetNumber() == 10){
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_dark));
        }

        // Network availability is checked first. With a connection, a PlanDetails host deletes by
        // item and position, and any other host is treated as StockOutWordActivity, which also
        // receives the backing list. Without a connection, only a toast is shown.
        holder.plandetails_delete.setOnClickListener((view)->{
            try {
                if(Constants.isNetworkAvailable(context) && context instanceof PlanDetails){
                    ((PlanDetails) context).DeleteBarcode(items,position);
                } else if(Constants.isNetworkAvailable(context)){
                    ((StockOutWordActivity) context).DeleteBarcode(items,position,arrayList);
                }
                else {
                    Constants.getToast(context,context.getResources().getString(R.string.connection));
                }
            }
            catch (NullPointerException np){
                np.printStackTrace();
            }

        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return arrayList.size();
    }


    /**
     * Looks up the row's views once per inflated row, so each later bind writes to them without
     * searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView planDetails_barcode,plandetails_qty;
        public ImageView plandetails_delete;
        public LinearLayout background_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.planDetails_barcode = itemView.findViewById(R.id.plandetails_barcode);
            this.plandetails_qty = itemView.findViewById(R.id.plandetails_qty);
            this.plandetails_delete = itemView.findViewById(R.id.plandetails_delete);
            this.background_layout= itemView.findViewById(R.id.background_layout);
        }
    }


}
