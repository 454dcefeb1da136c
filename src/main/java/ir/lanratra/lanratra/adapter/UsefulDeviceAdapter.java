/*
 * Shows a plain list of device names, one text row per Device, with no click handling; the row
 * count follows the list size.
 */
package ir.lanratra.lanratra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.model.Device;

import java.util.List;

public class UsefulDeviceAdapter extends RecyclerView.Adapter<UsefulDeviceAdapter.viewholder> {

    private List<Device> deviceList;
    private Context context;

    public UsefulDeviceAdapter(Context context, List<Device> deviceList) {
        this.context = context;
        this.deviceList = deviceList;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching, since RecyclerView attaches the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_useful_device, parent, false);
        viewholder viewholder = new viewholder(view);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Each bind overwrites the name, so a reused row never shows the previous device's name.
        holder.txtUsefulDeviceName.setText(deviceList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }


    public class viewholder extends RecyclerView.ViewHolder {
        public TextView txtUsefulDeviceName;

        public viewholder(View itemView) {
            super(itemView);
            txtUsefulDeviceName = itemView.findViewById(R.id.txtUsefulDeviceName);
        }
    }
}
