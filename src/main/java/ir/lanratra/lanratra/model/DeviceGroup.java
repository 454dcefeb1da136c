package ir.lanratra.lanratra.model;

/**
 * Device group; the name-only constructor leaves the id at 0 until the row is saved.
 */
public class DeviceGroup {
    private int deviceGroupId;
    private String deviceGroupName;

    public DeviceGroup(String deviceGroupName) {
        this.deviceGroupName = deviceGroupName;
    }

    /**
     * Takes the id as given. Nothing checks it, so 0 here looks the same as an unsaved group.
     */
    public DeviceGroup(int deviceGroupId, String deviceGroupName) {
        this.deviceGroupId = deviceGroupId;
        this.deviceGroupName = deviceGroupName;
    }

    public int getDeviceGroupId() {
        return deviceGroupId;
    }

    public String getDeviceGroupName() {
        return deviceGroupName;
    }
}
