/*
 * Lists the inputs stored for one device, identified by the "number" extra, lets the user change
 * an input's type and its two state labels in a dialog, and sends SMS commands for that device
 * through SendSms. Each reload reads the inputs from DatabaseHelper and builds a new InputAdapter
 * with this activity as its click handler. Reloads run on create, on resume, after a dialog save,
 * and whenever the static deviceResponseListener is invoked. The add button sends the type numbers
 * of all stored inputs in one #CI command, and inputInactive sends a #ALARM command for a single
 * input.
 */
package ir.lanratra.lanratra.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.adapter.InputAdapter;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.listener.InputClickListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.Type;
import ir.lanratra.lanratra.service.SMSReceiver;
import ir.lanratra.lanratra.util.SendSms;

import java.util.ArrayList;
import java.util.List;

public class InputActivity extends AppCompatActivity implements InputClickListener {

    /**
     * Static so code outside this activity can ask it to reload the list; each onCreate replaces
     * it with a listener bound to the new instance.
     */
    public static DeviceResponseListener deviceResponseListener;
    /**
     * Spinner row last selected in the input dialog; the confirm button reads it to pick the type
     * to store.
     */
    int positionSelectedType = 0;
    DatabaseHelper databaseHelper = new DatabaseHelper(this);
    /**
     * Holds the last SMS command built by the add button or by inputInactive.
     */
    String message = "";
    public List<Type> typeList = new ArrayList<>();
    private String sim1Operator = "";
    private String sim2Operator = "";
    private int simId = 0;
    private int count;
    private int id;
    private String name;
    private String address;
    private String deviceNumber;
    private RecyclerView recyclerView;
    private List<Input> inputList = new ArrayList<>();
    private InputAdapter adapter;
    private CardView btnAddInput;
    private IntentFilter intentFilter;
    private SMSReceiver alarmNumberReceiver;
    private TextView textToolbarTitle;
    private SendSms sendSms;
    private String messageBody, itemAction, lockTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_input);

        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("تنظیمات ورودی");

        getFromIntent();

        initView();

        initRecyclerView();

        getInputList();

        // DEFAULT_SIM "1" selects SIM index 1; "0" or any other value falls back to 0.
        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
        if (defaultSim.equals("0")) {
            simId = 0;
        } else if (defaultSim.equals("1")) {
            simId = 1;
        } else {
            simId = 0;
        }

        deviceResponseListener = new DeviceResponseListener() {
            @Override
            public void onDeviceResponseListener() {
                getInputList();
            }
        };


        btnAddInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the inputs from the database so the command matches what is stored, not
                // what the list last showed.
                inputList = databaseHelper.getFilterInput(deviceNumber);
                // Type numbers are joined with commas between the quotes: inputs with types "1",
                // "3" and "2" give #CI"1,3,2", and no inputs give #CI"".
                message = "#CI\"";
                for (int i = 0; i < inputList.size(); i++) {
                    if (i != inputList.size() - 1) {
                        message = message + inputList.get(i).getNumberType() + ",";
                    } else {
                        message = message + inputList.get(i).getNumberType();
                    }
                }
                message = message + "\"";
                sendSms(message);
            }
        });
    }


    private void sendSms(String message) {
        // A new SendSms is built for every message, with the device id, the device number as the
        // address and the base context.
        sendSms = new SendSms(message, databaseHelper, id, this, address, getBaseContext());
        sendSms.sendSms();
    }

    private void getFromIntent() {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        name = intent.getStringExtra("name");
        // The same "number" extra serves as the SMS address and as the key for input lookups.
        address = intent.getStringExtra("number");
        deviceNumber = intent.getStringExtra("number");
        Log.i("######_##_###", "deviceNumber ->  " + deviceNumber);
    }

    private void initView() {
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        // Runs after onCreate sets the title, so this text is the one shown.
        textToolbarTitle.setText("ورودی های دستگاه");
        
        recyclerView = findViewById(R.id.recyclerViewInput);
        btnAddInput = findViewById(R.id.btnAddInput);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerViewInput);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void getInputList() {
        inputList = databaseHelper.getFilterInput(deviceNumber);
        adapter = new InputAdapter(this, inputList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The click listener goes on each new adapter, because every reload replaces the adapter.
        adapter.setClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        getInputList();
    }

    private void showInputDetailDialog(final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_input_details);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(true);

        final Spinner spnType = dialog.findViewById(R.id.spinnerInput);
        final EditText edtBodyType0 = dialog.findViewById(R.id.edtBodyType0);
        final EditText edtBodyType1 = dialog.findViewById(R.id.edtBodyType1);
        final LinearLayout btnConfirm = dialog.findViewById(R.id.btnAddInput);

        // Spinner rows are built in typeList order, so a spinner position is also an index into
        // typeList.
        typeList = databaseHelper.getAllType();
        List<String> list1 = new ArrayList<>();
        for (Type type1 : typeList) {
            list1.add(type1.getBody());
        }
        spnType.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, list1));


        int typeId = 0;
        // position indexes the list held by the current adapter; the current and active states
        // read here are written back unchanged on confirm.
        final int inputId = inputList.get(position).getId();
        final String inputCurrentState = inputList.get(position).getCurrentStateInput();
        final int activeState = inputList.get(position).getActiveStateInput();

        final Input input = databaseHelper.getInput(inputId);

        String typeBody = input.getBodyType();
        // Preselects the row whose body matches the input's stored type; with no match the spinner
        // stays on row 0.
        for (Type type: typeList) {
            if (type.getBody().equals(typeBody)) {
                typeId = typeList.indexOf(type);
                spnType.setSelection(typeId);
                break;
            }
        }

        final String typeBody1 = typeBody;
        final String state0 = input.getBodyState0Input();
        final String state1 = input.getBodyState1Input();

        // The spinner also reports its initial selection after layout, which fills the two fields
        // when the dialog opens.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                positionSelectedType = i;
                String typeSelected = adapterView.getItemAtPosition(i).toString();
                spnType.setSelection(i);

                // Keeps the input's own labels only when the selected type is its stored type and
                // those labels differ from the type's defaults. For example, stored labels "A"/"B"
                // on a type whose defaults are "X"/"Y" stay "A"/"B", while choosing any other type
                // loads that type's defaults.
                if (typeList.get(i).getBody().equals(typeBody1) &&
                        (!typeList.get(i).getBodyState0().equals(state0) || !typeList.get(i).getBodyState1().equals(state1))) {
                    edtBodyType0.setText(state0);
                    edtBodyType1.setText(state1);
                } else {
                    edtBodyType0.setText(typeList.get(i).getBodyState0());
                    edtBodyType1.setText(typeList.get(i).getBodyState1());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String typeBody = typeList.get(positionSelectedType).getBody();
                String typeNumber = typeList.get(positionSelectedType).getNumber();
                String bodyType0 = edtBodyType0.getText().toString();
                String bodyType1 = edtBodyType1.getText().toString();

                //update
                databaseHelper.updateInput(inputId, typeBody, typeNumber, bodyType0, bodyType1, inputCurrentState, activeState);
                // Reloads so the row shows the new type and labels before the dialog closes.
                getInputList();

                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View view, int position) {
        showInputDetailDialog(position);
    }

    @Override
    public void inputInactive(View view, int position, String numberType) {
        // Input numbers in the command are 1-based: position 0 with type number "2" gives
        // #ALARM12.
        message = "#ALARM" + (position + 1) + numberType;
        sendSms = new SendSms(message, databaseHelper, id, this, address, getBaseContext());
        sendSms.sendSms();
    }
}
