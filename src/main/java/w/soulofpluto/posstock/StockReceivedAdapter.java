/*
 * Shows a list of BoxInfo entries as rows. Each row holds a barcode and a "received/transferred"
 * quantity pair, with ".00" removed from both quantities. The row background turns green when the
 * two quantity strings match, or when the entry's status is true. Otherwise the background is
 * transparent. RecyclerView calls onCreateViewHolder to inflate rows and onBindViewHolder to fill
 * them by position from the shared list.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StockReceivedAdapter extends RecyclerView.Adapter<StockReceivedAdapter.ViewHolder> {
    public Context context;
    /**
     * This is the backing list that both getItemCount and onBindViewHolder read directly. Its
     * current size therefore sets which positions can be bound.
     */
    public ArrayList<BoxInfo> arrayList;

    public StockReceivedAdapter(Context context, ArrayList<BoxInfo> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Looks up the row's three views once when the row is inflated, so binding does not search the
     * view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView stockTransfer_barcode, stockReceived_sent_receive;
        LinearLayout background_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            stockTransfer_barcode = itemView.findViewById(R.id.stockReceived_barcode);
            stockReceived_sent_receive = itemView.findViewById(R.id.stockReceived_sent_receive);
            background_layout = itemView.findViewById(R.id.background_layout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the row itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.stocktransfer_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BoxInfo boxInfo = arrayList.get(position);
        holder.stockTransfer_barcode.setText(boxInfo.getBarcode());

        // The match is a case-insensitive string comparison after every ".00" is removed. For
        // example, receive "5.00" and transfer "5.00" both become "5", so the row is green with
        // "5/5". Receive "3.00" and transfer "5.00" become "3/5" and fall through to the status
        // check.
        if (boxInfo.getReceive_qty().replace(".00", "").equalsIgnoreCase(boxInfo.getTransfer_qty().replace(".00", ""))) {
            holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_dark));
            holder.stockReceived_sent_receive.setText(boxInfo.getReceive_qty().replace(".00", "") + "/" + boxInfo.getTransfer_qty().replace(".00", ""));
        } else {

            // Each branch sets a background explicitly, so a recycled row never keeps the colour
            // from a previous item.
            if (boxInfo.getStatus()) {
                holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_green_dark));
            } else {
                holder.background_layout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            holder.stockReceived_sent_receive.setText(boxInfo.getReceive_qty().replace(".00", "") + "/" + boxInfo.getTransfer_qty().replace(".00", ""));
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

}
