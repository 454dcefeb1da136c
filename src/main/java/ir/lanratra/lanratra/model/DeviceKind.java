/*
 * Mutable record pairing an int kind id with a kind name, with plain getters and setters that do
 * no checks.
 */
package ir.lanratra.lanratra.model;

public class DeviceKind {
    private int deviceKindId;
    private String deviceKindName;


    /**
     * The id stays 0 until setDeviceKindId is called.
     */
    public DeviceKind(String deviceKindName) {
        this.deviceKindName = deviceKindName;
    }

    public DeviceKind(int deviceKindId, String deviceKindName) {
        this.deviceKindId = deviceKindId;
        this.deviceKindName = deviceKindName;
    }

    public int getDeviceKindId() {
        return deviceKindId;
    }

    public void setDeviceKindId(int deviceKindId) {
        this.deviceKindId = deviceKindId;
    }

    public String getDeviceKindName() {
        return deviceKindName;
    }

    public void setDeviceKindName(String deviceKindName) {
        this.deviceKindName = deviceKindName;
    }
}
