/*
 * Selectable view that shows an operator's name and network icon, with margins scaled to the
 * device.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Assets.Operator;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.Inset;
import ru.dalviza.sotalcloud.Utility.Device;
import ru.dalviza.sotalcloud.Utility.View.NetImageView;

public class OperatorCoverView extends BaseSelectionView {
    public OperatorCoverView(@NonNull Context context) {
        super(context, R.layout.panel_operator);
    }

    public void setOperator(@NonNull Operator operator) {
        {
            TextView label = findViewById(R.id.name_label);
            label.setText(operator.title);
        }

        {
            NetImageView imageView = findViewById(R.id.image_view);
            imageView.setLink(operator.icon);
        }
    }

    @NonNull
    @Override
    public Inset getMarginInset() {
        // 10 times the device scale, rounded: a scale of 1.5 gives 15. The fourth position, which
        // other covers use for the bottom margin, stays 0.
        int offset = Math.round(10.0f * Device.getScale());
        return new Inset(offset, offset, offset, 0);
    }
}
