/*
 * Plain mutable record for a device: an int id plus name, number, lock time, group id and kind id,
 * all kept as text. The five-argument constructor leaves id at its default 0, while the
 * six-argument one sets it. No accessor converts or checks its value, so null and empty strings
 * pass through unchanged.
 */
package ir.lanratra.lanratra.model;

public class Device {
    private int id;
    private String name, number, deviceGroupId, kindDeviceId, lockTime;

    /**
     * Watch the argument order: lockTime comes before deviceGroupId and kindDeviceId, unlike the
     * field declaration. Since all five are Strings, swapped arguments still compile.
     */
    public Device(String name, String number, String lockTime, String deviceGroupId, String kindDeviceId) {
        this.name = name;
        this.number = number;
        this.lockTime = lockTime;
        this.deviceGroupId = deviceGroupId;
        this.kindDeviceId = kindDeviceId;
    }

    public Device(int id, String name, String number, String lockTime, String deviceGroupId, String kindDeviceId) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.lockTime = lockTime;
        this.deviceGroupId = deviceGroupId;
        this.kindDeviceId = kindDeviceId;
    }

    /**
     * Reads the same field as getDeviceGroupId, and setDeviceGroup writes that same field, so
     * either pair can be used.
     */
    public String getDeviceGroup() {
        return deviceGroupId;
    }

    public void setDeviceGroup(String deviceGroup) {
        this.deviceGroupId = deviceGroup;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLockTime() {
        return lockTime;
    }

    public void setLockTime(String lockTime) {
        this.lockTime = lockTime;
    }

    public String getDeviceGroupId() {
        return deviceGroupId;
    }

    public void setDeviceGroupId(String deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    public String getKindDeviceId() {
        return kindDeviceId;
    }

    public void setKindDeviceId(String kindDeviceId) {
        this.kindDeviceId = kindDeviceId;
    }
}
