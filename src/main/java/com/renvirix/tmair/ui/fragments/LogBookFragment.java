/*
 * Shows the stored readings for the chosen date range in a scrolling list, and can render that
 * same list as a paged PDF table. onCreateView finds the list and the date-range spinner,
 * onViewCreated builds the LogbookAdapter over mReadingList, and onResume calls loadData. loadData
 * starts or restarts a Loader whose query reads the saved date-range preference; onLoadFinished
 * passes the cursor to displayReadings, which rebuilds mReadingList and the adapter. For the PDF,
 * populatePdfContent pages a pdfjet Table whose rows come from getPdfTableData. getPdfTableData
 * binds one reused view holder to each adapter position and copies its shown texts, colours and
 * icons into cells, so the PDF matches what the list displays.
 */
package com.renvirix.tmair.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvirix.tmair.Model.CustomDateRangeItem;
import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.adapters.LogbookAdapter;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.ui.activities.ReportsActivity;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own loader callback, purge-dialog listener and date-range spinner listener, so all
 * three flows end up calling back into this instance's shared adapter, recList and mReadingList
 * fields.
 */
public class LogBookFragment extends ReportFragment implements LoaderManager.LoaderCallbacks<Cursor>, PurgeFragment.OnPurgeListener, AdapterView.OnItemSelectedListener {
    private static final String TAG = LogBookFragment.class.getSimpleName();
    /**
     * Prefixed to the localized report name in getPdfFileName to form the PDF file name.
     */
    public static final String PRETITLE = "TRUE MANAGER AIR - ";

    private static final String ARG_PARAM1 = "dataEntryItem";
    private static final String ARG_PARAM2 = "param2";

    private LinearLayout glucose_list_view;
    protected FloatingActionButton fab;
    private ImageView fab_device;
    private FloatingActionButton mProductImage;

    /**
     * Raised by one each time the custom range picker opens, and passed to
     * CustomDateRangeFragment.newInstance.
     */
    private int mStackLevel;
    private RecyclerView recList;
    private LogbookAdapter adapter;

    private OnFragmentInteractionListener mListener;
    /**
     * Replaced with a new list on every load in displayReadings; initAdapter wraps whichever list
     * is current at the time of the call.
     */
    private List<DataEntryItem> mReadingList;
    private Spinner date_range_spinner;

    public LogBookFragment() {
        // empty constructor
    }

    /**
     * Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static LogBookFragment newInstance(String param1, String param2) {
        LogBookFragment fragment = new LogBookFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Title used for the PDF report, taken from the logbook string resource.
     */
    @Override
    public String getPdfReportName() {
        return getResources().getString(R.string.logbook);
    }

    @Override
    public String getPdfFileName() {
        return PRETITLE + getResources().getString(R.string.file_logbook_report);
    }

    /**
     * Returns an empty list, so no on-screen views are handed to the base report for capture; the
     * content comes from populatePdfContent instead.
     */
    @Override
    public List<View> getReportView() {
        return new ArrayList<>();
    }

    /**
     * Builds a date separator row: one cell with the date text that spans all nine columns,
     * followed by eight empty cells. The row therefore still holds nine cells (1 + 8), the same
     * count as each data row built by getRowTableData.
     */
    public List<Cell> getRowTableDate(String text) throws Exception {
        List<Cell> cells = new ArrayList<Cell>();
        Cell cell;
        cell = new Cell(fRegular, text);
        cell.setTextAlignment(com.pdfjet.Align.CENTER);
        cell.setTopPadding(2f);
        cell.setBottomPadding(2f);
        cell.setLeftPadding(2f);
        cell.setRightPadding(2f);
        cell.setBgColor(context.getResources().getColor(R.color.nipro_blue));
        cell.setFgColor(Color.WHITE);
        cell.setPenColor(Color.WHITE);
        cell.setColSpan(9);
        cells.add(cell);

        cell = new Cell(fRegular, "");
        Cell cell1 = new Cell(fRegular, "");
        Cell cell2 = new Cell(fRegular, "");
        Cell cell3 = new Cell(fRegular, "");
        Cell cell4 = new Cell(fRegular, "");
        Cell cell5 = new Cell(fRegular, "");
        Cell cell6 = new Cell(fRegular, "");
        Cell cell7 = new Cell(fRegular, "");
        cells.add(cell);
        cells.add(cell1);
        cells.add(cell2);
        cells.add(cell3);
        cells.add(cell4);
        cells.add(cell5);
        cells.add(cell6);
        cells.add(cell7);

        return cells;

    }

