/*
 * Bottom sheet fragment whose content is inflated from the item_useful_device layout, with no
 * other behavior; the empty public constructor lets the framework recreate it.
 */
package ir.lanratra.lanratra.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.lanratra.lanratra.R;

public class LoginBottomSheetDialog extends BottomSheetDialogFragment {

    public LoginBottomSheetDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.item_useful_device, container, false);
        return v;
    }
}
