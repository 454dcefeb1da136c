/*
 * Holds one scheduled switching action with its time, label, seven day flags, enabled flag and
 * target device output, and can be passed through a Parcel. writeToParcel and the private Parcel
 * constructor handle the fields in the same order, and that shared order is what lets CREATOR
 * rebuild the Alarm. A new field must go in at the same place in both methods. The no-argument
 * constructor creates keys 0 to 6 with the value false, so the database helper's loop over days
 * finds all seven.
 */
package ir.lanratra.lanratra.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * A scenario: at its time, on its days (seven entries, Monday first), it switches one pump output
 * of a device on ("1") or off ("0"). It travels to AlarmReceiver inside a Bundle.
 */
public final class Alarm implements Parcelable {
    private long id;
    private long time;
    private String label = "";
    private SparseBooleanArray days = new SparseBooleanArray();
    private boolean isEnabled = true;
    private String device = "", output = "", outputState = "";

    public Alarm() {
        for (int day = 0; day < 7; day++) {
            days.put(day, false);
        }
    }

    private Alarm(Parcel in) {
        id = in.readLong();
        time = in.readLong();
        label = in.readString();
        // Replaces the seven-entry array made by the field initializer with the one read from the
        // parcel.
        days = in.readSparseBooleanArray();
        isEnabled = in.readByte() != 0;
        device = in.readString();
        output = in.readString();
        outputState = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The id doubles as the notification id and the request code of the alarm's PendingIntents.
     */
    public int notificationId() {
        // The cast keeps the low 32 bits of the id, so ids up to Integer.MAX_VALUE pass through
        // unchanged.
        return (int) id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public SparseBooleanArray getDays() {
        return days;
    }

    /**
     * Adds the key if it is missing and overwrites it if it exists; the database helper reads and
     * writes only keys 0 to 6.
     */
    public void setDay(int day, boolean isSet) {
        days.put(day, isSet);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getOutputState() {
        return outputState;
    }

    public void setOutputState(String outputState) {
        this.outputState = outputState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(time);
        dest.writeString(label);
        dest.writeSparseBooleanArray(days);
        // The boolean is written as a byte, 1 or 0, and read back in the constructor as not equal
        // to 0.
        dest.writeByte((byte) (isEnabled ? 1 : 0));
        dest.writeString(device);
        dest.writeString(output);
        dest.writeString(outputState);
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}
