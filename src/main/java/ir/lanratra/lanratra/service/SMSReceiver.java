/*
 * Listens for incoming SMS broadcasts, joins the parts of each message, and when the sender
 * matches a stored device number, parses the text and writes the reported state into the local
 * database. onReceive builds the body and hands it to checkDeviceList, which calls handleSms once
 * for each device row whose number equals the sender. handleSms picks a format by the first marker
 * the body contains: a JSON status report, an add or delete reply, an alert code, an output code,
 * or anything else. Most branches store an Sms record, reset the device's unlock time to a fixed
 * value and then notify open screens through their static listeners. splitMessage and
 * arabicToDecimal pull a phone number out of a reply and convert its digits to ASCII, leaving the
 * last result in two instance fields.
 */
package ir.lanratra.lanratra.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.common.collect.Lists;

import ir.lanratra.lanratra.activity.AlarmNumberActivity;
import ir.lanratra.lanratra.activity.DetailDeviceActivity;
import ir.lanratra.lanratra.activity.DetailDeviceGroupActivity;
import ir.lanratra.lanratra.activity.InputActivity;
import ir.lanratra.lanratra.activity.MainActivity;
import ir.lanratra.lanratra.activity.MapsActivity;
import ir.lanratra.lanratra.listener.DeviceResponseListener;
import ir.lanratra.lanratra.local.DatabaseHelper;
import ir.lanratra.lanratra.local.Preference;
import ir.lanratra.lanratra.main.AppController;
import ir.lanratra.lanratra.model.AlarmNumber;
import ir.lanratra.lanratra.model.Device;
import ir.lanratra.lanratra.model.General;
import ir.lanratra.lanratra.model.Input;
import ir.lanratra.lanratra.model.LocationModel;
import ir.lanratra.lanratra.model.Output;
import ir.lanratra.lanratra.model.Sms;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors run the field initializers, so databaseHelper is built from
 * AppController.context when the receiver is created; that context must already be set by then.
 */
public class SMSReceiver extends BroadcastReceiver {

    private DeviceResponseListener listener;
    /**
     * Scratch results of splitMessage. decimalNumber holds the digit-converted text found between
     * the guillemets, and finalNumber holds its first whitespace-separated token. Both stay on the
     * instance between messages and are overwritten by each add or delete reply.
     */
    private String decimalNumber = "", finalNumber = "";
    /**
     * Shared helper used by handleSms, startShowSmsActivity and splitMessage. checkDeviceList and
     * several alert and output branches create their own DatabaseHelper on the same context
     * instead.
     */
    private DatabaseHelper databaseHelper = new DatabaseHelper(AppController.context);
    /**
     * Ten consecutive characters, U+06F0 to U+06F9. This is the same Extended Arabic-Indic digit
     * range that arabicToDecimal maps onto ASCII digits.
     */
    private static final String arabic = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9";


    /**
     * Android needs a public no-argument constructor to create a receiver declared in the
     * manifest. This one leaves listener null.
     */
    public SMSReceiver() {
    }

    /**
     * Keeps the given listener in the listener field. Screen notification in this class goes
     * through the activities' static fields, not through this field.
     */
    public SMSReceiver(DeviceResponseListener listener) {
        this.listener = listener;
    }

    /**
     * The single-argument SmsMessage.createFromPdu used below is deprecated on newer Android
     * versions, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Android delivers the raw message parts in the "pdus" extra. A broadcast with no extras
        // at all is ignored.
        final Bundle bundle = intent.getExtras();
        //check if bundle is null
        if (bundle != null) {
            //get pdus (protocol data unit) of received sms
            final Object[] pdusObj = (Object[]) bundle.get("pdus");
            // An empty PDU array holds no message, so no device lookup or database write happens.
            if (pdusObj.length == 0) {
                return;
            }

            // A long SMS arrives as several PDUs in one broadcast. Appending each part's body in
            // array order rebuilds the full text; for example, parts "ab" and "cd" give "abcd".
            SmsMessage[] messages = new SmsMessage[pdusObj.length];
            StringBuilder bodyText = new StringBuilder();
            for (int i = 0; i < pdusObj.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                bodyText.append(messages[i].getMessageBody());
            }

            // Sender and timestamp come from the first part only. All parts of one broadcast are
            // treated as coming from that address.
            String sender = messages[0].getOriginatingAddress();
            Date smsDate = new Date(messages[0].getTimestampMillis());
            String smsMessageBody = bodyText.toString();

            // Both the sender address and the full joined body go to the log at info level.
            Log.i("###########", "strMsgSrc:" + sender);
            Log.i("###########", "strMsgBody:" + smsMessageBody);

            // The SMS's own timestamp, not the time of receipt, becomes the date stored with any
            // Sms record created later.
            checkDeviceList(sender, smsMessageBody, smsDate);

        }
    }

    /**
     * Method check device_number to equals sender number and split Sms
     *
     * @param sender
     * @param messageText
     * @param currentTime
     */
    private void checkDeviceList(String sender, String messageText, Date currentTime) {
        // A fresh helper is built here rather than using the databaseHelper field; both are opened
        // on AppController.context.
        DatabaseHelper dbHelper = new DatabaseHelper(AppController.context);
        Device device;
        List<Device> deviceList = new ArrayList<>();
        // Every stored device is scanned, with no early exit after a match.
        deviceList = dbHelper.getAllDevice();
        for (int i = 0; i < deviceList.size(); i++) {
            device = deviceList.get(i);
            // The match is exact string equality. A sender address written in a different form
            // from the stored number, such as with or without a country prefix, matches nothing,
            // and the message is dropped without a trace. Each matching row triggers its own
            // handleSms call, so a number stored on two device rows has the message processed
            // twice.
            if (device.getNumber().equals(sender)) {
                handleSms(sender, messageText, currentTime);
            }
        }
    }

