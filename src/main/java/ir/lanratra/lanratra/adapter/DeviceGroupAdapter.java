/*
 * Feeds a grid of device groups, one reusable cell per group, showing its name. The item id is the
 * group id.
 */
package ir.lanratra.lanratra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.model.DeviceGroup;

import java.util.List;

/**
 * One grid cell per group, showing its name.
 */
public class DeviceGroupAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceGroup> groupList;

    public DeviceGroupAdapter(Context context, List<DeviceGroup> groupList) {
        this.context = context;
        this.groupList = groupList;
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // AdapterView callbacks receive the group id as their id argument, not the position.
        return groupList.get(position).getDeviceGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when offered. The name is set on every call because a reused
        // cell still shows the previous group's name.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_device_group, parent, false);
        TextView txtGroupName = view.findViewById(R.id.txtGroupName);
        txtGroupName.setText(groupList.get(position).getDeviceGroupName());
        return view;
    }
}
