/*
 * Purchase screen whose label shows the localized "purchase_proceed" text in black, followed by a
 * blue portal text. A click opens the saved operator's customer portal with the stored
 * authorisation token in place of %token%. Both the click and the portal text depend on the saved
 * operator info having a non-empty customer_portal_url.
 */
package ru.dalviza.sotalcloud.Menu.Module.Info;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import ru.dalviza.sotalcloud.Menu.Base.BaseLayoutView;
import ru.dalviza.sotalcloud.Menu.TopBar.TopBarTitle;
import ru.dalviza.sotalcloud.Net.OperatorInfoRequest;
import ru.dalviza.sotalcloud.R;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.LocaleService;

public class PurchaseModule extends ru.dalviza.sotalcloud.Menu.Module.Module {

    public PurchaseModule(@NonNull final Context context) {
        super(context, new BaseLayoutView(context, R.layout.module_purchase));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without saved operator info or a non-empty portal URL, a click does nothing.
                if (OperatorInfoRequest.getSavedOperatorInfo() != null && OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url != null &&
                        !OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url.isEmpty()) {
                    String token = DataManager.loadData(context, "Authorisation token");
                    String url = OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url.replace("%token%", token);
                    delegate.showWebSite(url);
                }
            }
        });

        LocaleService.Locale locale = LocaleService.shared.getCurrentLocale(context);
        TextView textView = (TextView) view.findViewById(R.id.purchase_label);
        // The trailing space separates this text from the portal text appended below.
        Spannable spannable = new SpannableString(locale.value("purchase_proceed") + " ");
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        String customerUri = null;
        if (OperatorInfoRequest.getSavedOperatorInfo() != null && OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url != null &&
                !OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url.isEmpty()) {
            try {
                // The URL is assigned before cutting. If it has no "/", substring throws on index
                // -1 and the full URL is kept; otherwise "a/b/c" becomes "a/b".
                customerUri = OperatorInfoRequest.getSavedOperatorInfo().customer_portal_url;
                customerUri = customerUri.substring(0, customerUri.lastIndexOf("/"));
            } catch (Exception ignored) {

            }
        }
        // With no portal URL, the localized "menu_accounts" text is shown instead.
        Spannable portal = new SpannableString(customerUri == null ? " " + locale.value("menu_accounts") : customerUri);
        portal.setSpan(new ForegroundColorSpan(Color.BLUE), 0, portal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(portal);
    }

    @Override
    public void updateTitle(@NonNull TopBarTitle titleBar) {
        titleBar.setTitle("purchase_module_title");
    }
}
