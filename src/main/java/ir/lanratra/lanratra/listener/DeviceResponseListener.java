/*
 * Single callback method with no arguments and no return value.
 */
package ir.lanratra.lanratra.listener;

public interface DeviceResponseListener {
    void onDeviceResponseListener();
}
