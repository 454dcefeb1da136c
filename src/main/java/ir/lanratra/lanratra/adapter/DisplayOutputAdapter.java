/*
 * Binds each Output of a device into a card row that shows a number from 1 to 5, an on/off label
 * pair and an image chosen from the output's type code and current state, and turns taps on the
 * row's two buttons into SMS commands. A tap writes the command text into the shared message
 * field, picks SIM slot 0 or 1 from the DEFAULT_SIM preference and calls handleMessage.
 * handleMessage sends only when at least 30 seconds have passed since the device's stored lock
 * time and SIM_SETTING is "1", and then stores a new lock time through DatabaseHelper. The target
 * device is deviceLast, which each bind overwrites with the device found by that row's device
 * number. sendDirectSMS registers sent and delivered receivers, then sends through the SmsManager
 * of the chosen active subscription.
 */
package ir.lanratra.lanratra.adapter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import ir.lanratra.lanratra.R;
import ir.lanratra.lanratra.listener.ItemClickListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.Output;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * RecyclerView adapter whose rows are both display and control: binding sets labels, picture and
 * colours, and the two buttons on each row send on and off commands for that output.
 */
public class DisplayOutputAdapter extends RecyclerView.Adapter<DisplayOutputAdapter.viewholder> {

    /**
     * Stored by reference from the constructor, so later changes by the caller show on the next
     * bind; getItemCount and the click listeners read it directly.
     */
    private List<Output> outputList;
    private Context context;
    private ItemClickListener clickListener;
    /**
     * Built on the adapter's context; used both to look up the device during binding and to read
     * and write its lock time when sending.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Lock time string last read in handleMessage, in the dd/MM/yyyy HH:mm:ss form that getDate
     * produces and updateDeviceLockTime stores.
     */
    private String lockTime;
    /**
     * Overwritten by every onBindViewHolder call; handleMessage takes the phone number and
     * database id from whatever device this holds when a button is tapped.
     */
    private Device deviceLast;
    /**
     * Command text set by a click listener just before it calls handleMessage, which passes it to
     * sendDirectSMS as the SMS body.
     */
    private String message;
    /**
     * Refreshed from the SIM1_OPERATOR and SIM2_OPERATOR preferences on each send and passed as
     * the second argument of sendTextMessage, which SmsManager takes as the service-centre
     * address.
     */
    private String sim1Operator = "";
    private String sim2Operator = "";


    /**
     * Caches the row's views once, at creation, so binding a recycled row does not search the
     * layout again. cvImgOutput is private, but the enclosing adapter can still reach it.
     */
    public class viewholder extends RecyclerView.ViewHolder {

        public TextView txtNumberOutput;
        public LinearLayout viewNotUseOutput, viewNotUse2Output;
        public CardView linOnOutput, linOffOutput;
        public TextView txtOnOutput, txtOffOutput;
        public ImageView imgDisplayOutput;
        private CardView cvImgOutput;

        public viewholder(final View view) {
            super(view);

            txtNumberOutput = view.findViewById(R.id.txtNumberOutput);
            viewNotUseOutput = view.findViewById(R.id.viewNotUseOutput);
            viewNotUse2Output = view.findViewById(R.id.viewNotUse2Output);
            linOnOutput = view.findViewById(R.id.linOnOutput);
            linOffOutput = view.findViewById(R.id.linOffOutput);
            txtOnOutput = view.findViewById(R.id.txtOnOutput);
            txtOffOutput = view.findViewById(R.id.txtOffOutput);
            imgDisplayOutput = view.findViewById(R.id.imgDisplayOutput);
            cvImgOutput = view.findViewById(R.id.cvImgOutput);
        }
    }

    /**
     * Nothing is read from the list here; all work on items happens later, during binding and on
     * clicks.
     */
    public DisplayOutputAdapter(Context context, List<Output> outputList) {
        this.context = context;
        this.outputList = outputList;
        this.databaseHelper = new DatabaseHelper(context);
    }

