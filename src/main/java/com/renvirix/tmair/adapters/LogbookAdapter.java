/*
 * Binds a list of glucose log entries to RecyclerView rows, and gives a row the date-header layout
 * when its formatted date differs from the entry above it. Each row shows the reading or a hi/lo
 * string, its unit, its local time in the device's 12- or 24-hour format, a color bar for the
 * target range, and icons for site, manual entry, control reading and tags. The view type equals
 * the position, so onCreateViewHolder looks up the item by view type to choose a layout, and
 * onBindViewHolder fills that layout from the same list. All holders share the adapter's
 * mCurrentExpandedViewHolder, so expanding one row's detail view collapses the row that was
 * expanded before. Row clicks and date-range spinner choices are passed on to listeners set on the
 * adapter.
 */
package com.renvirix.tmair.adapters;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.TargetRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.ui.fragments.LogBookFragment;
import com.renvirix.tmair.ui.views.ImageViewWithState;
import com.renvirix.tmair.utils.CalcUtils;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class LogbookAdapter extends
        RecyclerView.Adapter<LogbookAdapter.LogbookViewHolder> {

    private static final String TAG = "LogbookAdapter";

    /**
     * Backing list read by position in view creation, binding, getItemId and the holders' getType,
     * so every index RecyclerView asks for must still exist here.
     */
    private List<DataEntryItem> mItems;

    private OnItemSelectedListener mLogBookDateRangeItemSelectedListener;

    private OnLogbookItemClickListener mItemClickListener;

    private Context context;
    /**
     * Date string of the previous position, recomputed on each onCreateViewHolder call before the
     * header decision.
     */
    private String prevDateTime;
    /**
     * Shared formatters whose time zone is reset to each entry's offset before formatting, because
     * rows can come from different offsets. At 14:05 df12 gives "2:05 PM" and df24 gives "14:05".
     */
    private SimpleDateFormat df12 = new SimpleDateFormat("h:mm a");
    private SimpleDateFormat df24 = new SimpleDateFormat("HH:mm");
    private LogBookFragment mParent;
    /**
     * The single holder whose detail view is currently open. It is null when no row is expanded,
     * and it is written only by toggleExpandedView.
     */
    private LogbookViewHolder mCurrentExpandedViewHolder;
    /**
     * Last value read from the system 12/24 setting. It stays 0, or keeps the last value read,
     * when the setting is missing, and any value other than 24 selects the 12-hour format.
     */
    private int time_format;


    /**
     * The context comes from the fragment's activity, so the adapter must be created while the
     * fragment is attached. Otherwise later getResources and getString calls have no context to
     * use.
     */
    public LogbookAdapter(List<DataEntryItem> items, LogBookFragment parent) {
        mItems = items;
        context = parent.getActivity();
        mParent = parent;
    }

    /**
     * Only the reference is replaced and no change is announced, so rows show the new list only
     * after a notify call on the adapter or a fresh bind.
     */
    public void setItems(ArrayList<DataEntryItem> items) {
        mItems = items;
    }

    public List<DataEntryItem> getItems() {
        return mItems;
    }

    /**
     * Read by both binding and the holder constructor. It starts false and no code shown here
     * changes it, so note handling and the initial site visibility always take the non-slim
     * branch.
     */
    private boolean slimMode = false;

    // The view type is the position; a date header layout is used when the date differs from the previous one.
    @Override
    public LogbookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            DataEntryItem lgb = mItems.get(viewType);
            View dateview = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_reports_logbook_item_date,
                            parent, false);
            View vi = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_reports_logbook_item,
                            parent, false);
            // prevDateTime is set to the date of the previous position, so a row gets the header
            // layout when its date differs from the row above, whatever order RecyclerView asks for
            // holders in. The same date string is shown as the header text when binding.
            prevDateTime = viewType > 0 ? getdate(viewType - 1) : null;
            // For position 0, prevDateTime is null and equalsIgnoreCase(null) is false, so the
            // first row always gets a header. With dates A, A, B at positions 0, 1, 2, positions 0
            // and 2 get the header layout and position 1 gets the plain layout.
            if (!(CalcUtils.ReturnDateTime(lgb.getDatetime(), lgb.getTimezoneOffset()).equalsIgnoreCase(prevDateTime))) {
                prevDateTime = CalcUtils.ReturnDateTime(lgb.getDatetime(), lgb.getTimezoneOffset());
                return new LogbookViewHolder(dateview);
            }
            return new LogbookViewHolder(vi);
        }
        catch (Exception ex) {
            // Any failure, such as an index outside mItems, is logged and the method falls through
            // to return null instead of a holder.
            LogUtils.logd(TAG , ex.getMessage());
        }
       return null;
    }

    /**
     * Same date string used for the header decision and for the header text, so both agree on
     * which rows start a new day.
     */
    public String getdate(int position)
    {
        DataEntryItem lgb = mItems.get(position);
        return CalcUtils.ReturnDateTime(lgb.getDatetime(), lgb.getTimezoneOffset());
    }

    @Override
    public void onBindViewHolder(LogbookViewHolder holder, final int position) {
        // populate the holder fields...
        DataEntryItem lgb = mItems.get(position);

        {
            // Only the header layout has a date_header view, so dt is null for plain rows and the
            // date text is set only on headers.
            holder.setDataEntryItem(lgb);
            String metername="";
            if (holder.dt != null)
                holder.dt.setText(CalcUtils.ReturnDateTime(lgb.getDatetime(), lgb.getTimezoneOffset()));
            // metername stays empty unless the entry comes from a meter and the fragment has a
            // meter map. With an empty name, the meter-specific low checks below never match, so
            // such entries never get the gray bar or the lo label.
            if (lgb.getType() == Constants.ReadingSource.METER) {
                if (mParent.getMeterMap() != null) {
                    Integer meterId = lgb.getMeter();
                    holder.mMeterId.setText(mParent.getMeterMap().get(meterId));
                    metername = lgb.getMetername();
                }
            }

            // Target range tagging
            TargetRangeItem targetRange = CalcUtils.ReturnTargetRange(lgb, context);

            // Target range IDs are compared as strings: above is yellow, hypo red, normal green and
            // below orange.
            // The value-based checks below apply only when the ID is none of these.
            if (targetRange.getId().equals(String.valueOf(Constants.Ranges.TARGET_ABOVE_INDEX)))
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.primary_yellow));
            else if (targetRange.getId().equals(String.valueOf(Constants.Ranges.TARGET_HYPO_INDEX)))
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.primary_red));
            else if (targetRange.getId().equals(String.valueOf(Constants.Ranges.TARGET_NORMAL_INDEX)))
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.primary_green));
            else if (targetRange.getId().equals(String.valueOf(Constants.Ranges.TARGET_BELOW_INDEX)))
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.primary_orange));
            else if ((lgb.getGlucoseValue() > Constants.MGDL_UPPER_BOUND)
                    || (lgb.getUom() == UnitOfMeasure.MMOL.getValue() && lgb.getGlucoseValue() >= Constants.MMOL_UPPER_BOUND)) {
                // Fallback used when the target range ID matches none of the four known ranges.
                // The first clause compares against the mg/dL upper bound whatever the unit is,
                // while the second applies the mmol bound only to mmol entries.
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.primary_yellow));
            }
            else if (((lgb.getUom() != UnitOfMeasure.MMOL.getValue() && lgb.getGlucoseValue() < Constants.MGDL_LOWER_BOUND) || (lgb.getUom() == UnitOfMeasure.MMOL.getValue() && lgb.getGlucoseValue() <= Constants.MMOL_LOWER_BOUND)) && (metername.toUpperCase().equalsIgnoreCase("NIPROBGM") || metername.toUpperCase().equalsIgnoreCase("TRUEAIR")) ||
                    (((lgb.getUom() != UnitOfMeasure.MMOL.getValue() && lgb.getGlucoseValue() < Constants.MGDL_LOWER_BOUND_HPALC) || (lgb.getUom() == UnitOfMeasure.MMOL.getValue() && lgb.getGlucoseValue() <= Constants.MMOL_LOWER_BOUND_HPALC)) && (metername.toUpperCase().equalsIgnoreCase("THIAIR"))))
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.primary_gray));
            else
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.black));

            // Checked after the color chain so that a control reading always ends with a white
            // bar, whatever range or value it has.
            if (lgb.getControl()) {
                holder.colorbar.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            String displayTime;
            // The setting is read again on every bind, so a change to the device clock format
            // shows on the next rebind without recreating the adapter.
            try {
                time_format = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);
            } catch (Settings.SettingNotFoundException e) {
                LogUtils.logd(TAG, "caught exception: " + e.getMessage());
            }
            if (time_format == 24) {
                df24.setTimeZone(TimeZone.getTimeZone(lgb.getTimezoneOffset()));
                displayTime = df24.format(lgb.getDatetime());
            }
            else {
                df12.setTimeZone(TimeZone.getTimeZone(lgb.getTimezoneOffset()));
                displayTime = df12.format(lgb.getDatetime());
            }
            // Assumes getByValue finds a unit for every stored uom value, because its label is
            // read directly.
            holder.uom.setText(UnitOfMeasure.getByValue(lgb.getUom()).getLabel());
            holder.time.setText(displayTime);
            //set notes to no text to begin with
            holder.notes.setText("");

            // In non-slim mode, the notes view is shown with end ellipsizing only when notes exist
            // and is removed from layout otherwise. It was cleared above so that text from an
            // earlier bind of this holder does not stay.
            if (isSlimMode() == false) {
                if (lgb.getNotes() != null && !lgb.getNotes().isEmpty()) {
                    holder.notes.setEllipsize(TextUtils.TruncateAt.END);
                    holder.notes.setText(lgb.getNotes());
                    holder.notes.setVisibility(View.VISIBLE);
                } else {
                    holder.notes.setVisibility(View.GONE);
                }
            }
            LogUtils.logd(TAG, "timestamp=" + lgb.getDatetime());
            LogUtils.logd(TAG, "glucose value=" + lgb.getGlucoseValue());
            LogUtils.logd(TAG, "uom=" + lgb.getUom());
            LogUtils.logd(TAG, "_id= " + lgb.get_id());
            LogUtils.logd(TAG, "id=" + lgb.getId());
            lgb.getMetername();

            // A value is replaced by the hi string above the upper bound for its unit, and by the
            // lo string below the meter-specific lower bound. The low threshold depends on the
            // meter name, so the same value can show as a number for one meter and as lo for
            // another.
            if (lgb.getUom() == UnitOfMeasure.MMOL.getValue()) {
                if (lgb.getGlucoseValue() > Constants.MMOL_UPPER_BOUND) {
                    holder.reading.setText(context.getString(R.string.hi));
                } else if ((lgb.getGlucoseValue() < Constants.MMOL_LOWER_BOUND && (metername.toUpperCase().equalsIgnoreCase("NIPROBGM") || metername.toUpperCase().equals("TRUEAIR"))) ||
                        (lgb.getGlucoseValue() < Constants.MMOL_LOWER_BOUND_HPALC && (metername.equalsIgnoreCase("THIAIR")))) {
                    holder.reading.setText(context.getString(R.string.lo));
                } else {
                    // mmol values keep their decimals, so 6.5 shows as "6.5".
                    holder.reading.setText(String.valueOf(lgb.getGlucoseValue()));
                }
            } else {
                if (lgb.getGlucoseValue() > Constants.MGDL_UPPER_BOUND) {
                    holder.reading.setText(context.getString(R.string.hi));
                } else if ((lgb.getGlucoseValue() < Constants.MGDL_LOWER_BOUND && (metername.toUpperCase().equalsIgnoreCase("NIPROBGM") || metername.toUpperCase().equalsIgnoreCase("TRUEAIR"))) ||
                        (lgb.getGlucoseValue() < Constants.MGDL_LOWER_BOUND_HPALC && (metername.equals("THIAIR")))) {
                    holder.reading.setText(context.getString(R.string.lo));
                } else {
                    // mg/dL values are cast to int and lose any fraction, so 120.7 shows as "120".
                    holder.reading.setText(String.valueOf((int) lgb.getGlucoseValue()));
                }
            }

            LogUtils.logd(TAG, "site=" + lgb.getSite());
            // The site icon marks an alternate site: it is shown only when a site is recorded, it
            // matches neither the English nor the localized finger string, and the entry is not a
            // control reading.
            if (lgb.getSite() != null && !lgb.getSite().equalsIgnoreCase(context.getString(R.string.en_site_finger))
                    && !lgb.getSite().equalsIgnoreCase(context.getString(R.string.site_finger)) && !lgb.getControl()) {
                holder.site.setVisibility(View.VISIBLE);
            } else {
                holder.site.setVisibility(View.GONE);
            }

            // Only one icon rule applies, in this order: manual entry, then control, then the tags
            // string. The drawable ID is stored as the view tag so that the duplicate check below
            // can compare it with the tag icons.
            if (lgb.getType() == Constants.ReadingSource.MANUAL) {
                LogUtils.logd(TAG, "manual entry");
                holder.mManualEntryIcon.setVisibility(View.VISIBLE);
            } else if (lgb.getControl()) {
                holder.mMeterTag.setImageResource(R.drawable.ic_controliconblue);
                holder.mMeterTag.setTag(Integer.valueOf(R.drawable.ic_controliconblue));
                holder.mMeterTag.setVisibility(View.VISIBLE);
            } else if (lgb.getTags() != null && !lgb.getTags().isEmpty()) {
                LogUtils.logd(TAG, "lgb.getTags()=" + lgb.getTags());
                // The whole tags string is looked up as one tag. "MEDS" finds an icon, but
                // "MEDS,SICK" returns -1, so the icon is hidden.
                int tag = getDrawableForTag(lgb.getTags());
                if (tag > 0) {
                    holder.mMeterTag.setImageResource(tag);
                    holder.mMeterTag.setTag(Integer.valueOf(tag));
                    holder.mMeterTag.setVisibility(View.VISIBLE);
                } else {
                    holder.mMeterTag.setVisibility(View.GONE);
                }
            } else {
                holder.mMeterTag.setVisibility(View.GONE);
            }

            // Meter entries always get the expand toggle. Other entries get it only when they have
            // user tags or notes.
            if (lgb.getType() == Constants.ReadingSource.METER) {
                // show the expandable view
                holder.mExpandedToggleView.setVisibility(View.VISIBLE);
            }

            // remove existing verbose view
            holder.tags.removeAllViews();
            // is there event content
            if ((lgb.getUserTags() != null && !lgb.getUserTags().isEmpty())
                    || (lgb.getNotes() != null && !lgb.getNotes().isEmpty())) {

                // show the expandable view
                holder.mExpandedToggleView.setVisibility(View.VISIBLE);

                // Fills the detail view with one icon per recognized user tag, and each icon's
                // view tag holds its drawable ID.
                displayTagItems(lgb.getUserTags(), holder.tags);
            }
            holder.mSource = lgb.getType();

            // remove the icon that is in the details view from the sub tag view
            if (lgb.getUserTags() != null && holder.mMeterTag.getTag() != null) {
                // Detail icons that repeat the icon already shown in the row's first line are
                // removed. Both tags are boxed Integers, so equals compares drawable IDs by value.
                Object meterTag = holder.mMeterTag.getTag();
                int childCount = holder.tags.getChildCount();
                if (childCount > 0) {
                    // The loop runs backwards so that removeViewAt does not shift the children
                    // that are still to be checked.
                    for (int i = childCount - 1; i >= 0; i--) {
                        Object tag = holder.tags.getChildAt(i).getTag();
                        LogUtils.logd(TAG, "mTag=" + tag);
                        if (tag != null && tag.equals(meterTag)) {
                            holder.tags.removeViewAt(i);
                        }
                    }
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no rows and binding never touches
        // the list.
        return (mItems != null) ? mItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, which is what lets onCreateViewHolder find the
        // item and its previous date. RecyclerView reuses a holder only for a position with the
        // same type.
        return position;
    }

    /*
    implement the interface needed to respond to user item selection choices
    */
    public void setLogBookDateRangeItemSelectedListener(OnItemSelectedListener
                                                                listener) {
        this.mLogBookDateRangeItemSelectedListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Row ID comes from the entry's _id field, read at the given position in the current list.
        return mItems.get(position).get_id();
    }

    public void setOnLogbookItemClickListener(OnLogbookItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public boolean isSlimMode() {
        return slimMode;
    }

    /**
     * Receives the clicked view and the holder's adapter position when a row's first line is
     * tapped.
     */
    public static interface OnLogbookItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Receives spinner choices from the date-range selector on header rows, without the row ID
     * that the platform callback carries.
     */
    public static interface OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position);
    }

    /**
     * Serves both layouts, so a view missing from one layout is simply null here. Code that uses
     * dt or date_range_selector must check for null.
     */
    public class LogbookViewHolder extends RecyclerView.ViewHolder implements
            AdapterView.OnItemSelectedListener, View.OnClickListener {

        public TextView dt;
        private CardView mCardView;
        public ImageView site;
        public TextView uom;
        public TextView time;
        public LinearLayout tags;
        public TextView notes;
        public View colorbar;
        public TextView reading;
        public ImageView mMeterTag;
        public ImageView mSourceIcon;
        public TextView mMeterId;
        private ImageView mManualEntryIcon;
        private Spinner date_range_selector;
        private LinearLayout row2;
        private Context mContext;
        private LinearLayout mExpandedView;
        private DataEntryItem mItem;
        private ImageViewWithState mExpandedToggleView;
        private ImageView icon;
        private boolean isExpanded = false;
        /**
         * Reading source copied in on each bind. Collapse and expand use it to choose between
         * manual and meter icons.
         */
        private int mSource;
        private int mBackgroundColor = 0;


        public LogbookViewHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            mCardView = (CardView)itemView.findViewById(R.id.events_card);
            colorbar = itemView.findViewById(R.id.colorbar);
            date_range_selector = (Spinner) itemView.findViewById(R.id.date_range);
            // The spinner exists only in layouts that contain date_range, and it is filled only
            // when a custom date range preference is stored.
            if (date_range_selector != null) {
                if (PrefsUtils.getCustomDateRange(mContext) != null) {
                    date_range_selector.setAdapter(new ArrayAdapter<String>(
                            mContext, R.layout.date_range_list_item,
                            CalcUtils.getDateRangeModifiedList(mContext)));
                }
            }
            dt = (TextView)itemView.findViewById(R.id.date_header);
            site = (ImageView) itemView.findViewById(R.id.alticon);
            uom = (TextView) itemView.findViewById(R.id.uom);
            time = (TextView) itemView.findViewById(R.id.logbook_time);
            tags = (LinearLayout) itemView
                    .findViewById(R.id.logbook_tags);
            notes = (TextView) itemView
                    .findViewById(R.id.logbook_notes);
            reading = (TextView) itemView.findViewById(R.id.logbook_value);
            mMeterTag = (ImageView) itemView
                    .findViewById(R.id.meter_tag);
            mSourceIcon = (ImageView) itemView
                    .findViewById(R.id.iv_manual_entry);
            mMeterId = (TextView) itemView.findViewById(R.id.tv_meter_id);
            mManualEntryIcon = (ImageView) itemView
                    .findViewById(R.id.logbook_manual_icon_first_line);
            // slimMode has no setter in this class, so the site icon starts visible and binding
            // then decides its visibility.
            if(!isSlimMode())
                site.setVisibility(View.VISIBLE);
            else
                site.setVisibility(View.GONE);

            // Attach a click listener to the row
            row2 = (LinearLayout)itemView.findViewById(R.id.logbook_ll1_ba);
            // Clicks on the first row area are reported through the adapter's item click listener.
            // The layout may lack this area, hence the null check.
            if (row2 != null)
                row2.setOnClickListener(this);

            mExpandedToggleView = (ImageViewWithState) itemView.findViewById(R.id
                    .logbook_tag_view_toggle);
            // The toggle view has to be present in both layouts, because the listener is attached
            // without a null check.
            mExpandedToggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof ImageViewWithState) {
                        ImageViewWithState iv = (ImageViewWithState)v;
                        toggleExpandedView(iv);
                    }
            }
            });

            // the expanded event view
            mExpandedView = (LinearLayout)itemView.findViewById(R.id.ll_subview);

            // Setup spinner
            if (date_range_selector != null)
                date_range_selector.setOnItemSelectedListener(this);

            // The card's own background color, read once per holder and restored on collapse.
            // Expanding switches the card to logbook_expanded_background.
            mBackgroundColor = mCardView.getCardBackgroundColor().getDefaultColor();
        }

        public boolean getExpanded() {
            return isExpanded;
        }

        public ImageViewWithState getStatefulImageView() {
            return mExpandedToggleView;
        }

        /**
         * The selected state of the toggle image tracks the open state. When it is selected, the
         * detail view collapses and the first-line icons are restored. When it is not selected,
         * any other open row is collapsed first, then this row opens, shows a source icon and
         * becomes the shared current holder.
         */
        private void toggleExpandedView(ImageViewWithState iv) {
            if (iv.isSelected()) {
                iv.setImageDrawable(iv.getResources().getDrawable(R.drawable
                        .ic_navigation_expand));
                mExpandedView.setVisibility(View.GONE);
                mSourceIcon.setVisibility(View.INVISIBLE);
                if (mSource == Constants.ReadingSource.MANUAL) {
                    mManualEntryIcon.setVisibility(View.VISIBLE);
                } else {
                    mMeterTag.setVisibility(View.VISIBLE);
                }
                isExpanded = false;
                mCurrentExpandedViewHolder = null;
                mCardView.setCardBackgroundColor(mBackgroundColor);
            } else {
                // Collapsing the previous holder goes through this same method, which clears
                // mCurrentExpandedViewHolder before this branch sets it to this holder.
                if (mCurrentExpandedViewHolder != null &&
                    mCurrentExpandedViewHolder.getExpanded()) {
                    // collapse current expanded view
                    mCurrentExpandedViewHolder.toggleExpandedView(mCurrentExpandedViewHolder.getStatefulImageView());
                }

                iv.setImageDrawable(iv.getResources().getDrawable(R.drawable
                        .ic_navigation_collapse));
                mExpandedView.setVisibility(View.VISIBLE);
                mManualEntryIcon.setVisibility(View.INVISIBLE);
                mSourceIcon.setVisibility(View.VISIBLE);
                if (mSource == Constants.ReadingSource.MANUAL) {
                    mSourceIcon.setImageDrawable(iv.getContext().getResources().getDrawable(R.drawable
                            .ic_content_manual));
                    mMeterId.setVisibility(View.GONE);
                } else {
                    mSourceIcon.setImageDrawable(iv.getContext().getResources().getDrawable(R.drawable
                            .ic_meter_icon_75x75_blue));
                    mMeterTag.setVisibility(View.VISIBLE);
                    mMeterId.setVisibility(View.VISIBLE);
                }
                isExpanded = true;
                mCurrentExpandedViewHolder = this;
                mCardView.setCardBackgroundColor(itemView.getContext().getResources().getColor(R.color.logbook_expanded_background));
            }
            // The selected flag is flipped last, after both branches have read it to decide their
            // direction.
            iv.toggleSelected();
        }

        /**
         * Reads from the adapter's current list, so pos must be valid for that list.
         */
        public int getType(int pos) {
            return mItems.get(pos).getType();
        }

        @Override
        public void onClick(View view) {
            // getPosition gives the holder's position at the time of the click. Nothing happens if
            // no listener has been set.
            if (mItemClickListener != null) {
            mItemClickListener.onItemClick(view, getPosition());
            }
        }

        public void setDataEntryItem(DataEntryItem item) {
            mItem = item ;
        }

        /**
         * The spinner's position is passed on and its row ID l is dropped.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View
                view, int i, long l) {
            if (mLogBookDateRangeItemSelectedListener != null) {
                mLogBookDateRangeItemSelectedListener.onItemSelected(parent, view, i);
            }
        }


        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Splits a comma-separated tag string and adds one icon per known tag, after moving a meal tag
     * to the front. An empty string splits into one empty tag, which matches no icon, so nothing
     * is added.
     */
    public void displayTagItems(String tagList, LinearLayout parent) {
        // With a null tagList the array stays empty, and parent's existing children are left in
        // place.
        String[] tags = new String[0];

        if (tagList != null) {
            tags = tagList.split(",");
            removeAllViews(parent);
        }

        if (tags.length > 0) {
            // move a meal tag to the front
            for (int i = 0; i < tags.length; i++) {
                // A meal tag found after index 0 swaps places with the tag at index 0. For
                // MEDS,PREMEAL,SICK the order becomes PREMEAL,MEDS,SICK. When both meal tags
                // appear, the later one ends up first: PREMEAL,POSTMEAL becomes POSTMEAL,PREMEAL.
                if (i > 0) {
                    if (tags[i].equalsIgnoreCase("PREMEAL")) {
                        String s = tags[0];
                        tags[0] = "PREMEAL";
                        tags[i] = s;
                    } else if (tags[i].equalsIgnoreCase("POSTMEAL")) {
                        String s = tags[0];
                        tags[0] = "POSTMEAL";
                        tags[i] = s;
                    }
                }
            }

            // Tags are not trimmed, so " SICK" with a leading space matches no icon and is
            // skipped.
            for (String str : tags) {

                int resid = getDrawableForTag(str);
                // Unknown tags return -1 and get no view. Every known tag maps to a resource ID,
                // which is positive.
                if (resid >= 0) {
                    addViews(resid, parent, str);
                }

            }
        }
    }

    /**
     * Case-insensitive exact match of one tag name to its icon. Any other string, including a
     * comma-joined list, returns -1.
     */
    private int getDrawableForTag(String tag) {
        if (tag.equalsIgnoreCase("PREMEAL"))
            return R.drawable.ic_beforemealiconblue;
        else if (tag.equalsIgnoreCase("POSTMEAL"))
            return R.drawable.ic_aftermealblue;
        else if (tag.equalsIgnoreCase("MEDS"))
            return R.drawable.ic_medicationiconblue;
        else if (tag.equalsIgnoreCase("OTHERS"))
            return R.drawable.ic_othericonblue;
        else if (tag.equalsIgnoreCase("SICK"))
            return R.drawable.ic_illnessiconblue;
        else if (tag.equalsIgnoreCase("EXERCISE"))
            return R.drawable.ic_exerciseiconblue;
        return -1;
    }

    public void removeAllViews(LinearLayout parent) {

        if (parent.getChildCount() > 0) {
            // removeAllViewsInLayout drops the children without requesting a new layout pass. The
            // addView calls that follow request that layout.
            parent.removeAllViewsInLayout();
        }

    }

    /**
     * Each icon view stores its drawable ID as an Integer tag, which the duplicate check in
     * onBindViewHolder compares against the first-line tag icon.
     */
    public void addViews(int icon, LinearLayout parent, String tag) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView iv = new ImageView(context);
        // The integer resources are passed to setMargins, which takes pixels, so they are not
        // scaled for screen density.
        params.setMargins(context.getResources().getInteger(R.integer.logbook_tag_view_left_margin), context.getResources().getInteger(R.integer.logbook_tag_view_top_margin),
                context.getResources().getInteger(R.integer.logbook_tag_view_right_margin), context.getResources().getInteger(R.integer.logbook_tag_view_bottom_margin));
        iv.setLayoutParams(params);
        iv.setImageResource(icon);
        iv.setTag(Integer.valueOf(icon));
        LogUtils.logd(TAG, "adding tag=" + icon);

        parent.addView(iv);
    }
}
