/*
 * Shows the brand's menu entries in a ListView and opens the one the user taps. Entries come from
 * the current brand's menu_items, or from RequestManager's menu PDFs when the brand or its items
 * are missing, and are sorted by order_by before being handed to AdapterMenuBrands. A tap opens
 * either ActivityPDF_ or ActivityWebView_, depending on the entry's type and link, and onPause
 * stops PositionManager.
 */
package ru.quarorel.dpsorder.fragments;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityPDF_;
import ru.quarorel.dpsorder.ActivityWebView_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.AdapterMenuBrands;
import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_menu_brand)
public class FragmentBrandMenu extends BaseDPSOrderFragment {

    @ViewById
    ListView list;
    @ViewById
    View menuLayout;

    AdapterMenuBrands adapter;

    @AfterViews
    void initFragment() {

        adapter = new AdapterMenuBrands(getActivity());

        final Brand brand = Settings.getBrand();
        List<BrandItemModel> menuPdf = null;
        // Copies the brand's list so that the sort below does not reorder the brand's own
        // collection.
        if (brand != null && brand.menu_items != null) menuPdf = new ArrayList<>(brand.menu_items);
        // Fallback used when there is no brand or the brand has no menu items.
        if (menuPdf == null) menuPdf = new ArrayList<>(RequestManager.getInstance().getMenuPdf());

        Collections.sort(menuPdf, new Comparator<BrandItemModel>() {
            @Override
            public int compare(BrandItemModel o1, BrandItemModel o2) {
                // Ascending by order_by: values 3 and 1 give 2, which is positive, so the entry
                // with 1 comes first.
                return o1.order_by - o2.order_by;
            }
        });

        adapter.addAll(menuPdf);

        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.PDF_MENU_LIST_PAGE);
    }

    @ItemClick
    void list(int position) {
        BrandItemModel item = adapter.getItem(position);
        // Entries with a null type, or a type other than 0 or 1, do nothing on tap.
        if (item != null && item.type != null) {
            switch (item.type) {
                case 0:
                    // открываем PDF
                    ActivityPDF_.intent(getActivity())
                            .name(item.name)
                            .url(item.menu_file)
                            .start();
                    break;
                case 1:
                    // открываем ссылку
                    if (item.link != null && item.link.endsWith(".pdf")) {
                        ActivityPDF_.intent(getActivity())
                                .name(item.name)
                                .url(item.link)
                                .start();
                    } else {
                        ActivityWebView_.intent(getActivity())
                                .name(item.name)
                                .url(item.link)
                                .start();
                    }
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from stopping PositionManager is swallowed, so onPause always completes.
        try {
            PositionManager.getInstance().stop();
        } catch (Exception ignored) {}
    }
}
