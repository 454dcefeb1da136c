/*
 * Callbacks carrying a view and position: a click, or an inactive notice with a mode string.
 */
package ir.lanratra.lanratra.listener;

import android.view.View;

public interface InputClickListener {
    void onClick(View view, int position);
    void inputInactive(View view, int position, String mode);

}
