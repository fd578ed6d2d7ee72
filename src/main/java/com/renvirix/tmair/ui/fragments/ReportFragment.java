/*
 * Base class for report screens that turns report views into a multi-page letter-size PDF and
 * passes it to a share chooser. Choosing the share menu item runs a storage permission check.
 * createShareRequest then opens the output file, builds the three fonts and calls
 * populatePdfContent, which starts each page with createPdfPage and stacks rendered view bitmaps
 * below the header. createPdfPage records where its header ends in yHeaderEnd, and
 * populatePdfContent reads that field to place its cursor. Data and filter changes flow into
 * loadData, generateReportData and updateChart, which are empty here and left for subclasses to
 * override.
 */
package com.renvirix.tmair.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.lorvotor.controls.CategoryXAxis;
import com.lorvotor.controls.DataChartView;
import com.lorvotor.controls.HorizontalStackedSeriesBase;
import com.lorvotor.controls.NumericYAxis;
import com.lorvotor.controls.StackedAreaSeries;
import com.lorvotor.controls.StackedFragmentSeries;
import com.renvirix.tmair.Model.Brushes;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.StackData;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.utils.FileUtils;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PermissionUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.pdfjet.Align;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.Letter;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.Text;
import com.pdfjet.TextBox;
import com.pdfjet.TextLine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportFragment extends SelectionFragment {
    private static final String TAG = ReportFragment.class.getSimpleName();

    public static final String PRETITLE = "TRUE MANAGER AIR - ";

    /**
     * Created once per class load with the default locale; the long weekday form begins the
     * printed timestamp in the PDF footer.
     */
    protected static SimpleDateFormat dayOfTheWeekShortDateFormat = new SimpleDateFormat("EEE");
    protected static SimpleDateFormat dayOfTheWeekLongDateFormat = new SimpleDateFormat("EEEE");
    /**
     * Format patterns for a number followed by its unit, either whole or to one decimal place.
     */
    protected static String FORMAT_INT_STRING = "%d %s";
    protected static String FORMAT_FLOAT1_STRING = "%.1f %s";

    protected static final int REPORT_TOP_MARGIN = 20;
    protected static final int REPORT_ANIMATION_DURATION = 3000;
    /**
     * ARGB chart fills with alpha byte 0x7f, about half opaque, so stacked areas blend; the red,
     * orange, green and yellow ones colour the target range bands.
     */
    protected static final int REPORT_COLOR_NIPRO_BLUE_50 = 0x7f0F5381;
    protected static final int REPORT_COLOR_GREEN = 0x7fB0D135;
    protected static final int REPORT_COLOR_YELLOW = 0x7fFFDD00;
    protected static final int REPORT_COLOR_ORANGE = 0x7fFF8100;
    protected static final int REPORT_COLOR_RED = 0x7fEC231A;

    /**
     * Fully opaque colours (alpha 0xff), unlike the half-transparent fills above.
     */
    protected static final int REPORT_AVG_ALL = 0xff778899;
    protected static final int REPORT_AVG_PRE = 0xffB0C4DE;
    protected static final int REPORT_AVG_POST = 0xffDCDCDC;
    protected static final int REPORT_COLOR_RED_100 = 0xffEC231A;
    protected static final int REPORT_COLOR_GREEN_100 = 0xffB0D135;

    /**
     * Read from preferences in onCreate together with the unit of measure.
     */
    protected TargetRangeItem[] glucoseTargetRanges;
    protected UnitOfMeasure prefUnitOfMeasure;

    protected static final int REPORT_COLOR_COUNT = 0xffFF00FF;

    /**
     * Device-localised formats set in onCreate; the long date and time forms fill the footer
     * timestamp.
     */
    protected DateFormat deviceLongDateFormat;
    protected DateFormat deviceMediumDateFormat;
    protected DateFormat deviceTimeFormat;
    protected View rootView;

    /**
     * PDF margins in points, where 72 points is one inch; on a portrait letter page 612 points
     * wide this leaves 612 - 72 - 72 = 468 points of content width.
     */
    protected static final int PDF_MARGIN_TOP = 72;
    protected static final int PDF_MARGIN_BOTTOM = PDF_MARGIN_TOP;
    protected static final int PDF_MARGIN_LEFT = 72;
    protected static final int PDF_MARGIN_RIGHT = PDF_MARGIN_LEFT;

    /**
     * Y position just below the header of the page most recently built by createPdfPage;
     * populatePdfContent resets its cursor to it on each new page.
     */
    protected float yHeaderEnd;

    /**
     * Created for each document in createShareRequest; createPdfPage uses all three, so they must
     * be set before populatePdfContent runs.
     */
    Font fTitle;
    Font fRegular;
    Font fFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefUnitOfMeasure = UnitOfMeasure.getByValue(PrefsUtils.getUOM(context));
        glucoseTargetRanges = PrefsUtils.getGlucoseTargetRanges(context);
        deviceTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
        deviceMediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        deviceLongDateFormat = android.text.format.DateFormat.getLongDateFormat(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The share item builds the PDF and opens the chooser; every other item goes to the
        // superclass.
        if (id == R.id.menu_share) {
            createPdfAndEmail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the PDF as a stream extra with a read grant so the app the user picks in the chooser
     * can open the content URI.
     */
    private void shareDocument(Uri nipro_file) {
        Intent sharedIntent = new Intent();
        sharedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sharedIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sharedIntent.setAction(Intent.ACTION_SEND);
        sharedIntent.setType("application/pdf");
        sharedIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_true_manager_air));
        sharedIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.email_body_text));
        sharedIntent.putExtra(Intent.EXTRA_STREAM, nipro_file);
        startActivity(Intent.createChooser(sharedIntent, context.getString(R.string.email_sharing_text)));
    }

    /**
     * Report title, upper-cased after PRETITLE in the first header line of each PDF page.
     */
    public String getPdfReportName() {
        return getResources().getString(R.string.text_nipro_report);
    }

    /**
     * Name of the file that createShareRequest writes the PDF to.
     */
    public String getPdfFileName() {
        return getResources().getString(R.string.file_generic_report);
    }

    /**
     * Views rendered into the PDF, in list order; by default the window's whole root view, so the
     * PDF shows the screen as it is drawn.
     */
    public List <View> getReportView() {
        List <View> list = new ArrayList<>();
        list.add(context.getWindow().getDecorView().getRootView());
        return list;
    }

    @Override
    public void setData(List<DataEntryItem> results) {
        LogUtils.logd(TAG, "setData() fired;");
        super.setData(results);
        refreshFragmentChart();
    }

    @Override
    public void setDaysFilter(String daysFilter) {
        // A new day or meter filter triggers a reload through the loadData hook.
        super.setDaysFilter(daysFilter);
        loadData();
    }

    @Override
    public void setMetersFilter(List<String> sources) {
        super.setMetersFilter(sources);
        loadData();
    }

    protected void loadData() {
        // override me
    }

    /**
     * Order matters: report data is generated before the chart is updated from it.
     */
    protected void refreshFragmentChart() {
        generateReportData();
        updateChart();
    }

    @Override
    public void syncCompleteEvent() {
        // override me
    }

    protected void generateReportData() {
        // override me
    }

    protected void updateChart() {
        // override me
    }

    /**
     * Builds a stacked area series on two new axes with hidden labels, all fed by one StackData
     * source, and adds four fragments whose value member paths Hypo, Low, Normal and High select
     * the stacked values, coloured red, orange, green and yellow in that order.
     */
    protected static HorizontalStackedSeriesBase getTargetRangeSeries(Context context, DataChartView chart)
    {
        StackData ds = new StackData(context);

        CategoryXAxis xAxis = new CategoryXAxis();
        NumericYAxis yAxis = new NumericYAxis();

        chart.addAxis(xAxis);
        chart.addAxis(yAxis);

        xAxis.setDataSource(ds);

        xAxis.setLabel("Label");
        xAxis.setLabelsVisible(false);
        yAxis.setLabelsVisible(false);
        // Zero-thickness white major lines keep grid lines out of the band.
        yAxis.setMajorStrokeThickness(0.0);
        yAxis.setMajorStroke(Brushes.White);

        HorizontalStackedSeriesBase series = GetHorizontalStackedSeriesBase(
                xAxis,
                yAxis,
                StackedAreaSeries.class,
                ds);

        StackedFragmentSeries hypo = new StackedFragmentSeries();
        hypo.setValueMemberPath("Hypo");
        hypo.setTitle("Hypo");
        hypo.setBrush(Brushes.GetBrush(REPORT_COLOR_RED));
        hypo.setThickness(2.0);
        hypo.setOutline(Brushes.GetBrush(REPORT_COLOR_RED));
        series.addSeries(hypo);

        StackedFragmentSeries low = new StackedFragmentSeries();
        low.setValueMemberPath("Low");
        low.setTitle("Low");
        low.setBrush(Brushes.GetBrush(REPORT_COLOR_ORANGE));
        low.setThickness(2.0);
        low.setOutline(Brushes.GetBrush(REPORT_COLOR_ORANGE));
        series.addSeries(low);

        StackedFragmentSeries normal = new StackedFragmentSeries();
        normal.setValueMemberPath("Normal");
        normal.setTitle("Normal");
        normal.setBrush(Brushes.GetBrush(REPORT_COLOR_GREEN));
        normal.setThickness(2.0);
        normal.setOutline(Brushes.GetBrush(REPORT_COLOR_GREEN));
        series.addSeries(normal);

        StackedFragmentSeries high = new StackedFragmentSeries();
        high.setValueMemberPath("High");
        high.setTitle("High");
        high.setBrush(Brushes.GetBrush(REPORT_COLOR_YELLOW));
        series.addSeries(high);

        return series;
    }

    /**
     * Creates a series of the given class by reflection and wires it to the axes and data source;
     * it returns null if the class cannot be instantiated or accessed, and the cast throws if the
     * class is not a HorizontalStackedSeriesBase.
     */
    private static HorizontalStackedSeriesBase GetHorizontalStackedSeriesBase(
            CategoryXAxis xAxis,
            NumericYAxis yAxis,
            Class <?> type,
            List<?> ds)
    {
        HorizontalStackedSeriesBase series = null;

        try {
            series = (HorizontalStackedSeriesBase) type.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        series.setXAxis(xAxis);
        series.setYAxis(yAxis);
        series.setDataSource(ds);
        series.setIsTransitionInEnabled(true);
        series.setThickness(1, 2.0);
        series.setAreaFillOpacity(0.7);

        return series;
    }

    /**
     * Starts a new letter page, draws the header lines and the footer with the given page number,
     * and stores the y where the header ends in yHeaderEnd for the caller's cursor.
     */
    public Page createPdfPage(PDF pdf, int pageNumber, Bitmap headerItem) throws Exception {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        Page page;

        // A display rotated 90 or 270 degrees gives a landscape page; any other rotation gives
        // portrait.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            page = new Page(pdf, Letter.LANDSCAPE);
        } else {
            page = new Page(pdf, Letter.PORTRAIT);
        }

        float pageWidthPoints = page.getWidth();
        float pageHeightPoints = page.getHeight();
        Paragraph p;

        List<Paragraph> list = new ArrayList<Paragraph>();

        p = new Paragraph();
        p.add(new TextLine(fTitle, PRETITLE + getPdfReportName().toUpperCase()));
        list.add(p);

        // Each header line is its label and value joined by a colon with no space between them.
        String user = PrefsUtils.getUserProfileName(context);
        p = new Paragraph();
        p.add(new TextLine(fRegular, String.format("%s:%s", getString(R.string.report_meta_username), user)));
        list.add(p);

        String dateFilter = PrefsUtils.getDateRange(context);
        p = new Paragraph();
        p.add(new TextLine(fRegular, String.format("%s:%s", getString(R.string.report_meta_date_filter), dateFilter)));
        list.add(p);

        List<String> selections = PrefsUtils.getSelectedSources(context);
        StringBuffer sb = new StringBuffer();

        // Joins the selected sources with commas and no spaces, e.g. A, B and C give "A,B,C"; an
        // empty selection leaves nothing after the colon.
        if(selections.size() > 0)
        {
            sb.append(selections.get(0));
            for(int x = 1; x < selections.size(); ++x) {
                sb.append(",");
                sb.append(selections.get(x));
            }
        }

        p = new Paragraph();
        p.add(new TextLine(fRegular, String.format("%s:%s", getString(R.string.report_meta_source_filter), sb.toString())));
        list.add(p);

        Text text = new Text(list);

        // draw header description
        text.setLocation(PDF_MARGIN_LEFT, PDF_MARGIN_TOP);
        text.setWidth(pageWidthPoints - PDF_MARGIN_LEFT - PDF_MARGIN_RIGHT);
        text.setParagraphLeading(14);
        // Element 1 of the array drawOn returns is the y after the last header line; content then
        // starts 10 points above it.
        yHeaderEnd = text.drawOn(page)[1] - 10;

        // draw page number
        TextBox pageNumberBox = new TextBox(
                fFooter,
                String.format(context.getString(R.string.label_page_number), pageNumber),
                pageWidthPoints - PDF_MARGIN_LEFT - PDF_MARGIN_RIGHT,
                PDF_MARGIN_BOTTOM);
        pageNumberBox.setNoBorders();
        pageNumberBox.setTextAlignment(Align.CENTER);
        pageNumberBox.setVerticalAlignment(0);
        // Both footer boxes span the content width and start 4 points into the bottom margin; the
        // page number is centred and the timestamp right-aligned, so they share one line.
        pageNumberBox.setPosition(PDF_MARGIN_LEFT, pageHeightPoints - PDF_MARGIN_BOTTOM + 4);
        pageNumberBox.drawOn(page);

        // print timestamp on bottom
        Date d = new Date();

        // Timestamp text is the label, then the long weekday, a comma, the device's long date and
        // its time.
        TextBox dateBox = new TextBox(fFooter,
                String.format("%s: %s", getActivity().getString(R.string.report_date_printed), dayOfTheWeekLongDateFormat.format(d) + ", " + deviceLongDateFormat.format(d) + " " + deviceTimeFormat.format(d)),
                pageWidthPoints - PDF_MARGIN_LEFT - PDF_MARGIN_RIGHT,
                PDF_MARGIN_BOTTOM);
        dateBox.setNoBorders();
        dateBox.setTextAlignment(Align.RIGHT);
        dateBox.setVerticalAlignment(0);
        dateBox.setPosition(PDF_MARGIN_LEFT, pageHeightPoints - PDF_MARGIN_BOTTOM + 4);
        dateBox.drawOn(page);

        return page;
    }

    /**
     * Draws page 1, then renders each report view to a bitmap, scales it to the content area and
     * stacks it below the previous image, opening a new numbered page when the next image would
     * cross the bottom margin.
     */
    public void populatePdfContent(PDF pdf) throws Exception {

        Bitmap headerItem = BitmapFactory.decodeResource(getResources(), R.drawable.menu_header);

        Page page = createPdfPage(pdf, 1, headerItem);
        float pageWidthPoints = page.getWidth();
        float pageHeightPoints = page.getHeight();
        float cursorY = yHeaderEnd;
        // Page 1 already exists, so pages made later are numbered from 2.
        int curPage = 2;

        // render each report view
        for (View v : getReportView()) {
            // Null views and views with zero width or height are skipped, because a zero-size
            // bitmap cannot be created.
            if (v == null) { continue; }

            int bitmapWidth = v.getWidth();
            int bitmapHeight = v.getHeight();

            if (bitmapWidth == 0 || bitmapHeight == 0) { continue; }

            // RGB_565 has no alpha, so the canvas is filled white first and transparent parts of
            // the view come out white.
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(bitmap);
            c.drawColor(Color.WHITE);
            v.draw(c);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 90; the bitmap is recycled once its bytes are in the stream, since
            // only the compressed copy is used afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bitmap.recycle();

            Image image = new Image(pdf, new ByteArrayInputStream(bos.toByteArray()), 0);
            // Points per pixel that fit the image both across the margins and below the header,
            // taking the smaller ratio; a 1080 px wide view on a portrait page gives 468 / 1080 ≈
            // 0.43 for the width ratio. Ratios above 1.0 are not applied, so small views keep
            // their size.
            double imageScale = Math.min(
                    (pageWidthPoints - PDF_MARGIN_LEFT - PDF_MARGIN_RIGHT) / bitmapWidth,
                    (pageHeightPoints - yHeaderEnd - PDF_MARGIN_BOTTOM) / bitmapHeight);

            if (imageScale <= 1.0) {
                image.scaleBy(imageScale);
            }

            // When the image is taller than the space between the cursor and the bottom margin, a
            // new page is started and the cursor moves below its header.
            if (image.getHeight() > (pageHeightPoints - cursorY - PDF_MARGIN_BOTTOM)) {
                page = createPdfPage(pdf, curPage++, headerItem);
                cursorY = yHeaderEnd;
            }

            // Centres the image between the margins; with equal margins this is (pageWidth -
            // imageWidth) / 2, e.g. (612 - 468) / 2 = 72 for a full-width image.
            image.setPosition(( pageWidthPoints + PDF_MARGIN_LEFT - PDF_MARGIN_RIGHT - image.getWidth()) / 2f, cursorY);
            image.drawOn(page);
            // Images are stacked with no gap between them.
            cursorY += image.getHeight();

        }

    }

    /**
     * When checkPermissionsRequired returns true, building the PDF is left to permissionGranted or
     * permissionDenied; otherwise it starts at once.
     */
    public void createPdfAndEmail() {

        if (!checkPermissionsRequired(Manifest.permission.WRITE_EXTERNAL_STORAGE,
           PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK,
           R.string.permission_storage_dialog_title,
           R.string.permission_storage_dialog_message)) {

            createShareRequest();
        }

    }

    /**
     * Writes the PDF to the report file with fonts bound to this document, then shares it; flush
     * and close come first so the receiver gets the whole file. Any exception is only printed, and
     * no chooser appears.
     */
    private void createShareRequest() {

        try {
            File targetFile = FileUtils.getNiproFileWithPath(getActivity(), getPdfFileName());
            FileOutputStream fos = new FileOutputStream(targetFile);
            PDF pdf = new PDF(fos);

            fTitle = new Font(pdf, CoreFont.HELVETICA_BOLD);
            fTitle.setSize(12f);

            fRegular = new Font(pdf, CoreFont.HELVETICA);
            fRegular.setSize(10f);

            fFooter = new Font(pdf, CoreFont.HELVETICA);
            fFooter.setSize(8f);

            populatePdfContent(pdf);

            pdf.flush();
            fos.close();

            // A content URI from the app's FileProvider, which the receiving app may read
            // through the read grant on the share intent.
            shareDocument(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", targetFile));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void permissionGranted(int eventCode, String permissions) {
        // Runs the share that was waiting on the storage permission.
        createShareRequest();
    }

    @Override
    public void permissionDenied(int eventCode, String permissions) {
        // Shows the declined-permission dialog instead of sharing.
        PermissionUtils.showFilePermissionDeclinedDialog(getActivity());
    }
}