    @Override
    public viewholder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot must be false, because RecyclerView adds the row view to its parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_output_active_display, parent, false);
        return new viewholder(v);
    }

    @Override
    public void onBindViewHolder(final viewholder holder, final int position) {

        // typeNumber and deviceNumber are final because the click listeners below capture them for
        // this bind.
        final int id = outputList.get(position).getId();
        final String typeNumber = outputList.get(position).getNumberType();
        final String deviceNumber = outputList.get(position).getDeviceNumber();
        // Looked up on every bind, so after a full scroll deviceLast holds the device of the last
        // row bound.
        deviceLast = databaseHelper.getDeviceFromNumber(deviceNumber);

        // Maps the id onto 1 to 5: a remainder of 1 to 4 is kept and a remainder of 0 becomes 5,
        // so id 7 shows 2 and id 10 shows 5. The click listeners repeat the same mapping to choose
        // the command number.
        int mod = id % 5;
        if (mod % 5 == 0)
            mod += 5;
        // Position 0 hides the upper connector and the last position hides the lower one, so a
        // single-item list hides both; other rows show them.
        holder.viewNotUseOutput.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

        holder.viewNotUse2Output.setVisibility(position == outputList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        // Concatenating with an empty string turns the int into text, since setText with a bare
        // int would be read as a string resource id.
        holder.txtNumberOutput.setText(mod + "");
        // Compared only against "1" and "0" below; any other value disables the row's buttons.
        String outputState = outputList.get(position).getCurrentStateOutput();

        // Labels are set only for codes "01" to "07" and their doubled forms. "07" and "77" get
        // different wording, while the other single and doubled codes share one label pair.
        if (typeNumber.equals("01") || typeNumber.equals("11")) {

            holder.txtOffOutput.setText("در باز");
            holder.txtOnOutput.setText("در بسته");
        } else if (typeNumber.equals("02") || typeNumber.equals("22")) {

            holder.txtOffOutput.setText("پمپ خاموش");
            holder.txtOnOutput.setText("پمپ روشن");
        } else if (typeNumber.equals("03") || typeNumber.equals("33")) {

            holder.txtOffOutput.setText("چشمی خاموش");
            holder.txtOnOutput.setText("چشمی روشن");
        } else if (typeNumber.equals("04") || typeNumber.equals("44")) {

            holder.txtOffOutput.setText("کلید قطع");
            holder.txtOnOutput.setText("کلید وصل");
        } else if (typeNumber.equals("05") || typeNumber.equals("55")) {

            holder.txtOffOutput.setText("لامپ خاموش");
            holder.txtOnOutput.setText("لامپ روشن");
        } else if (typeNumber.equals("06") || typeNumber.equals("66")) {

            holder.txtOffOutput.setText("فن خاموش");
            holder.txtOnOutput.setText("فن روشن");
        } else if (typeNumber.equals("07")) {

            holder.txtOffOutput.setText("کولر خاموش");
            holder.txtOnOutput.setText("کولر روشن");
        } else if (typeNumber.equals("77")) {

            holder.txtOffOutput.setText("کولر کند");
            holder.txtOnOutput.setText("کولر تند");
        }

        // State "1" and state "0" give opposite pictures. A doubled code inverts the single code's
        // picture: for example, "01" in state 1 shows the open door, and "11" in state 1 shows the
        // closed door. The image card always shares the colour of one of the two buttons, marking
        // the current side. Both buttons start enabled, since a recycled row may have been
        // disabled; an unknown state disables them below.
        holder.linOffOutput.setEnabled(true);
        holder.linOnOutput.setEnabled(true);
        // Only codes with a branch here set the picture and colours, so any other code keeps
        // whatever the layout or a recycled row last set.
        if (outputState.equals("1")) {

            if (typeNumber.equals("01")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.dor_open);
                // In every branch the off and on buttons get different colours, and the image card
                // copies one of them. For "01" in state 1 it copies the off button.
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("11")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.dor_close);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("22")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pump_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("02")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pump_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("03")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pir_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("33")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pir_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("04")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.key_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("44")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.key_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("05")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.lamp_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("55")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.lamp_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("06")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fan_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("66")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fan_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("07")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.air_conditioner_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("77")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.air_conditioner_on_fast);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("08")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fire_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("88")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fire_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            }
        } else if (outputState.equals("0")) {

            // Each code mirrors its state "1" case, with the picture and colours swapped. "77"
            // shows the fast picture in both states, and only the colours move to the other side.
            if (typeNumber.equals("01")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.dor_close);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("11")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.dor_open);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("22")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pump_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("02")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pump_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("03")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pir_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("33")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.pir_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("04")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.key_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("44")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.key_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("05")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.lamp_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("55")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.lamp_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("06")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fan_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("66")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fan_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("07")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.air_conditioner_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF1E747C);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF45A2B8);
            } else if (typeNumber.equals("77")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.air_conditioner_on_fast);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("08")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fire_off);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF1E747C);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            } else if (typeNumber.equals("88")) {

                holder.imgDisplayOutput.setImageResource(R.drawable.fire_on);
                holder.linOffOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.cvImgOutput.setCardBackgroundColor(0xFF45A2B8);
                holder.linOnOutput.setCardBackgroundColor(0xFF1E747C);
            }
        } else {

            // A state other than "1" or "0" leaves both buttons disabled, so the listeners set
            // below cannot fire for this row until it is bound again with a known state.
            holder.linOffOutput.setEnabled(false);
            holder.linOnOutput.setEnabled(false);
        }

        // Captures position and typeNumber from this bind. At tap time it reads the id again from
        // outputList through the captured position.
        holder.linOnOutput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));

                int id = outputList.get(position).getId();
                int mod = id % 5;
                if (mod % 5 == 0)
                    mod += 5;

                // Single codes "01" to "08" map to #PUMP commands and doubled codes "11" to "88"
                // map to #RELAY commands. For id 12 with code "05", mod is 2 and the text is
                // "#PUMP2ON". Number 1 has no digit in the pump form but does in the relay form. A
                // code in neither group leaves message as an earlier tap set it.
                if (typeNumber.equals("01") || typeNumber.equals("02") || typeNumber.equals("03") || typeNumber.equals("04") || typeNumber.equals("05") || typeNumber.equals("06") || typeNumber.equals("07") || typeNumber.equals("08")) {

                    if (mod == 1)
                        message = "#PUMPON";
                    if (mod == 2)
                        message = "#PUMP2ON";
                    if (mod == 3)
                        message = "#PUMP3ON";
                    if (mod == 4)
                        message = "#PUMP4ON";
                    if (mod == 5)
                        message = "#PUMP5ON";
                } else if (typeNumber.equals("11") || typeNumber.equals("22") || typeNumber.equals("33") || typeNumber.equals("44") || typeNumber.equals("55") || typeNumber.equals("66") || typeNumber.equals("77") || typeNumber.equals("88")) {

                    if (mod == 1)
                        message = "#RELAY1ON";
                    if (mod == 2)
                        message = "#RELAY2ON";
                    if (mod == 3)
                        message = "#RELAY3ON";
                    if (mod == 4)
                        message = "#RELAY4ON";
                    if (mod == 5)
                        message = "#RELAY5ON";
                }

                // Slot 1 is used only when DEFAULT_SIM is exactly "1"; "0" and any other value go
                // to slot 0.
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0"))
                    handleMessage(0);
                else if (defaultSim.equals("1"))
                    handleMessage(1);
                else
                    handleMessage(0);
            }
        });

        // Mirrors the on listener, but builds the OFF forms, such as "#PUMP3OFF" or "#RELAY3OFF"
        // for mod 3.
        holder.linOffOutput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Uses the same id-to-number mapping as the bind and the on listener, so the
                // number shown on the row is the number sent.
                int id = outputList.get(position).getId();
                int mod = id % 5;
                if (mod % 5 == 0)
                    mod += 5;

                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha));

                // The same code groups as the on listener decide between the pump and relay forms.
                if (typeNumber.equals("01") || typeNumber.equals("02") || typeNumber.equals("03") || typeNumber.equals("04") || typeNumber.equals("05") || typeNumber.equals("06") || typeNumber.equals("07") || typeNumber.equals("08")) {

                    if (mod == 1)
                        message = "#PUMPOFF";
                    if (mod == 2)
                        message = "#PUMP2OFF";
                    if (mod == 3)
                        message = "#PUMP3OFF";
                    if (mod == 4)
                        message = "#PUMP4OFF";
                    if (mod == 5)
                        message = "#PUMP5OFF";
                } else if (typeNumber.equals("11") || typeNumber.equals("22") || typeNumber.equals("33") || typeNumber.equals("44") || typeNumber.equals("55") || typeNumber.equals("66") || typeNumber.equals("77") || typeNumber.equals("88")) {

                    if (mod == 1)
                        message = "#RELAY1OFF";
                    if (mod == 2)
                        message = "#RELAY2OFF";
                    if (mod == 3)
                        message = "#RELAY3OFF";
                    if (mod == 4)
                        message = "#RELAY4OFF";
                    if (mod == 5)
                        message = "#RELAY5OFF";
                }

                // Follows the same slot rule as the on listener: only "1" selects slot 1.
                String defaultSim = Preference.getStringValue("DEFAULT_SIM");
                if (defaultSim.equals("0"))
                    handleMessage(0);
                else if (defaultSim.equals("1"))
                    handleMessage(1);
                else
                    handleMessage(0);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the stored list directly, so the caller must notify the adapter after changing
        // the list.
        return outputList.size();
    }

    /**
     * Sends smsbody to toNum through the SIM chosen by slotId and reports delivery with a toast.
     * Each call registers two new broadcast receivers on context, which unregister themselves
     * after their report. Returns false when no SIM is active.
     */
    private boolean sendDirectSMS(int slotId, String toNum, String smsbody) {

        PendingIntent sentPendingIntent = null;
        PendingIntent deliveredPendingIntent = null;

        // From Android 12 a PendingIntent must state its mutability explicitly. Both pass
        // FLAG_IMMUTABLE and use request code 0, so repeated calls share one PendingIntent per
        // action.
        sentPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE);
        deliveredPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE);

        // Unregisters itself on the first SMS_SENT broadcast and shows no report for the send
        // result.
        BroadcastReceiver sendBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                context.unregisterReceiver(this);
                getResultCode();
            }
        };

        // Unregisters itself on the first SMS_DELIVERED broadcast, then shows a toast for
        // RESULT_OK or RESULT_CANCELED. Any other result code shows nothing.
        BroadcastReceiver deliveryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                context.unregisterReceiver(this);
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(context.getApplicationContext(), "sms delivered", Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(context.getApplicationContext(), "sms not delivered", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Registration happens before sending so the receivers are in place when the reports
        // arrive. They are bound to the adapter's context, which must still be registered then for
        // unregisterReceiver to succeed.
        context.registerReceiver(sendBroadcastReceiver, new IntentFilter("SMS_SENT"));
        context.registerReceiver(deliveryBroadcastReceiver, new IntentFilter("SMS_DELIVERED"));

        // SubscriptionManager.from and getSmsManagerForSubscriptionId need API 23 (M). Older
        // devices send through the default SmsManager, with no SIM choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            SubscriptionManager subscriptionManager = SubscriptionManager.from(context.getApplicationContext());

            // With no active subscription, nothing is sent and the caller shows a failure toast.
            if (subscriptionManager.getActiveSubscriptionInfoCount() >= 1) {

                // The list holds active subscriptions in list order, so its index is not
                // necessarily the physical slot.
                List<SubscriptionInfo> simInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                // Math.min clamps the slot to the last active subscription. With one active SIM,
                // slot 1 also uses index 0. A slotId other than 0 or 1 sends nothing yet still
                // returns true.
                if (slotId == 0) {
                    sim1Operator = Preference.getStringValue("SIM1_OPERATOR");
                    SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(slotId, simInfoList.size() - 1)).getSubscriptionId()).sendTextMessage(toNum, sim1Operator, smsbody, sentPendingIntent, deliveredPendingIntent);
                } else if (slotId == 1) {
                    sim2Operator = Preference.getStringValue("SIM2_OPERATOR");
                    SmsManager.getSmsManagerForSubscriptionId(simInfoList.get(Math.min(slotId, simInfoList.size() - 1)).getSubscriptionId()).sendTextMessage(toNum, sim2Operator, smsbody, sentPendingIntent, deliveredPendingIntent);
                }
            } else {
                return false;
            }
        } else {

            // A null service-centre address lets SmsManager use the device's default.
            SmsManager.getDefault().sendTextMessage(toNum, null, smsbody, sentPendingIntent, deliveredPendingIntent);
            Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Formats an epoch-millisecond time with the given SimpleDateFormat pattern in the default
     * time zone and locale. With "dd/MM/yyyy HH:mm:ss" the hour is on the 24-hour clock.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Applies a 30-second gap between sends to deviceLast and sends the shared message field, so
     * the caller must set message first. Shows a toast for every outcome: device locked, SIM
     * settings not done, send failed or sent.
     */
    private void handleMessage(int slotId) {

        // The current time is formatted and then parsed back below, so both times compared have
        // whole-second precision.
        String currentTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");
        // Reads the lock time fresh from the database by id instead of from the cached deviceLast,
        // so the time written by the previous send is seen.
        lockTime = databaseHelper.getDevice(deviceLast.getId()).getLockTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date mLockTime = null, mCurrentTime = null;
        try {

            // Both strings are parsed with the same pattern they were written in. Both parses must
            // succeed, because after a ParseException the matching Date stays null and getTime()
            // below throws.
            mLockTime = simpleDateFormat.parse(lockTime);
            mCurrentTime = simpleDateFormat.parse(currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A lock time in the future gives a negative difference, which keeps the device locked
        // until that time has passed.
        long difference = mCurrentTime.getTime() - mLockTime.getTime();
        Log.i("############", "lockTime: " + lockTime);
        Log.i("############", "currentTime: " + currentTime);

        // Integer division truncates: a lock at 12:00:00 and a current time of 12:00:25 on the
        // same day give 25 seconds, so the device is locked; 29999 ms counts as 29 seconds, and
        // exactly 12:00:30 allows the send.
        long seconds = difference / 1000;
        if (seconds >= 30) {

            // Taken before sending but stored only after sendDirectSMS returns true, so a failed
            // send leaves the previous lock time in place.
            String newLockTime = getDate(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss");

            // SIM_SETTING must be exactly "1". Any other value only shows a toast, and nothing is
            // sent or stored.
            String simSetting = Preference.getStringValue("SIM_SETTING");
            if (!simSetting.equals("1"))
                Toast.makeText(context, "تنظیمات سیستم انجام نشده است", Toast.LENGTH_SHORT).show();
            else {

                // A false result means no active subscription was found on API 23 or later. The
                // method returns before the lock time is updated.
                if (!sendDirectSMS(slotId, deviceLast.getNumber(), message)) {
                    Toast.makeText(context, "پیام ارسال نشد", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Writing the new lock time starts the next 30-second wait for this device. The
                // wait begins when the send is requested, not when delivery is reported.
                databaseHelper.updateDeviceLockTime(deviceLast.getId(), newLockTime);
                Toast.makeText(context, "پیام ارسال شد", Toast.LENGTH_SHORT).show();
            }
        }
        else
            Toast.makeText(context, "دستگاه قفل است", Toast.LENGTH_SHORT).show();
    }
}
