/*
 * Lists RackWise records in a RecyclerView, one rackwise_item row each, showing an id, the user
 * who scanned, the scan start and end, and a quantity. onCreateViewHolder inflates the row, and
 * the ViewHolder caches its five TextViews. onBindViewHolder fills them from the list entry at
 * that position.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RackWiseAdapter extends RecyclerView.Adapter<RackWiseAdapter.ViewHolder> {

    private Context context;
    private ArrayList<RackWise> arrayList;

    public RackWiseAdapter(Context context , ArrayList<RackWise> storesArrayList) {
        this.context =  context;
        arrayList = storesArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Create a new view.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.rackwise_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final  RackWise items = arrayList.get(position);

        // An id holding the literal text "null" is shown blank instead of with the Constants.Id
        // label.
        if(items.getId().equalsIgnoreCase("null")){
            holder.rack_id.setText("");
        }
        else {
            // Each label from Constants is joined to its value and parsed with Html.fromHtml, so
            // any markup in either part is rendered as styled text.
            holder.rack_id.setText(Html.fromHtml(Constants.Id +items.getId()));
        }

        holder.rack_userid.setText(Html.fromHtml(Constants.User + items.getScanned_by()));

        holder.rack_from.setText(Html.fromHtml(Constants.From + items.getScanning_start_at()));

        holder.rack_to.setText(Html.fromHtml(Constants.To + items.getScanning_end_at()));

        // String.valueOf turns the quantity into text whatever its type; an int passed straight to
        // setText would be taken as a resource id.
        holder.rack_qty.setText(String.valueOf(items.getQty()));

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView rack_id,rack_qty,rack_userid,rack_from,rack_to;

        public ViewHolder(View itemView) {
            super(itemView);

            this.rack_id = itemView.findViewById(R.id.rack_id);
            this.rack_qty = itemView.findViewById(R.id.rack_qty);
            this.rack_userid = itemView.findViewById(R.id.rack_userid);
            this.rack_from = itemView.findViewById(R.id.rack_from);
            this.rack_to = itemView.findViewById(R.id.rack_to);
        }
    }


}
