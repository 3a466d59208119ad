package com.lorlatra.common.gdpr.ui.customAlert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valdarix.adjh.R;

/**
 * An image checkbox: a tap toggles the checked state, which shows as the on or off image.
 */
public class CustomImageView extends ImageView {
    private boolean checked;
    private CheckStateChange onCheckStateChange;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Matches the initial checked value of false.
        setImageResource(R.drawable.dbtgdpr_check_off);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through setChecked so a tap also reaches the listener.
                setChecked(!checked);
            }
        });
    }

    /**
     * The listener hears every change of state, whether from a tap or from this call.
     */
    public void setChecked(boolean checked) {
        // Setting the current value again only reloads the image; the listener is not called.
        boolean changed = this.checked != checked;
        this.checked = checked;
        setImageResource(checked ? R.drawable.dbtgdpr_check_on : R.drawable.dbtgdpr_check_off);
        if (changed && onCheckStateChange != null) {
            onCheckStateChange.stateChange(checked);
        }
    }

    /**
     * Registering a listener does not report the current state; pass null to stop notifications.
     */
    public void setOnCheckStateChange(CheckStateChange onCheckStateChange) {
        this.onCheckStateChange = onCheckStateChange;
    }

    public interface CheckStateChange {
        void stateChange(boolean state);
    }
}
