/*
 * Shows the configured inputs as a numbered list. Each row carries the input's body type, an
 * active or inactive label and a button that asks for the opposite state. Clicks go to the
 * InputClickListener set through setClickListener: the button reports the position with "OFF" or
 * "ON", and a tap on the row reports the position alone. Until a listener is set, both clicks do
 * nothing.
 */
package ir.lanratra.lanratra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.InputClickListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Input;

import java.util.List;

public class InputAdapter extends RecyclerView.Adapter<InputAdapter.viewholder> {

    private List<Input> inputList;
    private String lockTime;
    private Context context;
    private InputClickListener clickListener;

    private DatabaseHelper databaseHelper = new DatabaseHelper(context);


    public InputAdapter(Context context, List<Input> inputList) {
        this.context = context;
        this.inputList = inputList;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_input, parent, false);
        viewholder viewholder = new viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Rows are numbered from 1 by list position, not by the input's id.
        holder.txtItem.setText((position + 1) + "");
        holder.txtItemBodyType.setText(inputList.get(position).getBodyType());

        // Type "00" hides the button. INVISIBLE rather than GONE keeps its space so rows stay
        // aligned, and the else branch shows the button again on a recycled row.
        if ("00".equals(inputList.get(position).getNumberType())) {
            holder.btnInputInactive.setVisibility(View.INVISIBLE);
        } else {
            holder.btnInputInactive.setVisibility(View.VISIBLE);
        }
        // An active flag of 1 labels the row as active and gives the button the action that turns
        // the input off; any other value counts as inactive.
        if (inputList.get(position).getActiveStateInput() == 1) {
            holder.activeStateInput.setText(" *فعال*");
            holder.btnInputInactive.setText("غیر فعال شود");
        } else {
            holder.activeStateInput.setText(" *غیرفعال*");
            holder.btnInputInactive.setText("فعال شود");
        }


        // The command is read from the list when the button is clicked, so it is "OFF" for an
        // input whose flag is 1 and "ON" otherwise; the position is the one captured at bind time.
        holder.btnInputInactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (clickListener != null) {

                    {
                        if ((inputList.get(position).getActiveStateInput()) == 1)
                            clickListener.inputInactive(view, position, "OFF");
                        else
                            clickListener.inputInactive(view, position, "ON");

                    }
                }

            }
        });


        // A tap anywhere on the row layout passes the bound position to the listener's onClick.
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
        return inputList.size();
    }

    /**
     * Caches the row's views; its own onClick reports getAdapterPosition, the holder's current
     * place in the adapter.
     */
    public class viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtItem;
        public TextView txtItemBodyType;
        public LinearLayout itemLayout;
        public TextView activeStateInput;
        public Button btnInputInactive;


        public viewholder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemInputLayout);
            txtItem = itemView.findViewById(R.id.numberInput);
            txtItemBodyType = itemView.findViewById(R.id.bodyTypeInput);
            activeStateInput = itemView.findViewById(R.id.activeStateInput);
            btnInputInactive = itemView.findViewById(R.id.btn_input_inactive);

        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {

                clickListener.onClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns both clicks into no-ops.
     */
    public void setClickListener(InputClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
