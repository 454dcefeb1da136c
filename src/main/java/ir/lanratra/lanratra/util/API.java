package ir.lanratra.lanratra.util;

/**
 * Notification channel and id shared by the keep-running notice.
 */
public class API {
    public static final String CHANNEL_ID = "lanratra_channel";
    public static final String NOTIFICATION_CHANNEL_NAME = "لانراترا";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "دریافت پیامک دستگاه ها";
    /**
     * One fixed id, so posting the notice again replaces it instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1001;
}