    /**
     * Method split sms and filter filed object
     *
     * @param sender
     * @param messageText
     * @param currentTime
     */
    private void handleSms(String sender, String messageText, Date currentTime) {
        String strMsgSrc = sender;
        String strMsgBody = messageText;

        // These two preference values are written before any parsing. So they record this sender
        // even when the message later proves malformed and is only logged by the catch block.
        Preference.saveStringValue("DEVICE_FINAL_NUMBER", strMsgSrc);
        Preference.saveStringValue("DEVICE_FINAL_STATUS", "1");

        DatabaseHelper dbHelper = databaseHelper;
        try{
            // All three lists are filtered by the sender's number. Their order decides which row
            // counts as slot one, two, three, four or the fifth "easy" slot, and which alarm row
            // each Pn key addresses.
            List<Input> inputList = dbHelper.getFilterInput(sender);
            List<Output> outputList = dbHelper.getFilterOutput(sender);
            List<AlarmNumber> alarmList = dbHelper.getFilterSmsAlarm(sender);

            // Five output rows and five input rows are expected per device. If either list has
            // fewer, get throws IndexOutOfBoundsException here, before any branch runs, and the
            // message is only logged as malformed.
            Output outputModel_1 = outputList.get(0);
            Output outputModel_2 = outputList.get(1);
            Output outputModel_3 = outputList.get(2);
            Output outputModel_4 = outputList.get(3);
            Output easyOutputModel = outputList.get(4);

            Input inputModel_1 = inputList.get(0);
            Input inputModel_2 = inputList.get(1);
            Input inputModel_3 = inputList.get(2);
            Input inputModel_4 = inputList.get(3);
            // The fifth input row is handled like inputs one to four. It is reached through the
            // fifth array element or the fifth digit code.
            Input easyInputModel = inputList.get(4);

            // Branches are chosen by the first test that matches in this chain: JSON report, add
            // reply, delete reply, alert marker, output marker, otherwise a generic message. A
            // body containing a double quote but no comma passes the first test and then does
            // nothing: no Sms is stored, the unlock time is kept and no screen is notified.
            if (strMsgBody.contains("\"")) {
                if (strMsgBody.contains(",")) {

                    // A body that is not a valid JSON object throws JSONException here, before any
                    // database write. The catch block below then logs it.
                    JSONObject jsonObject = new JSONObject(strMsgBody);

                    Iterator<String> keys = jsonObject.keys();
                    // Each recognised key performs its own read-modify-write against freshly read
                    // or previously loaded rows, so the outcome does not depend on key order.
                    // Unrecognised keys are skipped.
                    List<String> keyList = Lists.newArrayList(keys);
                    // LA and LO are only collected during the loop. The location row is written
                    // after it, and only when both were present.
                    String objStrLa = "";
                    String objStrLO = "";
                    for (String key : keyList) {
                        if (key.equals("LA")) {
                            Object obj = jsonObject.get(key);
                            objStrLa = obj.toString();
                        }
                        if (key.equals("LO")) {
                            Object obj = jsonObject.get(key);
                            objStrLO = obj.toString();
                        }

                        // IN must be an array of at least five numeric elements, one per input
                        // slot in list order. A shorter array or a non-numeric element throws
                        // JSONException, and a value that is not an array throws
                        // ClassCastException; both are caught below.
                        if (key.equals("IN")) {
                            Object obj = jsonObject.get(key);
                            JSONArray jsonArray = (JSONArray) obj;
                            int stateFirst = jsonArray.getInt(0);
                            int stateSecond = jsonArray.getInt(1);
                            int stateThird = jsonArray.getInt(2);
                            int stateFour = jsonArray.getInt(3);
                            int stateEasy = jsonArray.getInt(4);
                            // Slots whose number type is "00" are skipped, so their stored state
                            // stays unchanged. For the other slots, only the current state
                            // changes, to the reported integer as text (1 becomes "1"), and the
                            // trailing flag is set to 1. Id, body type, number type and both state
                            // bodies are copied from the row read earlier.
                            if (!inputModel_1.getNumberType().equals("00"))
                                dbHelper.updateInput(inputModel_1.getId(),
                                        inputModel_1.getBodyType(), inputModel_1.getNumberType(),
                                        inputModel_1.getBodyState0Input(), inputModel_1.getBodyState1Input(), String.valueOf(stateFirst),1);
                            if (!inputModel_2.getNumberType().equals("00"))
                                dbHelper.updateInput(inputModel_2.getId(),
                                        inputModel_2.getBodyType(), inputModel_2.getNumberType(),
                                        inputModel_2.getBodyState0Input(), inputModel_2.getBodyState1Input(), String.valueOf(stateSecond),1);
                            if (!inputModel_3.getNumberType().equals("00"))
                                dbHelper.updateInput(inputModel_3.getId(),
                                        inputModel_3.getBodyType(), inputModel_3.getNumberType(),
                                        inputModel_3.getBodyState0Input(), inputModel_3.getBodyState1Input(), String.valueOf(stateThird),1);
                            if (!inputModel_4.getNumberType().equals("00"))
                                dbHelper.updateInput(inputModel_4.getId(),
                                        inputModel_4.getBodyType(), inputModel_4.getNumberType(),
                                        inputModel_4.getBodyState0Input(), inputModel_4.getBodyState1Input(), String.valueOf(stateFour),1);
                            if (!easyInputModel.getNumberType().equals("00"))
                                dbHelper.updateInput(easyInputModel.getId(),
                                        easyInputModel.getBodyType(), easyInputModel.getNumberType(),
                                        easyInputModel.getBodyState0Input(), easyInputModel.getBodyState1Input(), String.valueOf(stateEasy),1);
                        }
                        // OU mirrors IN for the five output rows, with the same "00" skip rule.
                        // updateOutput has no trailing flag argument.
                        if (key.equals("OU")) {
                            Object obj = jsonObject.get(key);
                            JSONArray jsonArray = (JSONArray) obj;
                            int stateFirst = jsonArray.getInt(0);
                            int stateSecond = jsonArray.getInt(1);
                            int stateThird = jsonArray.getInt(2);
                            int stateFour = jsonArray.getInt(3);
                            int stateEasy = jsonArray.getInt(4);

                            if (!outputModel_1.getNumberType().equals("00"))
                                dbHelper.updateOutput(outputModel_1.getId(),
                                        outputModel_1.getBodyType(), outputModel_1.getNumberType(),
                                        outputModel_1.getBodyState0Output(), outputModel_1.getBodyState1Output(), String.valueOf(stateFirst));

                            if (!outputModel_2.getNumberType().equals("00"))
                                dbHelper.updateOutput(outputModel_2.getId(),
                                        outputModel_2.getBodyType(), outputModel_2.getNumberType(),
                                        outputModel_2.getBodyState0Output(), outputModel_2.getBodyState1Output(), String.valueOf(stateSecond));

                            if (!outputModel_3.getNumberType().equals("00"))
                                dbHelper.updateOutput(outputModel_3.getId(),
                                        outputModel_3.getBodyType(), outputModel_3.getNumberType(),
                                        outputModel_3.getBodyState0Output(), outputModel_3.getBodyState1Output(), String.valueOf(stateThird));

                            if (!outputModel_4.getNumberType().equals("00"))
                                dbHelper.updateOutput(outputModel_4.getId(),
                                        outputModel_4.getBodyType(), outputModel_4.getNumberType(),
                                        outputModel_4.getBodyState0Output(), outputModel_4.getBodyState1Output(), String.valueOf(stateFour));

                            if (!easyOutputModel.getNumberType().equals("00"))
                                dbHelper.updateOutput(easyOutputModel.getId(),
                                        easyOutputModel.getBodyType(), easyOutputModel.getNumberType(),
                                        easyOutputModel.getBodyState0Output(), easyOutputModel.getBodyState1Output(), String.valueOf(stateEasy));
                        }
                        // Pn selects alarm row n in list order and stores the value with "09"
                        // prepended. For example, {"P3":"123456789"} stores "09123456789" on the
                        // fourth alarm row. A device with fewer than n+1 alarm rows throws
                        // IndexOutOfBoundsException, which ends processing of the whole message.
                        if (key.equals("P0")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_0 = alarmList.get(0);
                            dbHelper.updateAlarmDelivery(alarmNumber_0.getId(), "09" + obj);
                        }
                        if (key.equals("P1")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_1 = alarmList.get(1);
                            dbHelper.updateAlarmDelivery(alarmNumber_1.getId(), "09" + obj);
                        }
                        if (key.equals("P2")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_2 = alarmList.get(2);
                            dbHelper.updateAlarmDelivery(alarmNumber_2.getId(), "09" + obj);
                        }
                        if (key.equals("P3")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_3 = alarmList.get(3);
                            dbHelper.updateAlarmDelivery(alarmNumber_3.getId(), "09" + obj);
                        }
                        if (key.equals("P4")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_4 = alarmList.get(4);
                            dbHelper.updateAlarmDelivery(alarmNumber_4.getId(), "09" + obj);
                        }
                        if (key.equals("P5")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_5 = alarmList.get(5);
                            dbHelper.updateAlarmDelivery(alarmNumber_5.getId(), "09" + obj);
                        }
                        if (key.equals("P6")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_6 = alarmList.get(6);
                            dbHelper.updateAlarmDelivery(alarmNumber_6.getId(), "09" + obj);
                        }
                        if (key.equals("P7")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_7 = alarmList.get(7);
                            dbHelper.updateAlarmDelivery(alarmNumber_7.getId(), "09" + obj);
                        }
                        if (key.equals("P8")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_8 = alarmList.get(8);
                            dbHelper.updateAlarmDelivery(alarmNumber_8.getId(), "09" + obj);
                        }
                        // P0 through P9 reach at most the first ten alarm rows. Any other Pn key
                        // falls through every test and is ignored.
                        if (key.equals("P9")) {
                            Object obj = jsonObject.get(key);
                            AlarmNumber alarmNumber_9 = alarmList.get(9);
                            dbHelper.updateAlarmDelivery(alarmNumber_9.getId(), "09" + obj);
                        }
                        // BA, VI and ID each re-read the device's general row just before writing.
                        // When several arrive in one report, each update therefore keeps the
                        // fields written by the previous one. BA replaces only the argument
                        // otherwise filled by getStateBattery.
                        if (key.equals("BA")) {
                            List<General> generalList = dbHelper.getFilterGeneral(sender);
                            General general = generalList.get(0);
                            Object obj = jsonObject.get(key);
                            dbHelper.updateGeneral(general.getId(),
                                    general.getDefaultOutput(), general.getDefaultHomeOutput(), general.getDefaultIndustrialOutput(),
                                    general.getDefaultInput(), general.getDefaultHomeInput(), general.getDefaultIndustrialInput(),
                                    general.getStateAlarmError(), general.getStatePower(), obj.toString(), general.getStateIdDevice());
                        }
                        // VI goes into the argument position otherwise filled by getStatePower,
                        // leaving battery and device id as stored.
                        if (key.equals("VI")) {
                            List<General> generalList = dbHelper.getFilterGeneral(sender);
                            General general = generalList.get(0);
                            Object obj = jsonObject.get(key);
                            String objVI = obj.toString();
                            dbHelper.updateGeneral(general.getId(),
                                    general.getDefaultOutput(), general.getDefaultHomeOutput(), general.getDefaultIndustrialOutput(),
                                    general.getDefaultInput(), general.getDefaultHomeInput(), general.getDefaultIndustrialInput(),
                                    general.getStateAlarmError(), obj.toString(), general.getStateBattery(), general.getStateIdDevice());
                        }

                        // ID replaces only the last argument, the one otherwise filled by
                        // getStateIdDevice.
                        if (key.equals("ID")) {
                            List<General> generalList = dbHelper.getFilterGeneral(sender);
                            General general = generalList.get(0);
                            Object obj = jsonObject.get(key);
                            dbHelper.updateGeneral(general.getId(),
                                    general.getDefaultOutput(), general.getDefaultHomeOutput(), general.getDefaultIndustrialOutput(),
                                    general.getDefaultInput(), general.getDefaultHomeInput(), general.getDefaultIndustrialInput(),
                                    general.getStateAlarmError(), general.getStatePower(), general.getStateBattery(), obj.toString());
                        }
                    }
                    // Runs once per report, after all keys, and only when no key in the loop
                    // threw.
                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");

                    // Both coordinates must be non-empty. A non-numeric value makes parseDouble
                    // throw NumberFormatException, which is caught below; the screen refresh that
                    // follows is then skipped.
                    if (!objStrLa.equals("") && !objStrLO.equals("")) {
                        LocationModel locationModel = new LocationModel(Double.parseDouble(objStrLa), Double.parseDouble(objStrLO),
                                sender, "");
                        dbHelper.insertLocationDevice(locationModel);
                    }

                    // Screens are refreshed only after every database write for the report has
                    // been made.
                    activityListener();
                }

            } else if (strMsgBody.contains("اضافه")) {

                // Add and delete replies pass the whole body to splitMessage. The add test comes
                // first, so a body containing both words is treated as an add.
                splitMessage("add", sender, messageText, currentTime);
            } else if (strMsgBody.contains("حذف")) {

                splitMessage("delete", sender, messageText, currentTime);
            } else if (strMsgBody.contains("\u0627\u062e\u0637\u0627\u0631")) {

                // If no code in the chain below matches the text after the marker, the body is not
                // stored, the unlock time is not reset and no screen is notified.
                int indexAlert = strMsgBody.indexOf("\u0627\u062e\u0637\u0627\u0631");
                // Everything before the first marker is dropped, so digits earlier in the body
                // cannot pick a branch. Each test below repeats the marker check, which always
                // holds on this substring, so the digit test alone decides, and the first match in
                // chain order wins.
                String strStatus = strMsgBody.substring(strMsgBody.indexOf("\u0627\u062e\u0637\u0627\u0631"));

                //ورودی 1 فعال
                if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0660")) {
                    // Codes here are Arabic-Indic digits (U+0660 to U+0669, the range
                    // arabicToDecimal maps to '0' to '9'). The pairs starting with nine come first
                    // because they contain the single digits tested later; a status holding
                    // nine-one would otherwise fall into the single-one alert branch. In these
                    // nine-prefixed branches, the stored current state is written back unchanged
                    // and only the trailing flag changes: the even pair of each slot writes 0 and
                    // the odd pair writes 1.
                    dbHelper.updateInput(inputModel_1.getId(),
                            inputModel_1.getBodyType(), inputModel_1.getNumberType(),
                            inputModel_1.getBodyState0Input(), inputModel_1.getBodyState1Input(), inputModel_1.getCurrentStateInput(),0);

                    // The handled code is stored as an Sms whose category label ends in the
                    // affected input slot's digit, dated with the SMS timestamp.
                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc1", "");
                    dbHelper.insertNewSms(model);

                    // The unlock time is reset before the screens are notified, so any screen that
                    // reloads reads the reset value.
                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();


                    //ورودی1 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0661")) {
                    // Same slot as the previous branch, but the trailing flag becomes 1.
                    dbHelper.updateInput(inputModel_1.getId(),
                            inputModel_1.getBodyType(), inputModel_1.getNumberType(),
                            inputModel_1.getBodyState0Input(), inputModel_1.getBodyState1Input(), inputModel_1.getCurrentStateInput(),1);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc1", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //ورودی2 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0662")) {
                    // Input two uses the pair nine-two for flag 0 and nine-three for flag 1.
                    dbHelper.updateInput(inputModel_2.getId(),
                            inputModel_2.getBodyType(), inputModel_2.getNumberType(),
                            inputModel_2.getBodyState0Input(), inputModel_2.getBodyState1Input(), inputModel_2.getCurrentStateInput(),0);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc2", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //ورودی2 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0663")) {
                    dbHelper.updateInput(inputModel_2.getId(),
                            inputModel_2.getBodyType(), inputModel_2.getNumberType(),
                            inputModel_2.getBodyState0Input(), inputModel_2.getBodyState1Input(), inputModel_2.getCurrentStateInput(),1);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc2", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //ورودی 3 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0664")) {
                    // Input three uses the pairs nine-four and nine-five in the same way.
                    dbHelper.updateInput(inputModel_3.getId(),
                            inputModel_3.getBodyType(), inputModel_3.getNumberType(),
                            inputModel_3.getBodyState0Input(), inputModel_3.getBodyState1Input(), inputModel_3.getCurrentStateInput(),0);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc3", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //ورودی 3 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0665")) {
                    dbHelper.updateInput(inputModel_3.getId(),
                            inputModel_3.getBodyType(), inputModel_3.getNumberType(),
                            inputModel_3.getBodyState0Input(), inputModel_3.getBodyState1Input(), inputModel_3.getCurrentStateInput(),1);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc3", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();
                    //ورودی 4 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0666")) {
                    // Input four uses the pairs nine-six and nine-seven.
                    dbHelper.updateInput(inputModel_4.getId(),
                            inputModel_4.getBodyType(), inputModel_4.getNumberType(),
                            inputModel_4.getBodyState0Input(), inputModel_4.getBodyState1Input(), inputModel_4.getCurrentStateInput(),0);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc4", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //ورودی 4 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0667")) {
                    dbHelper.updateInput(inputModel_4.getId(),
                            inputModel_4.getBodyType(), inputModel_4.getNumberType(),
                            inputModel_4.getBodyState0Input(), inputModel_4.getBodyState1Input(), inputModel_4.getCurrentStateInput(),1);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc4", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //ورودی 5 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0668")) {
                    // The fifth input row uses nine-eight and nine-nine, the last of the
                    // nine-prefixed pairs.
                    dbHelper.updateInput(easyInputModel.getId(),
                            easyInputModel.getBodyType(), easyInputModel.getNumberType(),
                            easyInputModel.getBodyState0Input(), easyInputModel.getBodyState1Input(), easyInputModel.getCurrentStateInput(),0);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc5", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //ورودی 5 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0669\u0669")) {
                    dbHelper.updateInput(easyInputModel.getId(),
                            easyInputModel.getBodyType(), easyInputModel.getNumberType(),
                            easyInputModel.getBodyState0Input(), easyInputModel.getBodyState1Input(), easyInputModel.getCurrentStateInput(),1);

                    Sms model = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc5", "");
                    dbHelper.insertNewSms(model);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار1 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0661\u0661")) {
                    // From here, doubled and single digits one to five set an input's current
                    // state, with the flag fixed at 1. If the slot's number type contains a '0'
                    // character, the doubled digit writes "1" and the single digit writes "0";
                    // otherwise the two values swap. For example, number type "00" with doubled
                    // one writes "1".
                    if (inputModel_1.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_1.getId(), inputModel_1.getBodyType(), inputModel_1.getNumberType(),
                                inputModel_1.getBodyState0Input(), inputModel_1.getBodyState1Input(), "1",1);
                    } else {
                        dbHelper.updateInput(inputModel_1.getId(), inputModel_1.getBodyType(), inputModel_1.getNumberType(),
                                inputModel_1.getBodyState0Input(), inputModel_1.getBodyState1Input(), "0",1);
                    }
                    // The Sms is recorded through a second helper instance rather than dbHelper;
                    // both are opened on AppController.context.
                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc1", "");
                    dbHelper2.insertNewSms(smsModel);

                    // Only the doubled-digit alert branches open ShowSmsActivity in alert mode.
                    // Single-digit ones update and record without opening it.
                    startShowSmsActivity("alert", strMsgSrc, messageText);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار1 غیرفعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0661")) {
                    // Because single one is tested before any later pair, every status containing
                    // the digit one ends here, even if it also holds doubled two or higher.
                    if (inputModel_1.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_1.getId(), inputModel_1.getBodyType(), inputModel_1.getNumberType(),
                                inputModel_1.getBodyState0Input(), inputModel_1.getBodyState1Input(), "0",1);
                    } else {
                        dbHelper.updateInput(inputModel_1.getId(), inputModel_1.getBodyType(), inputModel_1.getNumberType(),
                                inputModel_1.getBodyState0Input(), inputModel_1.getBodyState1Input(), "1",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc1", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار2 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0662\u0662")) {
                    // Input two's doubled code is reached only when no nine-prefixed pair and no
                    // digit one appear in the status.
                    if (inputModel_2.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_2.getId(), inputModel_2.getBodyType(), inputModel_2.getNumberType(),
                                inputModel_2.getBodyState0Input(), inputModel_2.getBodyState1Input(), "1",1);
                    } else {
                        dbHelper.updateInput(inputModel_2.getId(), inputModel_2.getBodyType(), inputModel_2.getNumberType(),
                                inputModel_2.getBodyState0Input(), inputModel_2.getBodyState1Input(), "0",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc2", "");
                    dbHelper2.insertNewSms(smsModel);

                    startShowSmsActivity("alert", strMsgSrc, messageText);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار2  غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0662")) {
                    // Single two lands here, and so does any status whose lowest digit present is
                    // two but that also contains a doubled three or higher.
                    if (inputModel_2.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_2.getId(), inputModel_2.getBodyType(), inputModel_2.getNumberType(),
                                inputModel_2.getBodyState0Input(), inputModel_2.getBodyState1Input(), "0",1);
                    } else {
                        dbHelper.updateInput(inputModel_2.getId(), inputModel_2.getBodyType(), inputModel_2.getNumberType(),
                                inputModel_2.getBodyState0Input(), inputModel_2.getBodyState1Input(), "1",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc2", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار3 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0663\u0663")) {
                    // Input three's doubled code requires the absence of digits one and two and of
                    // every nine-prefixed pair.
                    if (inputModel_3.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_3.getId(), inputModel_3.getBodyType(), inputModel_3.getNumberType(),
                                inputModel_3.getBodyState0Input(), inputModel_3.getBodyState1Input(), "1",1);
                    } else {
                        dbHelper.updateInput(inputModel_3.getId(), inputModel_3.getBodyType(), inputModel_3.getNumberType(),
                                inputModel_3.getBodyState0Input(), inputModel_3.getBodyState1Input(), "0",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc3", "");
                    dbHelper2.insertNewSms(smsModel);

                    startShowSmsActivity("alert", strMsgSrc, messageText);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار3 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0663")) {
                    // Catches single three, plus any status whose first matching digit in chain
                    // order is three.
                    if (inputModel_3.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_3.getId(), inputModel_3.getBodyType(), inputModel_3.getNumberType(),
                                inputModel_3.getBodyState0Input(), inputModel_3.getBodyState1Input(), "0",1);
                    } else {
                        dbHelper.updateInput(inputModel_3.getId(), inputModel_3.getBodyType(), inputModel_3.getNumberType(),
                                inputModel_3.getBodyState0Input(), inputModel_3.getBodyState1Input(), "1",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc3", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();
                    //اخطار4 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0664\u0664")) {

                    // Input four's doubled code, reached only when no digit one to three appears.
                    if (inputModel_4.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_4.getId(), inputModel_4.getBodyType(), inputModel_4.getNumberType(),
                                inputModel_4.getBodyState0Input(), inputModel_4.getBodyState1Input(), "1",1);
                    } else {
                        dbHelper.updateInput(inputModel_4.getId(), inputModel_4.getBodyType(), inputModel_4.getNumberType(),
                                inputModel_4.getBodyState0Input(), inputModel_4.getBodyState1Input(), "0",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc4", "");
                    dbHelper2.insertNewSms(smsModel);

                    startShowSmsActivity("alert", strMsgSrc, messageText);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();


                    //اخطار4 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0664")) {


                    // Single four, or any status whose first matching code in chain order is a
                    // four.
                    if (inputModel_4.getNumberType().contains("0")) {
                        dbHelper.updateInput(inputModel_4.getId(), inputModel_4.getBodyType(), inputModel_4.getNumberType(),
                                inputModel_4.getBodyState0Input(), inputModel_4.getBodyState1Input(), "0",1);
                    } else {
                        dbHelper.updateInput(inputModel_4.getId(), inputModel_4.getBodyType(), inputModel_4.getNumberType(),
                                inputModel_4.getBodyState0Input(), inputModel_4.getBodyState1Input(), "1",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc4", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار5 فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0665\u0665")) {
                    // The fifth input's doubled code follows the same number-type rule as inputs
                    // one to four.
                    if (easyInputModel.getNumberType().contains("0")) {
                        dbHelper.updateInput(easyInputModel.getId(), easyInputModel.getBodyType(), easyInputModel.getNumberType(),
                                easyInputModel.getBodyState0Input(), easyInputModel.getBodyState1Input(), "1",1);
                    } else {
                        dbHelper.updateInput(easyInputModel.getId(), easyInputModel.getBodyType(), easyInputModel.getNumberType(),
                                easyInputModel.getBodyState0Input(), easyInputModel.getBodyState1Input(), "0",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc5", "");
                    dbHelper2.insertNewSms(smsModel);

                    startShowSmsActivity("alert", strMsgSrc, messageText);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار5 غیر فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0665")) {
                    // Single five, or any status whose first matching code in chain order is a
                    // five.
                    if (easyInputModel.getNumberType().contains("0")) {
                        dbHelper.updateInput(easyInputModel.getId(), easyInputModel.getBodyType(), easyInputModel.getNumberType(),
                                easyInputModel.getBodyState0Input(), easyInputModel.getBodyState1Input(), "0",1);
                    } else {
                        dbHelper.updateInput(easyInputModel.getId(), easyInputModel.getBodyType(), easyInputModel.getNumberType(),
                                easyInputModel.getBodyState0Input(), easyInputModel.getBodyState1Input(), "1",1);
                    }

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0648\u0631\u0648\u062f\u06cc5", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                    //اخطار ظاهره فعال
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0666\u0666")) {

                    // The six codes change the power field of the general row. Doubled six writes
                    // "0" and single six writes "1" into the argument otherwise filled by
                    // getStatePower. The Sms gets the same generic label used for unmatched
                    // messages.
                    List<General> generalList = dbHelper.getFilterGeneral(sender);
                    General general = generalList.get(0);
                    dbHelper.updateGeneral(general.getId(),
                            general.getDefaultOutput(), general.getDefaultHomeOutput(), general.getDefaultIndustrialOutput(),
                            general.getDefaultInput(), general.getDefaultHomeInput(), general.getDefaultIndustrialInput(),
                            general.getStateAlarmError(), "0", general.getStateBattery(), general.getStateIdDevice());

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0633\u0627\u06cc\u0631", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && strStatus.contains("\u0666")) {

                    // Reached for a single six, or for any status whose first matching code in
                    // chain order is a six.
                    List<General> generalList = dbHelper.getFilterGeneral(sender);
                    General general = generalList.get(0);
                    dbHelper.updateGeneral(general.getId(),
                            general.getDefaultOutput(), general.getDefaultHomeOutput(), general.getDefaultIndustrialOutput(),
                            general.getDefaultInput(), general.getDefaultHomeInput(), general.getDefaultIndustrialInput(),
                            general.getStateAlarmError(), "1", general.getStateBattery(), general.getStateIdDevice());

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0633\u0627\u06cc\u0631", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();
                    //اخطار صنعتی
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && (strStatus.contains("\u0667\u0667") || strStatus.contains("\u0668\u0668"))) {

                    // Either doubled seven or doubled eight writes "0" into the alarm-error
                    // argument. A single seven or eight, tested next, writes "1" instead.
                    List<General> generalList = dbHelper.getFilterGeneral(sender);
                    General general = generalList.get(0);
                    dbHelper.updateGeneral(general.getId(),
                            general.getDefaultOutput(), general.getDefaultHomeOutput(), general.getDefaultIndustrialOutput(),
                            general.getDefaultInput(), general.getDefaultHomeInput(), general.getDefaultIndustrialInput(),
                            "0", general.getStatePower(), general.getStateBattery(), general.getStateIdDevice());

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "اخطار7", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();
                } else if (strStatus.contains("\u0627\u062e\u0637\u0627\u0631") && (strStatus.contains("\u0667") || strStatus.contains("\u0668"))) {

                    // Last alert test. A status containing only digits without a branch of its
                    // own, such as a lone zero, matches nothing and is dropped.
                    List<General> generalList = dbHelper.getFilterGeneral(sender);
                    General general = generalList.get(0);
                    dbHelper.updateGeneral(general.getId(),
                            general.getDefaultOutput(), general.getDefaultHomeOutput(), general.getDefaultIndustrialOutput(),
                            general.getDefaultInput(), general.getDefaultHomeInput(), general.getDefaultIndustrialInput(),
                            "1", general.getStatePower(), general.getStateBattery(), general.getStateIdDevice());

                    DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "اخطار7", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();
                }
            }  //kharoji status
            else if (strMsgBody.contains("\u062e\u0631\u0648\u062c\u064a")) {

                // The marker is five characters long, so skipping four starts strStatus at its
                // last character. Only text from there on can match a digit. If nothing matches,
                // the message is not stored and no screen is notified.
                String strStatus = strMsgBody.substring(strMsgBody.indexOf("\u062e\u0631\u0648\u062c\u064a") + 4);

                // One extra helper serves every output branch for storing the Sms.
                DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);

                if (strStatus.contains("\u0661\u0661")) {
                    // Output codes follow the same doubled-before-single order as alerts, but with
                    // the opposite polarity. With a number type containing '0', the doubled digit
                    // writes "0" and the single digit writes "1"; otherwise the two swap. Digits
                    // one to four map to the first four outputs, and five maps to the fifth.
                    if (outputModel_1.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_1.getId(),
                                outputModel_1.getBodyType(), outputModel_1.getNumberType(),
                                outputModel_1.getBodyState0Output(), outputModel_1.getBodyState1Output(),"0");
                    } else {
                        dbHelper.updateOutput(outputModel_1.getId(),
                                outputModel_1.getBodyType(), outputModel_1.getNumberType(),
                                outputModel_1.getBodyState0Output(), outputModel_1.getBodyState1Output(),"1");
                    }
                    // Every output report is stored under the same fixed label, whatever the slot.
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();


                } else if (strStatus.contains("\u0661")) {
                    // Reached for a single one, and also for any status holding the digit one
                    // together with a later code such as doubled two, because this test comes
                    // first.
                    if (outputModel_1.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_1.getId(),
                                outputModel_1.getBodyType(), outputModel_1.getNumberType(),
                                outputModel_1.getBodyState0Output(), outputModel_1.getBodyState1Output(),"1");
                    } else {
                        dbHelper.updateOutput(outputModel_1.getId(),
                                outputModel_1.getBodyType(), outputModel_1.getNumberType(),
                                outputModel_1.getBodyState0Output(), outputModel_1.getBodyState1Output(),"0");
                    }

                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();


                } else if (strStatus.contains("\u0662\u0662")) {
                    // Output two's doubled code applies only when no digit one appears in
                    // strStatus.
                    if (outputModel_2.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_2.getId(),
                                outputModel_2.getBodyType(), outputModel_2.getNumberType(),
                                outputModel_2.getBodyState0Output(), outputModel_2.getBodyState1Output(),"0");
                    } else {
                        dbHelper.updateOutput(outputModel_2.getId(),
                                outputModel_2.getBodyType(), outputModel_2.getNumberType(),
                                outputModel_2.getBodyState0Output(), outputModel_2.getBodyState1Output(),"1");
                    }
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();


                } else if (strStatus.contains("\u0662")) {
                    if (outputModel_2.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_2.getId(),
                                outputModel_2.getBodyType(), outputModel_2.getNumberType(),
                                outputModel_2.getBodyState0Output(), outputModel_2.getBodyState1Output(),"1");
                    } else {
                        dbHelper.updateOutput(outputModel_2.getId(),
                                outputModel_2.getBodyType(), outputModel_2.getNumberType(),
                                outputModel_2.getBodyState0Output(), outputModel_2.getBodyState1Output(),"0");
                    }

                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                } else if (strStatus.contains("\u0663\u0663")) {
                    // Output three's doubled code applies only when neither digit one nor digit
                    // two appears.
                    if (outputModel_3.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_3.getId(),
                                outputModel_3.getBodyType(), outputModel_3.getNumberType(),
                                outputModel_3.getBodyState0Output(), outputModel_3.getBodyState1Output(),"0");
                    } else {
                        dbHelper.updateOutput(outputModel_3.getId(),
                                outputModel_3.getBodyType(), outputModel_3.getNumberType(),
                                outputModel_3.getBodyState0Output(), outputModel_3.getBodyState1Output(),"1");
                    }
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();


                } else if (strStatus.contains("\u0663")) {
                    if (outputModel_3.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_3.getId(),
                                outputModel_3.getBodyType(), outputModel_3.getNumberType(),
                                outputModel_3.getBodyState0Output(), outputModel_3.getBodyState1Output(),"1");
                    } else {
                        dbHelper.updateOutput(outputModel_3.getId(),
                                outputModel_3.getBodyType(), outputModel_3.getNumberType(),
                                outputModel_3.getBodyState0Output(), outputModel_3.getBodyState1Output(),"0");
                    }

                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                } else if (strStatus.contains("\u0664\u0664")) {
                    // Output four's doubled code requires the absence of digits one to three.
                    if (outputModel_4.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_4.getId(),
                                outputModel_4.getBodyType(), outputModel_4.getNumberType(),
                                outputModel_4.getBodyState0Output(), outputModel_4.getBodyState1Output(),"0");
                    } else {
                        dbHelper.updateOutput(outputModel_4.getId(),
                                outputModel_4.getBodyType(), outputModel_4.getNumberType(),
                                outputModel_4.getBodyState0Output(), outputModel_4.getBodyState1Output(),"1");
                    }
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();


                } else if (strStatus.contains("\u0664")) {
                    if (outputModel_4.getNumberType().contains("0")) {
                        dbHelper.updateOutput(outputModel_4.getId(),
                                outputModel_4.getBodyType(), outputModel_4.getNumberType(),
                                outputModel_4.getBodyState0Output(), outputModel_4.getBodyState1Output(),"1");
                    } else {
                        dbHelper.updateOutput(outputModel_4.getId(),
                                outputModel_4.getBodyType(), outputModel_4.getNumberType(),
                                outputModel_4.getBodyState0Output(), outputModel_4.getBodyState1Output(),"0");
                    }

                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                } else if (strStatus.contains("\u0665\u0665")) {
                    // The fifth output row is reached only when digits one to four are all absent.
                    if (easyOutputModel.getNumberType().contains("0")) {
                        dbHelper.updateOutput(easyOutputModel.getId(),
                                easyOutputModel.getBodyType(), easyOutputModel.getNumberType(),
                                easyOutputModel.getBodyState0Output(), easyOutputModel.getBodyState1Output(),"0");
                    } else {
                        dbHelper.updateOutput(easyOutputModel.getId(),
                                easyOutputModel.getBodyType(), easyOutputModel.getNumberType(),
                                easyOutputModel.getBodyState0Output(), easyOutputModel.getBodyState1Output(),"1");
                    }
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                } else if (strStatus.contains("\u0665")) {
                    if (easyOutputModel.getNumberType().contains("0")) {
                        dbHelper.updateOutput(easyOutputModel.getId(),
                                easyOutputModel.getBodyType(), easyOutputModel.getNumberType(),
                                easyOutputModel.getBodyState0Output(), easyOutputModel.getBodyState1Output(),"1");
                    } else {
                        dbHelper.updateOutput(easyOutputModel.getId(),
                                easyOutputModel.getBodyType(), easyOutputModel.getNumberType(),
                                easyOutputModel.getBodyState0Output(), easyOutputModel.getBodyState1Output(),"0");
                    }
                    Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "پمپ", "");
                    dbHelper2.insertNewSms(smsModel);

                    dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                    activityListener();

                }
            } else {
                // Any sender-matched text that fits none of the formats is stored under the
                // generic label and opened in ShowSmsActivity in show mode. The activity listeners
                // are not called on this path.
                DatabaseHelper dbHelper2 = new DatabaseHelper(AppController.context);
                Sms smsModel = new Sms(strMsgSrc, strMsgBody, currentTime, "", "\u0633\u0627\u06cc\u0631", "");
                dbHelper2.insertNewSms(smsModel);

                dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
                startShowSmsActivity("show", strMsgSrc, messageText);
            }
        } catch (JSONException | ClassCastException | IndexOutOfBoundsException | NumberFormatException e) {
            // Malformed content of the listed kinds is logged and the rest of the message is
            // abandoned. Database writes made before the failure are left as they are.
            Log.w("###########", "malformed message from " + sender, e);
        } catch (Exception e){
            // Any other exception, for example a NullPointerException from a null value read here,
            // is rethrown unchecked and so propagates out of onReceive.
            throw new RuntimeException(e);
        }
    }

    /**
     * Notifies each screen whose static listener field is currently set, in a fixed order,
     * skipping null fields. The calls run synchronously on the thread running onReceive, so a slow
     * listener delays the rest of this receiver's work.
     */
    private void activityListener() {

        if (DetailDeviceActivity.deviceResponseListener != null) {
            DetailDeviceActivity.deviceResponseListener.onDeviceResponseListener();
        }

        if (AlarmNumberActivity.deviceResponseListener != null) {
            AlarmNumberActivity.deviceResponseListener.onDeviceResponseListener();

        }

        if (MainActivity.deviceResponseListener != null) {
            MainActivity.deviceResponseListener.onDeviceResponseListener();
        }
        if (MapsActivity.deviceResponseListener != null) {
            MapsActivity.deviceResponseListener.onDeviceResponseListener();
        }
        if (DetailDeviceGroupActivity.deviceResponseListener != null) {
            DetailDeviceGroupActivity.deviceResponseListener.onDeviceResponseListener();
        }
        if (InputActivity.deviceResponseListener != null) {
            InputActivity.deviceResponseListener.onDeviceResponseListener();
        }
    }

    //start showSmsActivity
    private void startShowSmsActivity(String state, String strMsgSrc, String messageText) {
        // The device is looked up by sender number to pass its name along. If the lookup yields
        // null, getName throws NullPointerException, which handleSms rethrows.
        DatabaseHelper dbHelper = databaseHelper;
        Device device;
        device = dbHelper.getDeviceFromNumber(strMsgSrc);
        // The target is addressed by package and class name strings, so renaming or moving
        // ShowSmsActivity breaks this launch without any compile error.
        Intent i = new Intent();
        i.setClassName("ir.lanratra.lanratra", "ir.lanratra.lanratra.activity.ShowSmsActivity");
        // The activity receives the body, device name, sender address and mode; the callers here
        // pass either "alert" or "show".
        i.putExtra("message", messageText);
        i.putExtra("name", device.getName());
        i.putExtra("address", strMsgSrc);
        i.putExtra("state", state);
        // NEW_TASK is required because the launch uses the application context rather than an
        // Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppController.context.startActivity(i);
    }

    /**
     * Handles add and delete replies. It stores the body, pulls a number out of the second «…»
     * pair, converts its digits and keeps the first token. For example, body "x «a» y «۰۹۱۲ ۳»"
     * gives strDelete " y «۰۹۱۲ ۳»", number "۰۹۱۲ ۳", decimalNumber "0912 3" and finalNumber
     * "0912".
     */
    private void splitMessage(String pattern, String sender, String messageText, Date currentTime) {
        DatabaseHelper dbHelper = databaseHelper;
        // The Sms row is written before parsing, so it is kept even when the extraction below
        // throws.
        Sms smsModel = new Sms(sender, messageText, currentTime, "", "\u0633\u0627\u06cc\u0631", "");
        dbHelper.insertNewSms(smsModel);

        Log.i("######_##_###", "messageBody:  " + messageText);
        Log.i("######_##_###", "after split:  " + messageText);
        // With no » at all, indexOf returns -1 and the whole text is kept. If strDelete then has
        // no », or its « comes after the », substring throws StringIndexOutOfBoundsException,
        // which handleSms logs as malformed.
        String strDelete = messageText.substring(messageText.indexOf("»") + 1);
        String number = strDelete.substring(strDelete.indexOf("«") + 1, strDelete.indexOf("»"));

        Log.i("######_##_###", "number:" + number);

        decimalNumber = arabicToDecimal(number);
        Log.i("######_##_###", "decimalNumber:" + decimalNumber);
        // Splitting on runs of whitespace drops anything after the number. A leading space inside
        // the brackets yields an empty first token, so finalNumber becomes "".
        String[] tokens = decimalNumber.split("\\s+");
        finalNumber = tokens[0];
        Log.i("######_##_###", "finalNumber:" + finalNumber);

        // Only the pattern strings "add" and "delete", which handleSms passes, cause a database
        // change; any other value is only logged.
        if (pattern.equals("add")) {
            // Here the first argument is the sender number, whereas the Pn keys in the JSON path
            // pass an alarm row id.
            dbHelper.updateAlarmDelivery(sender, finalNumber);
            dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
            // These replies notify only the alarm number screen, not the full set in
            // activityListener.
            if (AlarmNumberActivity.deviceResponseListener != null) {
                AlarmNumberActivity.deviceResponseListener.onDeviceResponseListener();
            }
        } else if (pattern.equals("delete")) {
            dbHelper.updateNullNumberInDevice(sender, finalNumber);
            dbHelper.updateDeviceUnLockTime(sender, "00/00/0000 00:00:00");
            if (AlarmNumberActivity.deviceResponseListener != null) {
                AlarmNumberActivity.deviceResponseListener.onDeviceResponseListener();
            }
        } else {
            Log.i("######_##_###", "else:");
        }
    }

    /**
     * Maps Arabic-Indic (U+0660 to U+0669) and Extended Arabic-Indic (U+06F0 to U+06F9) digits to
     * ASCII '0' to '9' by subtracting each block's offset. All other characters pass through, and
     * the length is unchanged. For example, U+0663 minus (0x0660 minus 0x30) is 0x33, the
     * character '3'. A null argument throws NullPointerException.
     */
    public static String arabicToDecimal(String str) {
        char[] chars = new char[str.length()];
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // The compound subtraction narrows back to char implicitly; a plain assignment of the
            // same expression would need a cast.
            if (ch >= 0x0660 && ch <= 0x0669) ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9) ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }
}
