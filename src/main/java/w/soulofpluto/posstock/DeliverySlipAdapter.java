/*
 * Fills each row of a RecyclerView with the barcode, employee id, discount, MRP, net payable and
 * optional promotion name of one CreateResponse.Datum. Rows are inflated from delivery_list_item.
 * Amounts pass through Constants.IndianRupeesFormat and a Constants label builder before
 * Html.fromHtml renders them.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DeliverySlipAdapter extends RecyclerView.Adapter<DeliverySlipAdapter.ViewHolder>
{

    public Context context;
    /**
     * The adapter keeps the caller's list reference, so the caller's later changes to that list
     * show up after a notify call.
     */
    public List<CreateResponse.Datum> arrayList;
    public DeliverySlipAdapter(Context context, List<CreateResponse.Datum> arrayList)
    {
        this.context=context;
        this.arrayList=arrayList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
    {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_list_item,parent,false);
        ViewHolder viewHolder=new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CreateResponse.Datum model=arrayList.get(position);
        // Rows are recycled, so both branches set visibility. TextUtils.isEmpty is true for null
        // or "", which hides the label.
        if (TextUtils.isEmpty(model.getItemLevelPromoName()))
        {
            holder.item_level_promotion.setVisibility(View.GONE);
        }
        else
        {
            holder.item_level_promotion.setVisibility(View.VISIBLE);
            holder.item_level_promotion.setText(model.getItemLevelPromoName());
        }

        holder.create_barcode.setText(Html.fromHtml(Constants.getBarcode(model.getBarcode())));
        holder.create_EmpId.setText(Html.fromHtml(Constants.getEmpId(model.getEmpId())));
        // The discount is turned into a string with String.valueOf before formatting; the other
        // amounts are passed to the formatter directly.
        holder.create_dis.setText(Html.fromHtml(Constants.getDisc(Constants.IndianRupeesFormat(String.valueOf(model.getPromoDisc())))));
        holder.create_mrp.setText(Html.fromHtml(Constants.getMRP(Constants.IndianRupeesFormat(model.getItemRsp()))));
        // toString is called on getNetPayable, so each Datum must have a non-null net payable.
        holder.create_NetPay.setText(Html.fromHtml(Constants.getNetPayable(Constants.IndianRupeesFormat(model.getNetPayable()
                .toString()))));
    }

    @Override
    public int getItemCount()
    {
        // The list must be non-null; an empty list shows no rows.
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        public TextView create_barcode,create_EmpId,create_mrp,create_dis,create_NetPay,item_level_promotion;

        public ViewHolder(View itemView)
        {
            super(itemView);
            create_barcode=itemView.findViewById(R.id.create_barcode);
            create_EmpId=itemView.findViewById(R.id.create_empid);
            create_mrp=itemView.findViewById(R.id.create_mrp);
            create_dis=itemView.findViewById(R.id.create_dis);
            create_NetPay=itemView.findViewById(R.id.create_netpay);
            item_level_promotion=itemView.findViewById(R.id.item_level_promotion);
        }
    }
}
