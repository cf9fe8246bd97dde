/*
 * Shows a PDF named by the url extra. On view setup it sets the action-bar title from the name
 * extra, shows a progress indicator and starts downloadFile. downloadFile fetches the file off the
 * UI thread and hands it to onFileLoad on the UI thread, which hides the progress and renders the
 * file; the home button finishes the activity.
 */
package ru.quarorel.dpsorder;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.activity_pdf)
public class ActivityPDF extends BaseDPSOrderActivity {

    @ViewById
    PDFView pdfView;

    @Extra
    String url;
    @Extra
    String name;

    @AfterViews
    void initActivity(){

        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);

        Utils.showProgress(this);

        downloadFile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.PDF_MENU_PAGE);
    }

    @OptionsItem(android.R.id.home)
    void home(){
        finish();
    }

    @Background
    void downloadFile(){

        // The download result goes straight to onFileLoad, which the @UiThread annotation moves
        // back to the main thread.
        onFileLoad(Utils.downloadPdf(url));
    }

    @UiThread
    void onFileLoad(File file){

        Utils.hideProgress();

        // A null file leaves pdfView empty; the progress is hidden in either case.
        if(file != null) {
            pdfView.fromFile(file)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(true)
                    .enableDoubletap(true)
                    .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                    .pageFitPolicy(FitPolicy.WIDTH) // mode to fit pages in the view
                    .load();
        }
    }
}
