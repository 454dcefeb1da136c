package ir.lanratra.lanratra.util;

import ir.lanratra.lanratra.model.Alarm;

public class AlarmUtils {
    /**
     * A scenario runs only while it is enabled and has at least one day set.
     */
    public static boolean isAlarmActive(Alarm alarm) {
        if (!alarm.isEnabled()) {
            return false;
        }
        // Only entries present count. With no day set, or an empty array, the result is false.
        for (int i = 0; i < alarm.getDays().size(); i++) {
            if (alarm.getDays().valueAt(i)) {
                return true;
            }
        }
        return false;
    }
}
