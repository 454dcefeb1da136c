/*
 * Callbacks for a list item: a click with view and position, or a delete with a phone number.
 */
package ir.lanratra.lanratra.listener;

import android.view.View;

public interface ItemClickListener {
    void onClick(View v, int position);

    void onDelete(int position, String phoneNumber);

}
