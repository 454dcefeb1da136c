/*
 * Lists the device groups from the local database in a grid and lets the user add new ones.
 * onCreate loads the groups once. The toolbar add icon opens a dialog whose register button
 * inserts a group under a name not already stored and then reloads the grid. Tapping a grid cell
 * opens DetailDeviceGroupActivity for that group.
 */
package ir.lanratra.lanratra.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.DeviceGroupAdapter;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.model.DeviceGroup;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroupActivity extends AppCompatActivity {

    private TextView textToolbarTitle;
    private ImageView imgToolbarAdd;
    private DatabaseHelper databaseHelper;
    private DeviceGroupAdapter adapter;
    private RecyclerView recyclerViewGroup;
    private GridView gvDeviceGroup;
    /**
     * Replaced on each reload; the click listener reads this field at click time, so positions
     * always index the list behind the current adapter.
     */
    private List<DeviceGroup> listGroups=new ArrayList<>();
    /**
     * Holds the name field of the dialog that is currently open and is reassigned each time a new
     * dialog is created.
     */
    EditText edtDeviceGroupName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_group);
        databaseHelper=new DatabaseHelper(this);
        initView();
        initGridView();
        getDeviceGroupList();
    }

    private void initGridView() {
        gvDeviceGroup=findViewById(R.id.gvDeviceGroup);

    }

    private void initView() {
        textToolbarTitle=findViewById(R.id.textToolbarTitle);
        imgToolbarAdd=findViewById(R.id.imgToolbarAdd);
        textToolbarTitle.setText("گروه ها");
        imgToolbarAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDeviceGroupDialog();
            }
        });
    }

    private void getDeviceGroupList() {
        // Each call re-queries every group and binds a new adapter, so new inserts show up without
        // any manual list edits.
        listGroups=databaseHelper.getAllGroups();
        adapter=new DeviceGroupAdapter(this,listGroups);
        gvDeviceGroup.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The listener is attached again on each reload, replacing the previous one on the grid.
        gvDeviceGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceGroup deviceGroup=listGroups.get(position);
                Intent intent=new Intent(getApplicationContext(),DetailDeviceGroupActivity.class);
                // The group id is sent as a String through concatenation, so the receiving screen
                // must read it as a string extra.
                intent.putExtra("groupId",""+deviceGroup.getDeviceGroupId());
                intent.putExtra("groupName",deviceGroup.getDeviceGroupName());
                startActivity(intent);
            }
        });
    }

    public void showAddDeviceGroupDialog() {
        final Dialog dialog = new Dialog(DeviceGroupActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_group);
        // A transparent window background lets the dialog layout's own shape and corners show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        edtDeviceGroupName = dialog.findViewById(R.id.edtDeviceGroupName);
        LinearLayout layout = dialog.findViewById(R.id.btnRegisterGroup);
        edtDeviceGroupName.requestFocus();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed first, so a blank or all-space entry does nothing and leaves
                // the dialog open without a message.
                String Groupname = edtDeviceGroupName.getText().toString().trim();
                if (!Groupname.equals("")) {
                    // A non-null lookup result means a group with this exact name already exists;
                    // the dialog stays open so the name can be changed.
                    DeviceGroup deviceGroup1 = databaseHelper.getDeviceGroup(Groupname);
                    if (deviceGroup1 != null) {
                        Toast.makeText(DeviceGroupActivity.this, "این گروه وجود دارد", Toast.LENGTH_SHORT).show();
                    } else {
                        DeviceGroup deviceGroup = new DeviceGroup(Groupname);
                        databaseHelper.insertGroup(deviceGroup);
                        Toast.makeText(DeviceGroupActivity.this, "گروه با موفقیت ثبت شد",Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Reloading after the insert makes the new group appear in the grid at
                        // once.
                        getDeviceGroupList();
                    }
                }
            }
        });

        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
