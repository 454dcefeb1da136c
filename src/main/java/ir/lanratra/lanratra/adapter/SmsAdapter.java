/*
 * Shows SMS messages with their time, grouped under a date header that appears on the first
 * message of each date. Each bind compares the message's date with the previous entry's date. The
 * list must therefore already be ordered so that messages of one date sit next to each other.
 */
package ir.lanratra.lanratra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.ItemClickListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Sms;

import java.util.List;

public class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.viewholder> {

    private List<Sms> smsList;
    private Context context;
    private ItemClickListener clickListener;
    private DatabaseHelper databaseHelper = new DatabaseHelper(context);


    public SmsAdapter(Context context, List<Sms> smsList) {
        this.context = context;
        this.smsList = smsList;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sms, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        holder.txtMessage.setText(smsList.get(position).getMessage());
        holder.txtDateTime.setText(smsList.get(position).getPersianTime());

        // show the date header only for the first message of each day
        if (position == 0 || !smsList.get(position).getPersianDate().equals(smsList.get(position - 1).getPersianDate())) {
            // The position == 0 test comes first, so the short-circuit never reads index -1. Dates
            // are compared as strings, so they must match exactly to share a header.
            holder.lnDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(smsList.get(position).getPersianDate());
        } else {
            // GONE removes the header's space; setting it here is needed because a recycled row
            // may have shown a header before.
            holder.lnDate.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return smsList.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        public TextView txtMessage, txtDateTime, tvDate;
        public LinearLayout lnDate;


        public viewholder(View itemView) {
            super(itemView);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtDateTime = itemView.findViewById(R.id.txtDateTime);
            tvDate = itemView.findViewById(R.id.tvDate);
            lnDate = itemView.findViewById(R.id.lnDate);
        }
    }
}
