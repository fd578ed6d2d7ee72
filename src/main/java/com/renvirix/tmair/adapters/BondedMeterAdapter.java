/*
 * Shows a list of MeterItem as rows inflated from fragment_meter_list_item, each with the meter
 * name, an optional serial number and an icon, and slides in rows at positions not bound before. A
 * tap goes to the OnMeterItemClickListener with the holder's position. A long press stores the
 * adapter position in mPosition and then opens a context menu with rename and delete, so the host
 * reads getPosition() to learn which row the chosen menu entry is for. setItemAtPosition and
 * removeItem change the list in place and redraw every row.
 */
package com.renvirix.tmair.adapters;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvirix.tmair.Model.MeterItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;

import java.util.ArrayList;

/**
 * Adapter class to provide list of bonded meters to recycler view in meter manage screen.
 */

public class BondedMeterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = BondedMeterAdapter.class.getSimpleName();
    /**
     * Only the long-click listener in onBindViewHolder writes this. It keeps the last long-pressed
     * row until the next long press.
     */
    private int mPosition;
    private OnMeterItemClickListener mItemClickListener;
    private OnItemSelectedListener mMeterItemSelectedListener;
    private ArrayList<MeterItem> deviceItems;
    private View itemView;

    private MeterItem meterItem;
    /**
     * Highest position animated so far. It starts at 0 and only grows, so each position slides in
     * at most once.
     */
    private int lastPosition;

    public interface OnMeterItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position);
    }

    public BondedMeterAdapter(ArrayList<MeterItem> list, Context mContext) {
        deviceItems = list;
    }

    /**
     * Swaps the list reference without notifying, so the caller must call a notify method before
     * the new rows show.
     */
    public void setItems(ArrayList<MeterItem> list) {
        deviceItems = list;
    }

    public MeterItem getItem(final int position) {
        // Null for any position at or past the end, which lets the edit methods below turn stale
        // positions into no-ops.
        if (position >= deviceItems.size()) return null;
        return deviceItems.get(position);
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(final int position) {
        mPosition = position;
    }

    public void setItemAtPosition(MeterItem item, int position) {
        // Also does nothing when the list holds a null at that position, because getItem returns
        // null in that case too.
        if (getItem(position) == null) return;

        deviceItems.set(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(final int position) {
        if (getItem(position) == null) return;

        deviceItems.remove(position);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LogUtils.logd(TAG, "BondedMeterAdapter.onCreateViewHolder(" + parent.getId() + ", " + viewType + ")");
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_meter_list_item, parent, false);

        return new MeterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        MeterItem item = deviceItems.get(position);
        StringBuffer buffer = new StringBuffer();
        // A name "Meter A" with serial "123" gives "Meter A (123)". A null or empty serial leaves
        // just "Meter A".
        buffer.append(item.getName());

        if (item.getSerialNumber() != null && !item.getSerialNumber().isEmpty()) {
            buffer.append(" (").append(item.getSerialNumber()).append(")");
        }

        MeterViewHolder meterViewHolder = (MeterViewHolder) holder;
        meterViewHolder.metername.setText(buffer.toString());
        meterViewHolder.metericon.setVisibility(View.VISIBLE);
        setAnimation(meterViewHolder.meter_row, position);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // getAdapterPosition is read when the press happens, so the row's current index is
                // stored even after earlier inserts or removals. Returning false lets the view go
                // on to show the context menu built in onCreateContextMenu.
                setPosition(holder.getAdapterPosition());
                return false; // returns true if the callback consumed the long click, false otherwise
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceItems.size();
    }

    public class MeterViewHolder extends RecyclerView.ViewHolder
            implements AdapterView.OnItemSelectedListener,
            View.OnClickListener, View.OnCreateContextMenuListener {

        private TextView metername;
        private ImageView metericon;
        private LinearLayout meter_row;

        public MeterViewHolder(View itemView) {
            super(itemView);
            metername = (TextView) itemView.findViewById(R.id.meter_name);
            metericon = (ImageView) itemView.findViewById(R.id.meter_icon);
            meter_row = (LinearLayout) itemView.findViewById(R.id.meter_row);

            itemView.setLongClickable(true);
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(this);
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (mMeterItemSelectedListener != null) {
                // this.getPosition() is the ViewHolder's own position, not the adapter's mPosition
                // field, which the holder's method shadows.
                mMeterItemSelectedListener.onItemSelected(parent, view, this.getPosition());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Context context = v.getContext();
            String header = context.getString(R.string.meter_manage_context_header);
            menu.setHeaderTitle(header);
            // Both entries use group 0 and order 0, so they appear in the order they are added.
            // The host tells them apart by these Constants ids.
            menu.add(0, Constants.ContextMenu.MENU_ITEM_RENAME, 0, context.getString(R.string.meter_manage_context_rename));
            menu.add(0, Constants.ContextMenu.MENU_ITEM_DELETE, 0, context.getString(R.string.meter_manage_context_delete));

        }

        public void onClick(final View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, this.getPosition());
            }
        }
    }

    public void remove(int position) {
        meterItem = deviceItems.get(position);
    }

    public void setOnMeterItemClickListener(final OnMeterItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // With lastPosition at 0, binding rows 0, 1 and 2 animates only 1 and 2. Binding row 1
            // again after scrolling back does not animate it.
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
