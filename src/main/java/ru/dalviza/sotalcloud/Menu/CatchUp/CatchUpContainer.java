/*
 * Builds the vertical catch-up screen: a banner row on top, then one titled row for each channel
 * that has schedule entries. Each channel row is a CatchUpPanel wrapped in a PanelContainer, and
 * the panels are also kept in catchUpPanelList, whose index is the row number minus one because
 * row 0 is the banner. The superclass requests rows through showRow and freeRow, which fill or
 * release a panel's covers. Up and Down move remote selection between channel panels once the
 * selected panel has declined the key, and the scroll view follows the deepest selected element.
 */
package ru.dalviza.sotalcloud.Menu.CatchUp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;

import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Base.VisualElement;
import ru.dalviza.sotalcloud.Menu.MassiveContentPanel;
import ru.dalviza.sotalcloud.Menu.Module.ComplexModuleView;
import ru.dalviza.sotalcloud.Menu.Panel.Banner.BannerPanelItem;
import ru.dalviza.sotalcloud.Menu.Panel.Block.PanelContainer;
import ru.dalviza.sotalcloud.Menu.Panel.ItemPanel.AutoScrollPanel;
import ru.dalviza.sotalcloud.Menu.Panel.Panel;
import ru.dalviza.sotalcloud.Net.BannerRequest;
import ru.dalviza.sotalcloud.Utility.RemoteDeviceService;
import ru.dalviza.sotalcloud.Utility.Style.ViewService;

public class CatchUpContainer extends MassiveContentPanel<ComplexModuleView, Panel> {
    @NonNull private final List<CatchUpPanel> catchUpPanelList = new ArrayList<>();
    private Panel bannerPanel;
    private Panel containerPanel;

    /**
     * The banner is added before setContainer, so it is the first child and the first view in the
     * panel container, matching row 0.
     */
    public CatchUpContainer(@NonNull Context context) {
        super(context, new ComplexModuleView(context));
        addBannerPanel();
        setContainer(view.scrollView());
    }

    /**
     * Can be called repeatedly as more channels load; each call appends rows, then reloadContent
     * lets the superclass recompute which rows are shown.
     */
    public void addChannels(@NonNull List<Channel> channelList) {
        createChannelPanels(channelList);

        reloadContent();
    }

    /**
     * Row height is taken from the first channel container's measured size; before any channel row
     * exists nothing changes.
     */
    public void update() {
        if (containerPanel != null) {
            setRowHeight(ViewService.getViewSize(containerPanel.view).height);
        }
    }

    private void createChannelPanels(@NonNull List<Channel> channelList) {
        for (Channel channel : channelList) {
            // Channels without schedule entries get no row, so row numbers count only channels
            // that have programs.
            if (channel.scheduleList == null || channel.scheduleList.size() == 0) continue;

            final CatchUpPanel panel = new CatchUpPanel(context, channel.scheduleList);
            catchUpPanelList.add(panel);
            List<Panel> panelList = new ArrayList<>();
            panelList.add(panel);
            PanelContainer container = new PanelContainer(context);
            container.setTitle(channel.title);
            container.setShowTitleUnderlines(false);
            container.setPanelList(panelList);
            container.setButtonTitle(null);
            // Only the first container is kept, as the size sample used by update.
            if (containerPanel == null) {
                containerPanel = container;
            }
            addChild(container);
            // The container's view is added to the layout here; addChild only links it into the
            // element tree.
            view.panelContainer().addView(container.view);
        }
    }

    private void addBannerPanel() {
        // The banner items are fetched asynchronously, and the auto-scroll panel receives the
        // pending Single.
        Single itemList = BannerRequest.load().catchup().getUIRequest().map(BannerPanelItem.parseFunction(context));
        bannerPanel = new AutoScrollPanel(context, itemList);
        addChild(bannerPanel);
        view.panelContainer().addView(bannerPanel.view);
    }

    @Override
    @NonNull
    protected Completable showRow(int row) {
        // row 0 is the banner panel
        if (row == 0 || row > catchUpPanelList.size())
            return Completable.complete();
        // fromAction defers panel.show until the returned Completable is subscribed.
        final CatchUpPanel panel = catchUpPanelList.get(row-1);
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                panel.show();
            }
        });
    }

    @Override
    protected void freeRow(int row) {
        // Row 0 and rows past the end are ignored, so freeing the banner row never touches a
        // panel.
        if (row <= 0 || row > catchUpPanelList.size()) return;
        CatchUpPanel panel = catchUpPanelList.get(row-1);
        panel.hide();
    }

    @Override
    protected int getRowHeight(int row) {
        // The banner row's height is measured from its view; every other row uses the superclass
        // value.
        if (row == 0) return ViewService.getViewSize(bannerPanel.view).height;
        return super.getRowHeight(row);
    }

    @Override
    @Nullable
    protected List<? extends VisualElement> selectionList() {
        // Only channel panels take selection; the banner is never selected from here.
        return catchUpPanelList;
    }

    @Override
    public boolean handleRemoteKey(RemoteDeviceService.Key key, int action, KeyEvent event) {
        boolean result;
        // The selected panel gets the key first, so Left and Right move within a row and only the
        // keys it leaves unused move between rows.
        if (super.handleRemoteKey(key, action, event)) {
            result = true;
        } else switch (key) {
            case Left:
                result = false;
                break;
            case Right:
                result = false;
                break;
            case Up:
                result = selectPrevious();
                break;
            case Down:
                result = selectNext();
                break;
            default:
                result = false;
        }

        // Scrolls after every key, handled or not, so the selected cover stays in view.
        VisualElement selection = getLeafSelection();
        if (selection != null) {
            view.scrollToView(selection.view);
        }

        return result;
    }

    @Override
    @NonNull
    protected Panel generateView() {
        return null;
    }
}
