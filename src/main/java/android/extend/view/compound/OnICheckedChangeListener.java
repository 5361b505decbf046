package android.extend.view.compound;

import android.widget.CompoundButton;

/**
 * Checked-change callback that also tells whether the change followed a user touch.
 */
public interface OnICheckedChangeListener
{
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked, boolean fromUser);
}
