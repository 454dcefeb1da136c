/*
 * A value object for one alarm-number slot: the number, the device it belongs to, and a state
 * text.
 */
package ir.lanratra.lanratra.model;

/**
 * One of a device's alarm-number slots; state "1" once the board has confirmed the number, "0"
 * until then.
 */
public class AlarmNumber {
    private int id;
    private String number, deviceNumber, state;

    /**
     * Used before the slot has a database id, so id stays 0.
     */
    public AlarmNumber(String number, String deviceNumber, String state) {
        this.number = number;
        this.deviceNumber = deviceNumber;
        this.state = state;
    }

    public AlarmNumber(int id, String number, String deviceNumber, String state) {
        this.id = id;
        this.number = number;
        this.deviceNumber = deviceNumber;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public String getState() {
        return state;
    }
}
