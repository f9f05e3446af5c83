/*
 * Lists Plans with their id and name; each row's view-section button opens a dialog showing the
 * plan's section and division, and its start-scan button passes the plan and the adapter's context
 * to PlanDetails.start.
 */
package w.soulofpluto.posstock;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Plans> arrayList;

    public CustomAdapter(Context context, ArrayList<Plans> storesArrayList) {
        this.context = context;
        this.arrayList = storesArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.planslist_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so both click listeners below capture this row's plan.
        final Plans items = arrayList.get(position);
        holder.plan_id.setText("PLAN ID : " + items.getPlanId());
        holder.plan_name.setText("NAME : " + items.getName());
        holder.view_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, using the adapter's context for its window.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.adapter_dialog);
                // Back presses and outside touches are both ignored, so the close icon is the only
                // way out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // Stretches the window to full width while keeping content height.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();

                // Views are looked up on the dialog, not the row, because they live in the
                // dialog's own layout.
                TextView section = dialog.findViewById(R.id.plan_section);
                TextView division = dialog.findViewById(R.id.plan_division);
                ImageView close = dialog.findViewById(R.id.close);

                // The plan's text is joined to the prefix before parsing, so any markup in section
                // or division is rendered too.
                section.setText(Html.fromHtml(Constants.Sec + items.getSection()));
                division.setText(Html.fromHtml(Constants.div + items.getDivision()));

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        holder.start_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlanDetails.start(context, items);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Row views are found once per holder and reused as RecyclerView recycles rows.
         */
        public TextView plan_id, plan_name;
        Button start_scan,view_section;

        public ViewHolder(View itemView) {
            super(itemView);
            plan_id = itemView.findViewById(R.id.plan_id);
            plan_name = itemView.findViewById(R.id.plan_name);
            start_scan = itemView.findViewById(R.id.start_scan);
            view_section = itemView.findViewById(R.id.view_section);

        }
    }
}
