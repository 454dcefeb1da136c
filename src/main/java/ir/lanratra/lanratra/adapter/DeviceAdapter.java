/*
 * Binds devices to rows showing their name and number. A row tap and a delete-icon tap are both
 * forwarded to one optional ItemClickListener. Taps do nothing until setClickListener has been
 * called. The adapter itself never changes the list.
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
import ir.lanratra.lanratra.model.Device;

import java.util.List;

/**
 * One row per device with its name and number; a tap opens the device, the delete icon removes
 * it.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.viewholder> {

    private List<Device> deviceList;
    private Context context;
    /**
     * May stay null; both click handlers check it at click time.
     */
    private ItemClickListener clickListener;

    public DeviceAdapter(Context context, List<Device> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        final Device device = deviceList.get(position);
        holder.txtDeviceName.setText(device.getName());
        holder.txtDeviceNumber.setText(device.getNumber());
        holder.itemDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position is read when the click happens, not when the row was bound, so
                    // it matches the row after inserts or moves. It can be
                    // RecyclerView.NO_POSITION (-1) during a layout change.
                    clickListener.onClick(view, holder.getAdapterPosition());
                }
            }
        });
        holder.imgDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The delete callback identifies the device by id and number, not by position,
                    // so it stays correct if rows have shifted.
                    clickListener.onDelete(device.getId(), device.getNumber());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        public TextView txtDeviceName, txtDeviceNumber;
        public LinearLayout itemDeviceLayout;
        public ImageView imgDeleteDevice;

        public viewholder(View itemView) {
            super(itemView);
            itemDeviceLayout = itemView.findViewById(R.id.itemDeviceLayout);
            txtDeviceName = itemView.findViewById(R.id.txtDeviceName);
            txtDeviceNumber = itemView.findViewById(R.id.txtDeviceNumber);
            imgDeleteDevice = itemView.findViewById(R.id.imgDeleteDevice);
        }
    }

    /**
     * The listeners read this field when a click happens, so a listener set after rows were bound
     * still applies to them.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
