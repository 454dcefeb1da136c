/*
 * Callbacks an alarm list raises on a row click or delete.
 */
package ir.lanratra.lanratra.listener;

public interface AlarmClickListener {
    void onClick(int position, int isActive);

    void onDelete(int position, int senderId, String name);

}
