/*
 * Shows each candidate device as a row with its name, number and a checkbox, and tells an
 * ArrayListener about every check and uncheck. The adapter keeps its own list of checked
 * positions, so a row that is scrolled away and bound again shows the right state.
 * onBindViewHolder is the only code that reads or writes that list. The listener's picked list and
 * this one must stay in step, because delete receives an index into this list and not an adapter
 * position.
 */
package ir.lanratra.lanratra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.ArrayListener;
import ir.lanratra.lanratra.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * A checkable row per candidate device. Checking a row hands its position to add(); unchecking
 * hands delete() the index the device has in the picked list, so the picked rows are kept in the
 * order in which they were checked.
 */
public class DeviceGroupSelectedAdapter extends RecyclerView.Adapter<DeviceGroupSelectedAdapter.viewholder> {

    private Context context;
    private List<Device> deviceList;
    private ArrayListener arrayListener;
    /**
     * Adapter positions in the order they were checked; its indexes match the listener's entries.
     * Example: checking rows 4 then 1 gives [4, 1], and unchecking row 4 sends delete(0).
     */
    private List<Integer> pickedPositions = new ArrayList<>();

    public DeviceGroupSelectedAdapter(Context context, List<Device> deviceList, ArrayListener arrayListener) {
        this.context = context;
        this.deviceList = deviceList;
        this.arrayListener = arrayListener;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_group_selected, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, final int position) {
        holder.txtSelectDeviceName.setText(deviceList.get(position).getName());
        holder.txtSelectDeviceNumber.setText(deviceList.get(position).getNumber());
        // Removing the old listener first stops setChecked from firing it; on a recycled holder
        // that would add or remove a position belonging to another row.
        holder.chSelectDevice.setOnCheckedChangeListener(null);
        holder.chSelectDevice.setChecked(pickedPositions.contains(position));
        holder.chSelectDevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pickedPositions.add(position);
                    arrayListener.add(position);
                } else {
                    int index = pickedPositions.indexOf(position);
                    // index is an int, so remove(int) drops the entry at that index, not the
                    // value: with [4, 1], unchecking row 1 finds index 1 and leaves [4].
                    pickedPositions.remove(index);
                    arrayListener.delete(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        public CheckBox chSelectDevice;
        public TextView txtSelectDeviceName, txtSelectDeviceNumber;

        public viewholder(View itemView) {
            super(itemView);
            chSelectDevice = itemView.findViewById(R.id.chSelectDevice);
            txtSelectDeviceName = itemView.findViewById(R.id.txtSelectDeviceName);
            txtSelectDeviceNumber = itemView.findViewById(R.id.txtSelectDeviceNumber);
        }
    }
}