    /**
     * Builds one nine-cell data row: colour swatch, time, reading, unit, tag image, source icon,
     * manual-tag strip, branding icon and notes. withBg switches cells to centered alignment and
     * fills label text in the tag columns; getPdfTableData always passes false. Views are read
     * only for their current drawables and visibility, so the holder must already be bound to the
     * row's position.
     */
    public List<Cell> getRowTableData(boolean withBg, PDF pdf, Integer col, String time, String readingValue, String unit, ImageView manImageTag, String manualTags, LinearLayout manualTagRows, String type, String serial_number, int branding, String notes) throws Exception {
        List<Cell> cells = new ArrayList<Cell>();
        Cell cell = new Cell(fRegular, "  ");
        cell.setTopPadding(2f);
        cell.setBottomPadding(2f);
        cell.setLeftPadding(2f);
        cell.setRightPadding(2f);
        // A null colour leaves the cell's default background; the caller passes null when the
        // row's colour bar is not a plain ColorDrawable.
        if (col != null) {
            cell.setBgColor(col);
        }
        cells.add(cell);

        Cell cell1 = new Cell(fRegular, time);
        if (withBg == true) {
            cell1.setTextAlignment(com.pdfjet.Align.CENTER);
        } else {
            cell1.setTextAlignment(com.pdfjet.Align.RIGHT);
        }
        cell1.setTopPadding(2f);
        cell1.setBottomPadding(2f);
        cell1.setLeftPadding(2f);
        cell1.setRightPadding(2f);
        cells.add(cell1);

        Cell cell2 = new Cell(fRegular, readingValue);
        if (withBg == true) {
            cell2.setTextAlignment(com.pdfjet.Align.CENTER);
        } else {
            cell2.setTextAlignment(com.pdfjet.Align.RIGHT);
        }
        cell2.setTopPadding(2f);
        cell2.setBottomPadding(2f);
        cell2.setLeftPadding(2f);
        cell2.setRightPadding(2f);
        cells.add(cell2);

        Cell cell4 = new Cell(fRegular, unit);
        cell4.setTextAlignment(com.pdfjet.Align.CENTER);
        cell4.setTopPadding(2f);
        cell4.setBottomPadding(2f);
        cell4.setLeftPadding(2f);
        cell4.setRightPadding(2f);
        cells.add(cell4);

        // The tag column shows a text label only in withBg mode; otherwise it can only carry the
        // image set below.
        Cell cell5 = new Cell(fRegular, withBg == true ? context.getString(R.string.label_tag) : "");
        cell5.setTextAlignment(com.pdfjet.Align.CENTER);
        cell5.setTopPadding(withBg == true ? 2f : 0f);
        cell5.setBottomPadding(withBg == true ? 2f : 0f);
        cell5.setLeftPadding(0f);
        cell5.setRightPadding(0f);

        if (manImageTag != null) {
            // The tag image is drawn only when the item has tags and the holder's tag icon is
            // visible.
            if (manualTags != null && manImageTag.getVisibility() == View.VISIBLE) {
                int imageWidth = manImageTag.getDrawable().getIntrinsicWidth();
                int imageHeight = manImageTag.getDrawable().getIntrinsicHeight();
                // Zero sizes are skipped, because createBitmap needs positive dimensions and the
                // scale below divides by the height.
                if (imageWidth != 0 && imageHeight != 0) {
                    // The icon is painted onto a white RGB_565 bitmap before JPEG compression, so
                    // transparent areas come out white; JPEG keeps no alpha.
                    Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    // The cast expects a BitmapDrawable. Any other drawable type throws a
                    // ClassCastException, which leaves this method through its throws clause.
                    BitmapDrawable bitmapDrawable = ((BitmapDrawable) manImageTag.getDrawable());
                    if (bitmapDrawable != null) {
                        bitmapDrawable.setBounds(0, 0, imageWidth, imageHeight);
                        bitmapDrawable.draw(canvas);
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    bitmap.recycle();

                    // The compressed JPEG bytes are wrapped in a stream so pdfjet can build an
                    // Image from them.
                    Image manImage = new Image(pdf, new ByteArrayInputStream(baos.toByteArray()), 0);
                    // The scale makes the image 16 points tall. For example, a 48-pixel-high icon
                    // is scaled by 16/48 ≈ 0.333.
                    manImage.scaleBy(16.0 / imageHeight);

                    cell5.setImage(manImage);
                }
            }
        }

        cells.add(cell5);

        // A fresh 12-point Helvetica font is created for this cell on every row.
        Font font = new Font(pdf, CoreFont.HELVETICA);
        font.setSize(12f);
        Cell cell6 = new Cell(font, "");
        cell6.setTextAlignment(com.pdfjet.Align.CENTER);
        if (withBg == true) {
            cell6.setTextAlignment(com.pdfjet.Align.CENTER);
        } else {
            cell6.setTextAlignment(com.pdfjet.Align.RIGHT);
        }
        cell6.setTopPadding(2f);
        cell6.setBottomPadding(2f);
        cell6.setLeftPadding(2f);
        cell6.setRightPadding(2f);
        // type arrives as the adapter's integer type turned into a string, and is parsed back
        // here. Manual entries get the manual icon only; every other source gets the meter icon
        // plus the meter serial number as text.
        if (Integer.parseInt(type) == Constants.ReadingSource.MANUAL) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_content_manual);
            Image image = setMeterImage(bitmap, pdf);
            cell6.setImage(image);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_meter_icon_75x75_blue);
            Image image = setMeterImage(bitmap, pdf);
            cell6.setImage(image);
            cell6.setText(serial_number);
        }
        cells.add(cell6);


        // The manual-tag column gets its label only in withBg mode; otherwise its right padding is
        // 5 instead of 0.
        Cell cell7 = new Cell(fRegular, withBg == true ? context.getString(R.string.label_manual_tags) : "");
        cell7.setTextAlignment(com.pdfjet.Align.CENTER);
        cell7.setTopPadding(withBg == true ? 2f : 0f);
        cell7.setBottomPadding(withBg == true ? 2f : 0f);
        cell7.setLeftPadding(withBg == true ? 2f : 0f);
        cell7.setRightPadding(withBg == true ? 2f : 5f);

        // First pass sizes one strip: widths are summed and the tallest height is kept. Three tags
        // sized 24×24, 24×24 and 32×32 give an 80×32 bitmap.
        if (manualTagRows != null) {
            int imageWidth = 0;
            int imageHeight = 0;
            for (int i = 0; i < manualTagRows.getChildCount(); i++) {
                ImageView tagImage = ((ImageView) manualTagRows.getChildAt(i));
                if (tagImage != null && tagImage.getDrawable() != null) {
                    imageWidth += tagImage.getDrawable().getIntrinsicWidth();
                    if (tagImage.getDrawable().getIntrinsicHeight() > imageHeight) {
                        imageHeight = tagImage.getDrawable().getIntrinsicHeight();
                    }
                }
            }
            if (imageWidth != 0 && imageHeight != 0) {
                Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                // Second pass paints each tag at its own size, starting at the left edge.
                for (int i = 0; i < manualTagRows.getChildCount(); i++) {
                    ImageView tagImage = ((ImageView) manualTagRows.getChildAt(i));
                    if (tagImage != null && tagImage.getDrawable() != null) {
                        BitmapDrawable bitmapDrawable = ((BitmapDrawable) tagImage.getDrawable());
                        if (bitmapDrawable != null) {
                            int tagWidth = tagImage.getDrawable().getIntrinsicWidth();
                            int tagHeight = tagImage.getDrawable().getIntrinsicHeight();

                            bitmapDrawable.setBounds(0, 0, tagWidth, tagHeight);
                            bitmapDrawable.draw(canvas);

                            // Shifting the canvas by this tag's width places the next tag directly
                            // to its right.
                            canvas.translate(tagWidth, 0);
                        }
                    }
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                bitmap.recycle();

                Image manImage = new Image(pdf, new ByteArrayInputStream(baos.toByteArray()), 0);
                // The strip is scaled by its tallest tag, so it is 16 points high; 32 pixels gives
                // a factor of 0.5.
                manImage.scaleBy(16.0 / imageHeight);

                cell7.setImage(manImage);
            }
        }

        cells.add(cell7);

        Cell cell8 = new Cell(fRegular, "");
        cell8.setTextAlignment(com.pdfjet.Align.CENTER);
        cell8.setTopPadding(2f);
        cell8.setBottomPadding(2f);
        cell8.setLeftPadding(2f);
        cell8.setRightPadding(2f);
        // branding is the visibility constant of the holder's site icon, so the icon is drawn only
        // while that view is VISIBLE.
        if (branding == View.VISIBLE) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.alt_icon);

            int height = bitmap.getHeight();
            int width = bitmap.getWidth();

            if (height != 0 && width != 0) {

                Bitmap bitmapSmall = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmapSmall);
                canvas.drawColor(Color.WHITE);

                //draw small icon
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                if (bitmap != null) {
                    d.setBounds(0, 0, width, height);
                    d.draw(canvas);
                }

                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                bitmapSmall.compress(Bitmap.CompressFormat.JPEG, 90, baos1);
                bitmapSmall.recycle();

                Image image1 = new Image(pdf, new ByteArrayInputStream(baos1.toByteArray()), 0);
                // Unlike the other icons, this one scales by width, so it ends up 16 points wide.
                image1.scaleBy(16.0 / width);
                cell8.setImage(image1);
            }
        }

        cells.add(cell8);

        // Notes go in 10-point italic Helvetica, smaller than the other cells.
        Font font1 = new Font(pdf, CoreFont.HELVETICA);
        font1.setSize(10f);
        font1.setItalic(true);
        Cell cell9 = new Cell(font1, notes);
        if (withBg == true) {
            cell9.setTextAlignment(com.pdfjet.Align.CENTER);
        } else {
            cell9.setTextAlignment(com.pdfjet.Align.RIGHT);
        }
        cell9.setTopPadding(2f);
        cell9.setBottomPadding(2f);
        cell9.setLeftPadding(2f);
        cell9.setRightPadding(2f);
        cell9.setTextAlignment(com.pdfjet.Align.LEFT);
        cells.add(cell9);
        return cells;
    }


    /**
     * Walks every adapter position with one view holder created once and rebound per row. Each
     * row's PDF cells are taken from what the holder's views show after binding. With no items the
     * holder stays null, but the loop body never runs.
     */
    public List<List<Cell>> getPdfTableData(PDF pdf) throws Exception {
        List<List<Cell>> pdfData = new ArrayList<List<Cell>>();
        String dateText = "";

        // Tag data is read from the adapter's item list by the same index used for binding, so
        // both describe the same reading.
        List<DataEntryItem> inputs = adapter.getItems();

        LogbookAdapter.LogbookViewHolder holder = null;
        if (adapter.getItemCount() > 0) {
            holder = adapter.createViewHolder(recList, 0);
        }

        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);

            // a date row is inserted whenever the date changes
            String rowDate = dateText;
            // A separator row is added only when a non-null date differs from the previous row's
            // date; a null date keeps the previous one. Dates A, A, null, B yield: A header, three
            // rows, B header, one row.
            if (adapter.getdate(i) != null) {
                rowDate = adapter.getdate(i);
                if (!dateText.equals(rowDate)) {
                    pdfData.add(getRowTableDate(rowDate));
                }
            }

            Integer backgroundColor = null;
            TextView timestampTV = holder.time;
            TextView rdngValue = holder.reading;
            TextView unitTV = holder.uom;
            ImageView manImg = holder.mMeterTag;
            TextView meterTV = holder.mMeterId;
            LinearLayout manLayout = holder.tags;
            ImageView alt_icon = holder.site;
            TextView notes = holder.notes;

            // Only a ColorDrawable yields a colour int for the first column; any other background
            // leaves backgroundColor null.
            Drawable background = holder.colorbar.getBackground();

            if (background instanceof ColorDrawable)
                backgroundColor = new Integer(((ColorDrawable) background).getColor());

            pdfData.add(getRowTableData(false, pdf, backgroundColor, timestampTV.getText().toString(), rdngValue.getText().toString(), unitTV.getText().toString(), manImg, inputs.get(i).getTags(), manLayout, holder.getType(i) + "", meterTV.getText().toString(), alt_icon.getVisibility(), notes.getText().toString()));

            // Updated after the row is added, so the next iteration compares against this row's
            // effective date.
            dateText = rowDate;
        }

        return pdfData;
    }

    /**
     * Draws the logbook table below a header image, adding pages until the table is fully drawn;
     * with no items only the first page with its header is produced.
     */
    @Override
    public void populatePdfContent(PDF pdf) throws Exception {
        int pageNo = 1;
        // The same header bitmap is passed to createPdfPage for every page.
        Bitmap bitmapSmall = BitmapFactory.decodeResource(getResources(), R.drawable.menu_header);
        Page page = createPdfPage(pdf, pageNo++, bitmapSmall);
        float y = yHeaderEnd;

        if (adapter.getItemCount() > 0) {
            Table table = new Table();
            table.setBottomMargin(72f);
            // Zero header rows are declared, so date separators are treated as data and are never
            // repeated at the top of new pages.
            table.setData(getPdfTableData(pdf), Table.DATA_HAS_0_HEADER_ROWS);
            table.setNoCellBorders();
            table.setLocation(72f, y);
            // Column widths follow the nine-cell row order and total 533 points
            // (8+50+27+33+18+100+75+22+200), starting 72 points from the left edge.
            table.setColumnWidth(0, 8f);
            table.setColumnWidth(1, 50f);
            table.setColumnWidth(2, 27f);
            table.setColumnWidth(3, 33f);
            table.setColumnWidth(4, 18f);
            table.setColumnWidth(5, 100f);
            table.setColumnWidth(6, 75f);
            table.setColumnWidth(7, 22f);
            table.setColumnWidth(8, 200f);


            table.rightAlignNumbers();
            table.wrapAroundCellText();

            // Each drawOn fills the current page down to the 72-point bottom margin. While rows
            // remain, a new numbered page is created and the table is moved back to just below
            // that page's header.
            for (;;) {
                table.drawOn(page);
                if (table.hasMoreData() == false) {

                    break;
                }
                page = createPdfPage(pdf, pageNo++, bitmapSmall);
                table.setLocation(72f, yHeaderEnd);
            }
            // Clears the table's paging state after the last page is drawn.
            table.resetRenderedPagesCount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mReadingList == null) {
            mReadingList = new ArrayList<DataEntryItem>();
        }
        setHasOptionsMenu(true);
    }

    /**
     * Chooses the query range. A saved custom range is used only when its name matches the current
     * preference, ignoring case. Otherwise the preference is lowercased and turned into a day
     * count back from today, ending at today's end date. The loader is also filtered by the base
     * class's mMeterSource.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        long startdate, endDate;
        String mDatePrefVal = PrefsUtils.getDateRange(getActivity());
        mDatePrefVal = mDatePrefVal.toLowerCase();
        LogUtils.logd(TAG, "onCreateLoader(); mDatePrefVal=" + mDatePrefVal);

        boolean hasCustomRange = false;
        CustomDateRangeItem range = PrefsUtils.getCustomDateRange(getActivity());
        if (range != null) {
            String selectedPref = PrefsUtils.getDateRange(getActivity());
            if (selectedPref != null && selectedPref.equalsIgnoreCase(range.getName()))
                hasCustomRange = true;
        }

        if (hasCustomRange == true) {
            startdate = range.getStartdate();
            endDate = range.getEnddate();
        } else {

            startdate = Utils.getXDaysFromToday(Utils.getDateRangeFromStringValue(getActivity(), mDatePrefVal));
            endDate = Utils.getEndDateFromToday();
        }

        return DataEntryItemProviderContract.getReadingsLoader(getActivity(), mMeterSource, startdate, endDate, false);
    }

    /**
     * Ignores a null or already-closed cursor; otherwise hands it to displayReadings, which closes
     * it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        LogUtils.logd(TAG, "received data back from the DB");
        LogUtils.logd(TAG, "cursor=" + ((cursor != null) ? cursor.getCount() : "null"));

        if (cursor != null && !cursor.isClosed())
            displayReadings(cursor);
    }

    /**
     * Holds the source map given to setAvailableSourcesMap, and is exposed through getMeterMap.
     */
    public HashMap<Integer, String> mMeterMap = null;

    public HashMap<Integer, String> getMeterMap() {
        return mMeterMap;
    }

    @Override
    public void setAvailableSourcesMap(HashMap<Integer, String> sourceMap) {
        super.setAvailableSourcesMap(sourceMap);
        mMeterMap = sourceMap;
    }

    /**
     * Only a confirmed purge leads back to the home screen with the logbook selected.
     */
    @Override
    public void onPurgeListenerDialog(boolean positive) {
        if (positive == true) {
            returnToHomeAndSelectLogbook();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursor) {
        //dummy implementation
    }

    /**
     * Only the date-range spinner is handled. The text shown in its first child view decides the
     * action: Manual does nothing. Custom puts the saved range name back into the label and opens
     * the range picker. Any other value is saved as the preference and applied with setDaysFilter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.logd(TAG, "onItemSelected fired; parent=" + parent + "; position=" + position + "; id=" + id);
        if (parent.getId() == R.id.date_range) {
            TextView tvCenter = ((TextView) parent.getChildAt(0));
            if (tvCenter == null) return;
            tvCenter.setTextColor(getResources().getColor(R.color.black));

            if (tvCenter.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.manual))) {
                return;
            } else if (tvCenter.getText().toString().equalsIgnoreCase(getResources().getString(R.string.custom))) {
                tvCenter.setText(PrefsUtils.getDateRange(getActivity()));
                displayCustomDateRangePicker();
            } else {
                PrefsUtils.setDateRange(getActivity(), ((TextView) parent.getChildAt(0)).getText().toString());
                setDaysFilter(tvCenter.getText().toString());
            }
        }
    }

    /**
     * Restarts the loader when it already exists, so onCreateLoader rereads the date preferences;
     * on the first call it is created with initLoader instead.
     */
    @Override
    protected void loadData() {
        super.loadData();
        LogUtils.logd(TAG, "firing the loader");
        Loader<Cursor> loader = getLoaderManager().getLoader(Constants.LoaderId.ENTRIES_WITH_DATE);

        if (loader != null) {
            getLoaderManager().restartLoader(Constants.LoaderId.ENTRIES_WITH_DATE, null, this);
        } else {
            getLoaderManager().initLoader(Constants.LoaderId.ENTRIES_WITH_DATE, null, this);
        }
    }

    /**
     * Removes any custom-range dialog already showing and adds the removal to the back stack, then
     * shows a new dialog tagged for "logbookFragment" in that same transaction.
     */
    private void displayCustomDateRangePicker() {

        mStackLevel++;

        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("CustomDateRange");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack("CustomDateRange");

        // Create and show the dialog.
        CustomDateRangeFragment.newInstance(mStackLevel, "logbookFragment").show(ft, "CustomDateRange");
    }

    /**
     * Reads every remaining cursor row into a new list and builds a new adapter over it; both
     * branches end with that adapter set on recList. Errors while building the adapter are logged,
     * and the cursor is closed in finally either way.
     */
    public void displayReadings(Cursor cursor) {

        mReadingList = new ArrayList<DataEntryItem>();

        // moveToNext starts from the cursor's current position, which for a freshly loaded cursor
        // is before the first row.
        while (cursor.moveToNext()) {
            DataEntryItem dataEntryItem = DataEntryItem.fromCursor(cursor);
            mReadingList.add(dataEntryItem);
        }
        try {
            if (adapter == null) {
                initAdapter();
                adapter.notifyDataSetChanged();
            } else {
                initAdapter();
                adapter.notifyDataSetChanged();
                recList.setAdapter(adapter);
            }

        } catch (Exception e) {

            Log.w(TAG, e.getMessage());
        } finally {
            try {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            } catch (Exception e) {
                LogUtils.loge(TAG, e.getMessage());
            }
        }
    }

    /**
     * Reloads each time the fragment resumes, after writing the current date-range preference back
     * through PrefsUtils.
     */
    @Override
    public void onResume() {
        super.onResume();
        PrefsUtils.setDateRange(getActivity(), PrefsUtils.getDateRange(getActivity()));
        loadData();
    }

    /**
     * Returns the last position whose item text matches, ignoring case. Returns 0 when nothing
     * matches or the spinner is null, so the first entry is selected.
     */
    private int getIndex(Spinner myspinner, String myString) {
        int index = 0;

        if (myspinner != null) {
            for (int i = 0; i < myspinner.getCount(); i++) {
                if (myspinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                    index = i;
                }
            }
        }
        return index;
    }

    /**
     * Inflates the layout and wires the spinner, source picker, toolbar and both buttons. recList
     * is assigned here, before onViewCreated calls initAdapter, which depends on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recyc_logbook_view_parallax, container, false);

        recList = (RecyclerView) rootView.findViewById(R.id.cardlist);
        date_range_spinner = (Spinner) rootView.findViewById(R.id.date_range);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                getActivity(), R.array.date_range, R.layout.support_simple_spinner_dropdown_item);
        date_range_spinner.setOnItemSelectedListener(this);

        TextView source_view = ((TextView) rootView.findViewById(R.id.source_view));

        source_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSourceSelectionDialog(v).show();
            }
        });
        // When a custom range is saved, the spinner lists the values from CalcUtils instead of the
        // plain resource array.
        if (PrefsUtils.getCustomDateRange(getActivity()) != null) {
            List<String> existingFilterValues = CalcUtils.getDateRangeModifiedList(getActivity());

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.support_simple_spinner_dropdown_item, existingFilterValues);

            date_range_spinner.setAdapter(adapter);
        } else {
            date_range_spinner.setAdapter(adapter2);
        }

        String value = PrefsUtils.getDateRange(getActivity());

        int x = getIndex(date_range_spinner, value);
        // When the saved value equals the Custom label, no position is set from the preference.
        if (!value.equalsIgnoreCase(getString(R.string.custom))) {

            date_range_spinner.setSelection(x);
        }


        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.my_toolbar);

        // The host must be an AppCompatActivity so the toolbar can serve as its action bar.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setTitle(getResources().getString(R.string.logbook));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        CollapsingToolbarLayout appBarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        if (appBarLayout != null) {
            appBarLayout.setTitle(getResources().getString(R.string.logbook));
        }

        glucose_list_view = (LinearLayout) rootView.findViewById(R.id.glucose_list_view);

        fab_device = (ImageView) rootView.findViewById(R.id.fab_device);

        // Hides the paired-devices panel and this button, and reveals the list and the add button.
        fab_device.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                hide(rootView.findViewById(R.id.paired_devices));
                revealView(glucose_list_view);
                hide(fab_device);
                revealView(fab);


            }


        });

        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // Opens the data entry screen in the container and adds it to the back stack. On Lollipop
        // and later, the button is also registered as a shared element named "MyTransition".
        fab.setOnClickListener(new View.OnClickListener() {

                                   public void onClick(View v) {

                                       if (v.getId() == R.id.fab) {
                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                               DataEntryFragment fragment = new DataEntryFragment();

                                               Bundle args = new Bundle();
                                               args.putString("fragment", "dataEntryFragment");
                                               fragment.setArguments(args);

                                               mProductImage = (FloatingActionButton) rootView.findViewById(R.id.fab);

                                               getFragmentManager().beginTransaction()
                                                       .replace(R.id.container, fragment, "dataEntryFragment").addToBackStack("dataEntryFragment")
                                                       .addSharedElement(mProductImage, "MyTransition")
                                                       .commit();
                                           } else {
                                               DataEntryFragment fragment = new DataEntryFragment();

                                               Bundle args = new Bundle();
                                               args.putString("fragment", "dataEntryFragment");
                                               fragment.setArguments(args);

                                               getFragmentManager().beginTransaction()
                                                       .replace(R.id.container, fragment, "dataEntryFragment")
                                                       .addToBackStack("dataEntryFragment")
                                                       .commit();
                                           }
                                       }
                                   }
                               }
        );

        return rootView;
    }

    /**
     * On Lollipop and later, shrinks a circular clip from the view's width down to zero and hides
     * the view when the animation ends. Earlier versions hide it at once.
     */
    private void hide(final View myView) {

        int cx = (myView.getLeft() + myView.getRight()) / 2;
        int cy = (myView.getTop() + myView.getBottom()) / 2;

// get the start radius for the clipping circle
        int finalRadius = myView.getWidth();

// create the animator for this view (the end radius is zero)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, finalRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            });

            anim.start();
        } else
            myView.setVisibility(View.INVISIBLE);

    }

    /**
     * Grows a circular clip from zero up to the larger of the view's width and height. The view is
     * made visible right after the animation starts; earlier versions only set it visible.
     */
    private void revealView(final View myView) {
        int cx = (myView.getLeft() + myView.getRight()) / 2;
        int cy = (myView.getTop() + myView.getBottom()) / 2;

// get the final radius for the clipping circle
        int finalRadius = Math.max(myView.getWidth(), myView.getHeight());

// create the animator for this view (the start radius is zero)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius).start();
            myView.setVisibility(View.VISIBLE);
        } else {
            myView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter once the view exists, so the list is ready before the first load arrives.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();

    }

    /**
     * Creates a new adapter over the current mReadingList and attaches it with a vertical linear
     * layout. Because every call replaces the adapter, its listeners are attached again each time.
     */
    private void initAdapter() {
        adapter = new LogbookAdapter(mReadingList, this);

        recList.setHasFixedSize(true);
        recList.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setItemAnimator(new DefaultItemAnimator());
        recList.setLayoutManager(llm);


        // When an adapter row reports a date-range selection and contains a spinner, the adapter's
        // data is refreshed.
        adapter.setLogBookDateRangeItemSelectedListener(new LogbookAdapter.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position) {

                date_range_spinner = (Spinner) view.findViewById(R.id.date_range);

                if (date_range_spinner != null) {
                    adapter.notifyDataSetChanged();

                }
            }
        });

        // Opens ReportsActivity for the tapped reading, passing its adapter item id as a string
        // under "dataEntryItem".
        adapter.setOnLogbookItemClickListener(new LogbookAdapter.OnLogbookItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                long id = adapter.getItemId(position);
                Intent intent = new Intent(getActivity(), ReportsActivity.class);
                intent.putExtra("dataEntryItem", String.valueOf(id));
                intent.putExtra("fragment", "dataEntryFragment");
                startActivity(intent);

            }
        });
    }

    /**
     * Forwards the uri to the host activity, if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.menu_reports_logbook, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Help replaces the container with a HelpFragment, added to the back stack and targeted back
     * at this fragment. The home item starts HomeActivity, finishes the current activity, and then
     * still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        FragmentTransaction fragTransaction = getActivity().getFragmentManager().beginTransaction();
        if (id == R.id.action_help) {

            HelpFragment f;
            Locale locale = getResources().getConfiguration().locale;
            Log.e("Loca cuuu", locale.getDisplayLanguage() + " " + locale.getDisplayName());
            // The Spanish help page is chosen only when the locale's display language reads
            // exactly "español"; every other case loads logbook.htm.
            if (locale.getDisplayLanguage().equals("español")) {
                f = HelpFragment.newInstance("HelpFragment", "Registro.htm");
            } else {
                f = HelpFragment.newInstance("HelpFragment", "logbook.htm");
            }

            f.setTargetFragment(this, 1);
            // Replace whatever is in the fragment_container view with this fragment,
            // and add the transaction to the back stack so the user can navigate back
            fragTransaction.replace(R.id.container, f);
            fragTransaction.addToBackStack("HelpFragment");
            // Commit the transaction
            fragTransaction.commit();

            return true;

        } else if (id == R.id.home) {

            Intent i = new Intent(getActivity(), HomeActivity.class);
            startActivity(i);

            getActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Plays a short sound, releasing the player when it finishes, then opens HomeActivity with the
     * logbook fragment requested and finishes this activity.
     */
    private void returnToHomeAndSelectLogbook() {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("fragment", "logbookFragment");
        MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.tiny);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setLooping(false);
        // The player is released once the sound has played.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * A finished sync reloads the readings through the same loader path.
     */
    @Override
    public void syncCompleteEvent() {
        loadData();
    }

    /**
     * Flattens a bitmap onto white, encodes it as JPEG and returns a pdfjet Image scaled to 16
     * points tall. Returns null when either dimension is zero or any step throws, and callers pass
     * that result straight to setImage.
     */
    private Image setMeterImage(Bitmap bitmap, PDF pdf) {
        Image image = null;
        try {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();

            if (imageWidth != 0 && imageHeight != 0) {
                Bitmap bitmapSmall = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmapSmall);

                //draw white bg
                canvas.drawColor(Color.WHITE);

                //draw small icon
                BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
                if (bitmap != null) {
                    d.setBounds(0, 0, imageWidth, imageHeight);
                    d.draw(canvas);
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmapSmall.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                bitmapSmall.recycle();

                image = new Image(pdf, new ByteArrayInputStream(baos.toByteArray()), 0);
                image.scaleBy(16.0 / imageHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);


    }

    /**
     * No action is taken when the spinner selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
