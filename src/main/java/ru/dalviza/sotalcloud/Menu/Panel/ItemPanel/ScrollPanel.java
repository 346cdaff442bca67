/*
 * Shows panel items inside a horizontal scroll view and calls updateChildrenState on every scroll
 * reported by the view's delegate. Item views are added to the view's container in list order.
 */
package ru.dalviza.sotalcloud.Menu.Panel.ItemPanel;

import android.content.Context;
import android.support.annotation.NonNull;

import io.reactivex.Single;

import java.util.List;

import ru.dalviza.sotalcloud.Menu.Panel.Item.PanelItem;
import ru.dalviza.sotalcloud.Utility.View.CustomHorizontalScrollView;

public class ScrollPanel extends ItemListPanel<ScrollPanelView> {
    public ScrollPanel(@NonNull Context context, Single<List<PanelItem>> itemListSingle) {
        super(context, new ScrollPanelView(context), itemListSingle);
        view.setDelegate(new CustomHorizontalScrollView.Delegate() {
            @Override
            public void didScroll(int scrollX) {
                updateChildrenState();
            }
        });
    }

    protected void setItemList(@NonNull List<PanelItem> newItemList) {
        super.setItemList(newItemList);
    }

    protected void clearContainer() {
        view.itemContainer().removeAllViews();
    }

    protected void updateItemContainer() {
        // Appends each item view in itemList order without clearing first; clearContainer is the
        // method that removes existing views.
        for (int i = 0; i < itemList.size(); ++i) {
            final PanelItem item = itemList.get(i);

            view.itemContainer().addView(item.view);
        }
    }
}
