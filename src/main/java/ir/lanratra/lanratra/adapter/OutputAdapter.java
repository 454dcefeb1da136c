/*
 * Lists outputs as rows numbered from 1, each showing the output's body type. A tap on a row goes,
 * with its position, to the ItemClickListener given to setClickListener. The holder finds the
 * row's views once, and onBindViewHolder fills them for each position.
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
import ir.lanratra.lanratra.model.Output;

import java.util.List;

public class OutputAdapter extends RecyclerView.Adapter<OutputAdapter.viewholder> {

    private List<Output> outputList;
    private Context context;
    private ItemClickListener clickListener;
    private DatabaseHelper databaseHelper = new DatabaseHelper(context);


    public OutputAdapter(Context context, List<Output> outputList) {
        this.context = context;
        this.outputList = outputList;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_output, parent, false);
        viewholder viewholder = new viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // The number is the list position plus one, so the first row reads 1.
        holder.txtItem.setText((position + 1) + "");
        holder.txtItemBodyType.setText(outputList.get(position).getBodyType());

        // The listener field is read at click time, so a listener set after binding still receives
        // clicks; with none set, the tap is ignored.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return outputList.size();
    }


    /**
     * Caches the row layout and its two text views so a reused row is filled without searching the
     * layout again.
     */
    public class viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtItem, txtItemBodyType;
        public LinearLayout itemLayout;

        public viewholder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemOutputLayout);
            txtItem = itemView.findViewById(R.id.numberOutput);
            txtItemBodyType = itemView.findViewById(R.id.bodyTypeOutput);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Must be called for row taps to reach anyone; a later call replaces the earlier listener.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
