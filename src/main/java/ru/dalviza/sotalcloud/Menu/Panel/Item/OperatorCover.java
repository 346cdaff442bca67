/*
 * Panel item for one operator. The static factory builds its OperatorCoverView and fills it with
 * the operator. A tap hands the operator to an optional delegate.
 */
package ru.dalviza.sotalcloud.Menu.Panel.Item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.dalviza.sotalcloud.Menu.Assets.Operator;

public class OperatorCover extends PanelItem<OperatorCoverView> {
    /**
     * Declared here with its own type, this field hides any inherited field of the same name
     * within this class. Taps are ignored while it is null.
     */
    @Nullable
    public Delegate delegate;

    @NonNull
    private final Operator operator;

    @NonNull
    public static OperatorCover create(@NonNull Context context, @NonNull Operator operator) {
        return new OperatorCover(context, operator);
    }

    private OperatorCover(@NonNull Context context, @NonNull Operator operator) {
        super(context, new OperatorCoverView(context));

        this.operator = operator;

        view.setOperator(operator);
    }

    public interface Delegate {
        void chooseOperator(@NonNull Operator operator);
    }

    @Override
    public void onTap() {
        if (null != delegate) {
            delegate.chooseOperator(operator);
        }
    }
}
