/*
 * Lets the user pick an operator for each of two SIM slots and a default SIM, saving each choice
 * through Preference under SIM1_OPERATOR, SIM2_OPERATOR and DEFAULT_SIM, plus a SIM_SETTING flag.
 * onCreate binds the views and attaches the change listeners before it restores the stored choices
 * into the radio buttons. Because of that order, restoring a choice runs the same listeners that
 * save. The stored operator values are the four center-number strings held in fields, and
 * setSimStatus maps them back to buttons by string equality. The bottom button either opens a
 * SIM-setup dialog or, once SIM_SETTING is "1", closes this screen and opens MainActivity.
 */
package ir.lanratra.lanratra.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.local.Preference;

public class SettingsActivity extends AppCompatActivity {
    private TextView textToolbarTitle;
    /**
     * One radio button per operator for each slot; the suffix 1 or 2 names the slot whose
     * preference key the button writes.
     */
    private RadioButton rbIrancel1,rbMci1,rbRightel1,rbTaliya1,rbIrancel2,rbMci2,rbTaliya2,rbRightel2;
    /**
     * Choose the default slot; their listeners write DEFAULT_SIM as "0" for rbSim1 and "1" for
     * rbSim2.
     */
    private RadioButton rbSim1,rbSim2;
    private CardView btnAddDevice;

    private int MY_PERMISSIONS_REQUEST_SEND_SMS = 0;
    /**
     * These exact strings are what gets stored and later compared in setSimStatus, so changing one
     * leaves values already saved under the old string matching no button.
     */
    private String irancelCenterNumber = "+989350001400";
    private String mciCenterNumber = "+9891100500";
    private String rightelCenterNumber = "+989200000920";
    private String taliyaCenterNumber = "+989320900004";
    /**
     * Last operator chosen for each slot, starting at irancelCenterNumber; each listener assigns
     * one of these and stores it in the same step.
     */
    private String sim1Operator = irancelCenterNumber;
    private String sim2Operator = irancelCenterNumber;

    private String message = "تست برنامه";
    /**
     * Filled from the launching intent in onCreate, with the "number" extra landing in address.
     */
    private int id;
    private String name;
    private String address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        // Order matters: listeners are attached before setSimStatus, so every button it checks
        // runs its listener, which writes the same operator back and sets SIM_SETTING to "1".
        initItemsClick();
        setSimStatus();

        Intent intent=getIntent();
        // A missing id extra gives 0; missing string extras give null, which the log line prints
        // as "null".
        id=intent.getIntExtra("id",0);
        name=intent.getStringExtra("name");
        address=intent.getStringExtra("number");
        Log.i("############",""+address);

        // SIM operators not configured yet: show the button
        if(!Preference.getStringValue("SIM_SETTING").equals("1")){
            // Nothing here hides the button when the flag is "1"; its visibility then stays as the
            // layout declares it.
            btnAddDevice.setVisibility(View.VISIBLE);
        }

        btnAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read again at click time, so picking any operator after the screen
                // opened switches this button from the dialog to navigation.
                if (!Preference.getStringValue("SIM_SETTING").equals("1")) {
                    Dialog d = new Dialog(SettingsActivity.this);
                    // hide the title.
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The dialog only inflates dialog_sim_setting; no listeners are attached to
                    // its contents here, and being cancelable it can be closed with the back key.
                    d.setContentView(R.layout.dialog_sim_setting);
                    // set a transparent background
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    d.setCancelable(true);
                    d.show();
                } else {
                    // Finishing this screen before starting MainActivity means back from
                    // MainActivity does not return here.
                    SettingsActivity.this.finish();
                    Intent intent1=new Intent(SettingsActivity.this,MainActivity.class);
                    startActivity(intent1);
                }
            }
        });
    }

    /**
     * Binds every widget the other methods use; it must run before initItemsClick and
     * setSimStatus, which dereference these fields.
     */
    private void initView(){
        textToolbarTitle = findViewById(R.id.textToolbarTitle);
        textToolbarTitle.setText("تنظیمات برنامه");
        rbIrancel1 = findViewById(R.id.rbIrancel1);
        rbMci1 = findViewById(R.id.rbMci1);
        rbRightel1 = findViewById(R.id.rbRightel1);
        rbTaliya1 = findViewById(R.id.rbTaliya1);
        rbIrancel2 = findViewById(R.id.rbIrancel2);
        rbMci2 = findViewById(R.id.rbMci2);
        rbTaliya2 = findViewById(R.id.rbTaliya2);
        rbRightel2 = findViewById(R.id.rbRightel2);
        rbSim1 = findViewById(R.id.rbSim1);
        rbSim2 = findViewById(R.id.rbSim2);
        btnAddDevice = findViewById(R.id.btnAddDevice);
    }
    /**
     * Restores stored choices into the buttons: each slot's stored string is compared with the
     * four operator fields, a match checks that button, and any other value leaves all four of
     * that slot unchecked.
     */
    private void setSimStatus(){
        // Example: a stored value equal to mciCenterNumber checks rbMci1, and its listener then
        // writes the same value back and sets SIM_SETTING to "1".
        String rb1=Preference.getStringValue("SIM1_OPERATOR");
        if(rb1.equals(irancelCenterNumber)){
            rbIrancel1.setChecked(true);
        }else if(rb1.equals(mciCenterNumber)){
            rbMci1.setChecked(true);
        }else if(rb1.equals(rightelCenterNumber)){
            rbRightel1.setChecked(true);
        }else if(rb1.equals(taliyaCenterNumber)){
            rbTaliya1.setChecked(true);
        }else{
            // Unchecking runs listeners with isChecked false, and those save nothing.
            rbIrancel1.setChecked(false);
            rbMci1.setChecked(false);
            rbRightel1.setChecked(false);
            rbTaliya1.setChecked(false);
        }

        String rb2=Preference.getStringValue("SIM2_OPERATOR");
        if(rb2.equals(irancelCenterNumber)){
            rbIrancel2.setChecked(true);
        }else if(rb2.equals(mciCenterNumber)){
            rbMci2.setChecked(true);
        }else if(rb2.equals(rightelCenterNumber)){
            rbRightel2.setChecked(true);
        }else if(rb2.equals(taliyaCenterNumber)){
            rbTaliya2.setChecked(true);
        }else{
            rbIrancel2.setChecked(false);
            rbMci2.setChecked(false);
            rbTaliya2.setChecked(false);
            rbRightel2.setChecked(false);
        }

        String defaultSim = Preference.getStringValue("DEFAULT_SIM");
        // DEFAULT_SIM "0" selects slot 1 and "1" selects slot 2; any other value falls through to
        // the slot 1 default below.
        if (defaultSim.equals("0")) {
            rbSim1.setChecked(true);
            rbSim2.setChecked(false);
        } else if (defaultSim.equals("1")) {
            rbSim2.setChecked(true);
            rbSim1.setChecked(false);
        } else {
            rbSim1.setChecked(true);
            rbSim2.setChecked(false);
            // Persists the fallback so later reads of DEFAULT_SIM see "0" instead of the
            // unrecognised value.
            Preference.saveStringValue("DEFAULT_SIM", "0");

        }
    }
    /**
     * Attaches one listener per radio button. Each acts only when its button becomes checked and
     * stores that button's value. The operator listeners also set SIM_SETTING to "1", which
     * switches the add-device button from dialog to navigation. Unchecking never clears a stored
     * value.
     */
    private void initItemsClick() {
        rbIrancel1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim1Operator = irancelCenterNumber;
                    Preference.saveStringValue("SIM1_OPERATOR", sim1Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });
        rbMci1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim1Operator = mciCenterNumber;
                    Preference.saveStringValue("SIM1_OPERATOR", sim1Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });
        rbRightel1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim1Operator = rightelCenterNumber;
                    Preference.saveStringValue("SIM1_OPERATOR", sim1Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });
        rbTaliya1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim1Operator = taliyaCenterNumber;
                    Preference.saveStringValue("SIM1_OPERATOR", sim1Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });

        // Slot-2 listeners mirror slot 1 but write sim2Operator and the SIM2_OPERATOR key.
        rbIrancel2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim2Operator = irancelCenterNumber;
                    Preference.saveStringValue("SIM2_OPERATOR", sim2Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });
        rbMci2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim2Operator = mciCenterNumber;
                    Preference.saveStringValue("SIM2_OPERATOR", sim2Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });
        rbRightel2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim2Operator = rightelCenterNumber;
                    Preference.saveStringValue("SIM2_OPERATOR", sim2Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });
        rbTaliya2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sim2Operator = taliyaCenterNumber;
                    Preference.saveStringValue("SIM2_OPERATOR", sim2Operator);
                    Preference.saveStringValue("SIM_SETTING", "1");
                }
            }
        });

        // The default slot is stored as the index string "0" or "1", the same values setSimStatus
        // reads back.
        rbSim1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.saveStringValue("DEFAULT_SIM", "0");
                }
            }
        });
        rbSim2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Preference.saveStringValue("DEFAULT_SIM", "1");
                }
            }
        });
    }
    /**
     * Wraps the base context with ViewPump so layouts this activity inflates pass through
     * ViewPump's inflation interceptors; the wrap must happen here, before any view is inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
