/*
 * Binds a list of Input records to RecyclerView rows. Each row shows the input's number within a
 * group of five, the text for its current state and an icon chosen from its type code and that
 * state. The adapter keeps the caller's list and context. onCreateViewHolder inflates a row and
 * caches its views in the inner holder. onBindViewHolder fills those views for one position, and
 * also sets the connector bars above and below the row from its place in the list.
 */
package ir.lanratra.lanratra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.ItemClickListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.Input;

import java.util.List;

public class DisplayInputAdapter extends RecyclerView.Adapter<DisplayInputAdapter.viewholder> {

    private List<Input> inputList;
    private Context context;
    private ItemClickListener clickListener;
    private DatabaseHelper databaseHelper = new DatabaseHelper(context);


    /**
     * Stores the given list itself, so changes the caller makes to it show once the adapter is
     * notified; the context is used later to inflate rows.
     */
    public DisplayInputAdapter(Context context, List<Input> inputList) {
        this.context = context;
        this.inputList = inputList;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself; passing
        // the parent still lets the row's layout parameters resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_input_active_display, parent, false);
        viewholder viewholder = new viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {

        // number of the input within its group of five (1..5)
        int numberInput = inputList.get(position).getId();
        // Maps the id onto 1..5: id 7 gives 7 % 5 = 2, and id 10 gives 0, which the next step
        // turns into 5, so every fifth id is the last of its group.
        int itemNumber = numberInput % 5;
        if (itemNumber % 5 == 0)
            itemNumber += 5;

        // Hides the connector above the first row and shows it on the others, so a recycled row
        // gets its own.
        holder.viewNotUse.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        // Hides the connector below the last row, in the same way.
        holder.viewNotUse2.setVisibility(position == (inputList.size() - 1) ? View.INVISIBLE : View.VISIBLE);

        // Concatenating with an empty string makes a String; TextView.setText given a bare int
        // would treat it as a string resource id.
        holder.txtItemNumber.setText(itemNumber + "");

        // The state and the type below must not be null, since equals is called on them. A state
        // other than "1" or "0" clears the text, so a recycled row does not keep an old value.
        String currentStateInput = (inputList.get(position).getCurrentStateInput());
        if (currentStateInput.equals("1")) {
            holder.txtItemCurrentStateInput.setText(inputList.get(position).getBodyState1Input());
        } else if (currentStateInput.equals("0")) {
            holder.txtItemCurrentStateInput.setText(inputList.get(position).getBodyState0Input());
        } else {
            holder.txtItemCurrentStateInput.setText("");
        }

        // Each device kind has two type codes, "0N" and "NN", which map states "0" and "1" to
        // icons the opposite way round from each other. For example, "01" with state "1" shows
        // dor_open, while "11" with state "1" shows dor_close. The checks are separate ifs, but at
        // most one can match. When the type matches none of the codes, or the state is neither "0"
        // nor "1", the image is left as it was.
        String numberType = (inputList.get(position).getNumberType());
        if (numberType.equals("01")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.dor_open);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.dor_close);
            }
        }
        if (numberType.equals("11")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.dor_open);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.dor_close);
            }
        }
        if (numberType.equals("22")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.pump_on);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.pump_off);
            }
        }
        if (numberType.equals("02")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.pump_on);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.pump_off);
            }
        }
        if (numberType.equals("03")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.pir_on);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.pir_off);
            }
        }
        if (numberType.equals("33")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.pir_on);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.pir_off);
            }
        }
        // For this kind, and for the lamp, fan and air conditioner kinds below, the "0N" code
        // shows the off icon for state "1". The door, pump, pir and fire kinds do the opposite.
        if (numberType.equals("04")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.key_off);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.key_on);
            }
        }
        if (numberType.equals("44")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.key_off);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.key_on);
            }
        }
        if (numberType.equals("05")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.lamp_off);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.lamp_on);
            }
        }
        if (numberType.equals("55")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.lamp_off);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.lamp_on);
            }
        }
        if (numberType.equals("06")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.fan_off);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.fan_on);
            }
        }
        if (numberType.equals("66")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.fan_off);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.fan_on);
            }
        }
        if (numberType.equals("07")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.air_conditioner_off);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.air_conditioner_on);
            }
        }
        // "77" sets air_conditioner_on_fast for both states, so for this code the icon does not
        // depend on the state.
        if (numberType.equals("77")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.air_conditioner_on_fast);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.air_conditioner_on_fast);
            }
        }
        if (numberType.equals("08")) {
            if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.fire_on);
            } else if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.fire_off);
            }
        }
        if (numberType.equals("88")) {
            if (currentStateInput.equals("0")) {
                holder.imgLogoInput.setImageResource(R.drawable.fire_on);
            } else if (currentStateInput.equals("1")) {
                holder.imgLogoInput.setImageResource(R.drawable.fire_off);
            }
        }
   }

    @Override
    public int getItemCount() {
        // One row per Input in the list; an empty list shows no rows.
        return inputList.size();
    }

    /**
     * Holds the row's views, found once at creation, so binding does not search the layout again
     * each time a row is reused.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        public TextView txtItemNumber;
        public TextView txtItemCurrentStateInput;
        /**
         * The two connector bars drawn above and below the row; onBindViewHolder hides the top one
         * on the first row and the bottom one on the last.
         */
        public LinearLayout viewNotUse, viewNotUse2;
        public ImageView imgLogoInput;

        public viewholder(View itemView) {
            super(itemView);
            viewNotUse = itemView.findViewById(R.id.viewNotUse);
            viewNotUse2 = itemView.findViewById(R.id.viewNotUse2);
            txtItemNumber = itemView.findViewById(R.id.txtNumberInput);
            txtItemCurrentStateInput = itemView.findViewById(R.id.txtCurrentState);
            imgLogoInput = itemView.findViewById(R.id.imgDisplayInput);

        }
    }
}
