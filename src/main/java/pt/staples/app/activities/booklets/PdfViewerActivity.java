/*
 * Shows a local PDF file, whose absolute path arrives as PDF_FILENAME_ARG, in a PDFView with a
 * "page de total" label. Loading starts on the first onResume only. The view then calls back into
 * this activity: page changes update the label, load completion sets the total, and errors show a
 * toast and close the screen.
 */
package pt.staples.app.activities.booklets;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnErrorListener;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

import pt.staples.app.R;
import pt.staples.app.custom.StaplesConstants;
import pt.staples.app.managers.FacebookTrackingManager;

public class PdfViewerActivity extends Activity implements OnPageChangeListener, OnLoadCompleteListener, OnErrorListener {

    TextView pageNumbers;

    String pdfName;

    /**
     * Starts at 1 and is passed to defaultPage, and onPageChanged keeps it in step with the view.
     */
    Integer pageNumber = 1;
    /**
     * Stays at zero until loadComplete reports the page count.
     */
    int maxPage = 0;

    PDFView pdfView;

    boolean firstRenderDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pdf_viewer);

        pageNumbers = (TextView) findViewById(R.id.page_number);
        // maxPage is still 0 here, so the label reads "0 de 0" until the document loads.
        setPageNumber(maxPage); // initialize the viewer text.

        pdfView = (PDFView) findViewById(R.id.pdfview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FacebookTrackingManager.getInstance().trackFBInstall(this);
        maybeStartLoading();
    }

    private void maybeStartLoading() {
        // The flag keeps later resumes of this instance from reloading the file and resetting it
        // to the first page.
        if (!firstRenderDone) {
            pdfName = getIntent().getStringExtra(
                    StaplesConstants.PDF_FILENAME_ARG);
            display(pdfName, true);
            firstRenderDone = true;
        }
    }

    private void display(String filePath, boolean jumpToFirstPage) {
        // A true flag resets the page to 1 before the file is loaded.
        if (jumpToFirstPage)
            pageNumber = 1;

        File file = new File(filePath);

        pdfView.fromFile(file).defaultPage(pageNumber)
                .backgroundColor(getResources().getColor(R.color.services_list_text))
                .onPageChange(this).onLoad(this).onError(this).load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        this.pageNumber = page;
        setPageNumber(pageNumber);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setPageNumber(int page) {
        // For example, page 3 of a 12-page file gives "3 de 12".
        String pages = String.valueOf(page) + " de " + String.valueOf(maxPage);

        pageNumbers.setText(pages);
    }

    private boolean displaying(String fileName) {
        return fileName.equals(pdfName);
    }

    @Override
    public void loadComplete(int nbPages) {
        maxPage = nbPages; // this is what is displayed next to the current page number in the viewer
        setPageNumber(pageNumber);
    }

    @Override
    public void error(Exception ex) {
        Toast.makeText(this, getText(R.string.cant_open_file_error_message), Toast.LENGTH_LONG).show();
        // Any load error closes the screen after the toast, so the user returns to the screen the
        // viewer was opened from.
        finish();
    }
}
