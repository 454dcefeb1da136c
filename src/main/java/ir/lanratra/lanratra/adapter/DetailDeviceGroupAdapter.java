/*
 * Binds a list of devices to rows that show each device's name and number. The adapter changes
 * neither the list nor the database. A tap on the remove icon is passed to the ArrayListener,
 * which must act and refresh the list.
 */
package ir.lanratra.lanratra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.ArrayListener;
import ir.lanratra.lanratra.model.Device;

import java.util.List;

/**
 * One row per device of a group; its remove icon moves the device back to the default group "1".
 */
public class DetailDeviceGroupAdapter extends RecyclerView.Adapter<DetailDeviceGroupAdapter.viewholder> {

    private Context context;
    private List<Device> deviceList;
    /**
     * Receives remove requests. It is needed from construction, since every bound row calls it
     * without a null check.
     */
    private ArrayListener arrayListener;

    public DetailDeviceGroupAdapter(Context context, List<Device> deviceList, ArrayListener arrayListener) {
        this.context = context;
        this.deviceList = deviceList;
        this.arrayListener = arrayListener;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail_device_group, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        final Device device = deviceList.get(position);
        holder.txtGroupDeviceName.setText(device.getName());
        holder.txtGroupDeviceNumber.setText(device.getNumber());
        holder.imgRemoveFromGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler gets the device id and the group id "1". Nothing here updates
                // deviceList, so the row stays until the owner rebinds the adapter.
                arrayListener.deleteDevice(device.getId(), "1");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list handed in at construction, so changes the owner makes to
        // that list show only after it notifies the adapter.
        return deviceList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row, so binding avoids repeated lookups.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        public TextView txtGroupDeviceName, txtGroupDeviceNumber;
        public ImageView imgRemoveFromGroup;

        public viewholder(View itemView) {
            super(itemView);
            txtGroupDeviceName = itemView.findViewById(R.id.txtGroupDeviceName);
            txtGroupDeviceNumber = itemView.findViewById(R.id.txtGroupDeviceNumber);
            imgRemoveFromGroup = itemView.findViewById(R.id.imgRemoveFromGroup);
        }
    }
}
