/*
 * Fills a RecyclerView of menu rows from a list of label strings. Each row shows its label and an
 * icon chosen by comparing the label, ignoring case, against fixed names, and a tap starts the
 * activity tied to that label. A label matching none of the names gets the stock transfer icon and
 * opens StockTransferActivity.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    Context context;
    ArrayList<String> arrayList;

    public MenuAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // row still gets the parent's layout parameters.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.menulist_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);

        return viewHolder;
    }

    /*bind view to recyclerView*/
    @Override
    public void onBindViewHolder(@NonNull MenuAdapter.ViewHolder holder, int position) {
        String data = arrayList.get(position);
        holder.menu_name.setText(data);

        // equalsIgnoreCase makes "stock audit" and "Stock Audit" match the same branch.
        if (data.equalsIgnoreCase("Create Delivery Slip")) {
            holder.menu_image.setImageResource(R.drawable.ic_create_delivery_slip);
        } else if (data.equalsIgnoreCase("Stock Audit")) {
            holder.menu_image.setImageResource(R.drawable.ic_stock_audit);
        } else if (data.equalsIgnoreCase("Create Sale Bill")) {
            holder.menu_image.setImageResource(R.drawable.ic_create_sale_bill);
        } else if (data.equalsIgnoreCase("Stock OutWord")) {
            holder.menu_image.setImageResource(R.drawable.ic_stock_out_word);
        } else if (data.equalsIgnoreCase("Stock Transfer")) {
            holder.menu_image.setImageResource(R.drawable.ic_stock_out_word);
        } else {
            holder.menu_image.setImageResource(R.drawable.ic_stock_transfer);
        }


        // The listener is set on every bind, and setOnClickListener replaces the previous one, so
        // a recycled holder always acts on the label it currently shows.
        holder.layout.setOnClickListener(view -> {

            if (data.equalsIgnoreCase("Stock Audit")) {
                context.startActivity(new Intent(context, DashBoardActivity.class));
            } else if (data.equalsIgnoreCase("Create Delivery Slip")) {
                context.startActivity(new Intent(context, CreateDeliverySlip.class));
            } else if (data.equalsIgnoreCase("Create Sale Bill")) {
                context.startActivity(new Intent(context, CreateSaleBill.class));
            } else if (data.equalsIgnoreCase("Stock OutWord")) {
                Intent intent = new Intent(context, StockOutWordActivity.class);
                context.startActivity(intent);
            } else if (data.equalsIgnoreCase("Stock Transfer")) {
                Intent intent = new Intent(context, StockOutWordActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, StockTransferActivity.class);
                context.startActivity(intent);
            }

        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, which the adapter holds by
        // reference, so later changes to that list change the count.
        return arrayList.size();
    }

    //implement Viewholder to recyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView menu_name;
        public ImageView menu_image;
        public LinearLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            menu_name = itemView.findViewById(R.id.menu_name);
            menu_image = itemView.findViewById(R.id.menu_image);
            layout = itemView.findViewById(R.id.layout);
        }
    }
}
