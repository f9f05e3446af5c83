/*
 * Shows each Model's delivery slip id in a row with a remove icon; tapping it deletes that entry,
 * redraws the list and reports the id to the hosting activity, which must be a CreateSaleBill or
 * the cast throws ClassCastException.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CreateSaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Model> List;

    public CreateSaleAdapter(Context context, ArrayList<Model> list) {
        this.context = context;
        // Stores the caller's list by reference, so removals here change the caller's list too.
        List = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_list_item, viewGroup, false);
        CreateSaleAdapter.ViewHolder viewHolder = new CreateSaleAdapter.ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final Model model = List.get(i);
        ((ViewHolder) viewHolder).Id.setText(model.getDelivery_slip_id());
        ((ViewHolder) viewHolder).remove.setOnClickListener(v -> {
            List.remove(i);
            // The click handler captured position i at bind time; a full refresh rebinds every row
            // so the remaining handlers get their new positions after the shift.
            notifyDataSetChanged();
            ((CreateSaleBill) context).SetData(model.getDelivery_slip_id());
        });
    }


    @Override
    public int getItemCount() {
        return List.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView Id;
        private ImageView remove;

        public ViewHolder(View itemView) {
            super(itemView);
            Id = itemView.findViewById(R.id.Id);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
