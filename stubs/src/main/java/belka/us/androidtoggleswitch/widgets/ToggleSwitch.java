// Stand-in for AndroidToggleSwitch (not served by any registry): two choices side by side, one checked at a time;
// the labels come from the textToggleLeft and textToggleRight attributes.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class ToggleSwitch extends LinearLayout {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private final RadioGroup group;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        String[] labels = {attrs.getAttributeValue(RES_AUTO, "textToggleLeft"),
                attrs.getAttributeValue(RES_AUTO, "textToggleRight")};
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(labels[i]);
            group.addView(button);
        }
        group.check(1);
        addView(group);
    }

    /** 0 for the left choice, 1 for the right one. */
    public int getCheckedTogglePosition() {
        return group.getCheckedRadioButtonId() - 1;
    }
}
