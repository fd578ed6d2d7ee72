/*
 * Represents one glucose reading and moves it between three forms: a meter TestResult through
 * fromTargetReading, a database Cursor row through fromCursor, and ContentValues for writing
 * through getContentValues. The stored value is treated as mg/dL. getGlucoseValue converts it when
 * uom is MMOL, and getGlucoseValueAdjusted also clamps it to Constants bounds that depend on the
 * meter name. setDatetime keeps hour in step with datetime, and setTags/setUserTags fill key maps
 * next to the comma strings. equals and hashCode use only id, while compareTo uses datetime.
 */
package com.renvirix.tmair.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvirix.tmair.R;
import com.renvirix.tmair.ble.MeterEnum;
import com.renvirix.tmair.ble.TestResult;
import com.renvirix.tmair.enums.UnitOfMeasure;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

@SuppressWarnings("PMD")
public class DataEntryItem implements Comparable {
    public static final int RECORD_UPDATED = 1;
    private static final String TAG = "DataEntryItem";


    /**
     * Sole input to equals and hashCode. fromTargetReading sets it to the reading's timestamp in
     * milliseconds, or to 0 when parsing fails.
     */
    private long id;
	/**
	 * Stays -1 until fromCursor copies the row's _id column, and getContentValues tests it to pick
	 * the source of de_id.
	 */
	private int _id = -1;
	/**
	 * Kept in mg/dL terms; getGlucoseValue converts on read rather than at storage.
	 */
	private double glucoseValue;
	private int uom;
	private long datetime;
	private String tags;
	private String site;
	private String notes;
	/**
	 * Derived by setDatetime. setHour can later make it disagree with datetime.
	 */
	private int hour;
	private int type = 0;
	private int meter;
	private String metername;
	private int mSequenceNumber;
    /**
     * Each tag maps to "1". Entries are only ever added, so repeated setTags calls accumulate
     * keys.
     */
    private HashMap<String, String> mTagMap = new HashMap<String, String>();
    private HashMap<String, String> mUserTagMap = new HashMap<String, String>();
	private boolean control;
    /**
     * The no-arg constructor fills this. The full constructor leaves it null, and getContentValues
     * then falls back to the current offset.
     */
    private String timezoneOffset;
    private String userTags;
    private int updated;

	public DataEntryItem()
	{
        timezoneOffset = Utils.getTimezoneOffset();
	}

	/**
	 * id stays 0 and _id stays -1, so equals treats all such unsaved items as equal.
	 */
	public DataEntryItem(int glucoseValue, int uom, long datetime, String tags, String site, String notes, int type)
	{
		this.glucoseValue = glucoseValue;
		this.uom = uom;
		// Goes through the setter so hour is derived too.
		setDatetime(datetime);
		// Assigned directly rather than through setTags, so mTagMap stays empty for items built
		// here.
		this.tags = tags;
		this.site = site;
		this.notes = notes;
		this.type = type;
        this.updated = 0; // flag as not updated
        mTagMap = new HashMap<String, String>();
        mUserTagMap = new HashMap<String, String>();
	}

    public int isUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }


    public int getMeter() {
		return meter;
	}

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setMeter(int meter) {
		this.meter = meter;
	}

	/**
	 * Replaces a null or blank name with "TRUEAIR" and stores it, so even a getter call changes
	 * the field and later saves.
	 */
	public String getMetername() {
		if (this.metername == null) {
			this.metername = "TRUEAIR";
		} else if (this.metername.trim().equals("")) {
			this.metername ="TRUEAIR";
		}

		return metername;
	}

	public void setMetername(String metername) {
		this.metername = metername;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

    public void setTimezoneOffset( String timezone)
    {
        timezoneOffset = timezone;
    }

    public String getTimezoneOffset()
    {
        return timezoneOffset;
    }


    /**
     * For MGDL the stored value returns unchanged. For MMOL a stored 19 returns exactly 1, and any
     * other value is converted and rounded to one decimal.
     */
    public double getGlucoseValue() {
		double returnedValue = this.glucoseValue;
		if (this.getUom() == UnitOfMeasure.MMOL.getValue()) {
			if (this.glucoseValue == 19) {
				returnedValue = 1;
			}
			else {
                returnedValue = Utils.getRoundedNumber(Utils.convertMgdlToMmol(this.glucoseValue), 1);
            }
		}
		return returnedValue;
	}

	/**
	 * The upper bound is applied first without returning, then the lower bound. customBlood picks
	 * the *_STATISTICS constant in each case.
	 */
	public double getGlucoseValueAdjusted(boolean customBlood) {
		double glucVal = getGlucoseValue();
		String meterName = getMetername();
		if (meterName.trim().equals("")) {
			meterName = "TRUEAIR";
		}
		// Any uom other than MGDL, not only MMOL, takes the mmol branch below.
		if (this.getUom() == UnitOfMeasure.MGDL.getValue()) {
			if (glucVal > Constants.MGDL_UPPER_BOUND) {
				if (customBlood) {
					glucVal = Constants.MGDL_UPPER_BOUND_STATISTICS;
				} else {
					glucVal = Constants.MGDL_UPPER_BOUND;
				}
			}

			// THIAIR readings use the HPALC lower bound and return here, so the general lower
			// bound below never applies to them.
			if (meterName.equals("THIAIR")) {
				if (glucVal < Constants.MGDL_LOWER_BOUND_HPALC) {
					if (customBlood) {
						return Constants.MGDL_LOWER_BOUND_STATISTICS_HPALC;
					} else {
						return Constants.MGDL_LOWER_BOUND_HPALC;
					}
				} else {
					return glucVal;
				}
			}

			if (glucVal < Constants.MGDL_LOWER_BOUND) {
				if (customBlood) {
					return Constants.MGDL_LOWER_BOUND_STATISTICS;
				} else {
					return Constants.MGDL_LOWER_BOUND;
				}
			}

		} else {
			if (glucVal > Constants.MMOL_UPPER_BOUND) {
				if (customBlood) {
					glucVal = Constants.MMOL_UPPER_BOUND_STATISTICS;
				} else {
                    glucVal = Constants.MMOL_UPPER_BOUND;
				}
			}

			if(meterName.equals("THIAIR")) {
				if (glucVal < Constants.MMOL_LOWER_BOUND_HPALC) {
					if (customBlood) {
						return Constants.MMOL_LOWER_BOUND_STATISTICS_HPALC;
					} else {
						return Constants.MMOL_LOWER_BOUND_HPALC;
					}
				} else {
					return glucVal;
				}
			}
			if (glucVal < Constants.MMOL_LOWER_BOUND) {
				if (customBlood) {
					return Constants.MMOL_LOWER_BOUND_STATISTICS;
				} else {
					return Constants.MMOL_LOWER_BOUND;
				}
			}
		}

		return glucVal;
	}

	public double getRawGlucoseValue() {
		return glucoseValue;
	}

	/**
	 * No conversion happens here, so callers must pass a value in the stored mg/dL terms.
	 */
	public void setGlucoseValue(double glucoseValue) {
		this.glucoseValue = glucoseValue;
	}

	public int getUom() {
		return uom;
	}

	public void setUom(int uom) {
		this.uom = uom;
	}

	public void setUom(UnitOfMeasure unitofMeasure) {
		this.uom = unitofMeasure.getValue();
	}

	public long getDatetime() {
		return datetime;
	}

	/**
	 * Also sets the hour, 0-23 in the device's default time zone, so the same datetime can give a
	 * different hour on another device.
	 */
	public void setDatetime(long datetime) {
		this.datetime = datetime;
		// DateFormat.format accepts a Number as epoch milliseconds, and "HH" gives 00-23, which
		// parses to 0-23.
		this.hour = Integer.parseInt(new SimpleDateFormat("HH").format(datetime));
	}

	public String getTags() {
		return tags;
	}

	/**
	 * A null tags string leaves the existing map untouched.
	 */
	public void setTags(String tags) {
	    this.tags = tags;
        if (mTagMap == null) mTagMap = new HashMap<String, String>();
        if (tags != null) {
            // Splits without trimming, so "a, b" yields keys "a" and " b", and an empty string
            // adds an "" key.
            String[] tagArr = tags.split(",");
            for (String tag: tagArr) {
                mTagMap.put(tag, "1");
            }
        }

	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setSequenceNumber(int num)
	{
		this.mSequenceNumber = num;
	}

	public int getSequenceNumber()
	{
		return this.mSequenceNumber;
	}

	public boolean getControl()
	{
		return this.control;
	}

	public void setControl(boolean control)
	{
		this.control = control;
	}

	public String getUserTags()
	{
		return this.userTags;
	}

	/**
	 * Same accumulation rules as setTags, applied to mUserTagMap.
	 */
	public void setUserTags(String tags) {
		this.userTags = tags;
        if (mUserTagMap == null) mUserTagMap = new HashMap<String, String>();
        if (userTags != null) {
            String[] tagArr = userTags.split(",");
            for (String tag : tagArr) {
                mUserTagMap.put(tag, "1");
            }
        }

	}

	@Override
	public int compareTo(Object compareObject) {
		// Orders items chronologically by datetime, returning 1, 0 or -1.
		int asc = this.getDatetime() > ((DataEntryItem) compareObject).getDatetime() ? 1 : 0;
		int eq = this.getDatetime() == ((DataEntryItem) compareObject).getDatetime() ? 1 : 0;

		if (asc != 0)
			return 1;
		else if (eq != 0)
			return 0;
		else
			return -1;
	}

    /**
     * Builds an unsaved item from a meter reading and uses the parsed timestamp as both id and
     * datetime. Any meter unit other than MMOL is recorded as MGDL, and the glucose value is
     * stored without unit conversion.
     */
    public static DataEntryItem fromTargetReading(TestResult testResult, MeterItem meter) {
        DataEntryItem dataEntryItem = new DataEntryItem();
        try {
            // Parses in the device's default time zone, so the same timestamp text gives different
            // epoch values on devices in different zones.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            long time = fmt.parse(testResult.GetTimeStamp()).getTime();
            dataEntryItem.setId(time);
            dataEntryItem.setDatetime(time);
        } catch (Exception ex) {
            dataEntryItem.setId(0);
            dataEntryItem.setDatetime(0);
        }

        int meterUOM = meter.getUnitOfMeasure();
        if (meterUOM == UnitOfMeasure.MMOL.getValue()) {
            dataEntryItem.setUom(UnitOfMeasure.MMOL.getValue());//UOM.mmol
        }
        else {
            dataEntryItem.setUom(UnitOfMeasure.MGDL.getValue());//UOM.mgdl
        }
        dataEntryItem.setMetername(meter.getOriginalName());

        // For THIAIR, the raw value is compared against the unit's HPALC bound, and the STATISTICS
        // variant of that bound is stored in its place.
        if (meterUOM == UnitOfMeasure.MGDL.getValue() && meter.getOriginalName().equals("THIAIR") && testResult.GlucoseValue < Constants.MGDL_LOWER_BOUND_HPALC) {
            dataEntryItem.setGlucoseValue(Constants.MGDL_LOWER_BOUND_STATISTICS_HPALC);
        } else if (meterUOM == UnitOfMeasure.MMOL.getValue()  && meter.getOriginalName().equals("THIAIR") && testResult.GlucoseValue < Constants.MMOL_LOWER_BOUND_HPALC) {
                dataEntryItem.setGlucoseValue(Constants.MMOL_LOWER_BOUND_STATISTICS_HPALC);
        } else {
            dataEntryItem.setGlucoseValue(testResult.GlucoseValue);
        }

        LogUtils.logd(TAG, "fromTargetReading; UOM=" + testResult.UOM);
        LogUtils.logd(TAG,"fromTargetReading; value=" + testResult.GlucoseValue);
        LogUtils.logd(TAG, "meter UOM=" + meter.getUnitOfMeasure());

        if(testResult.SampleLocation != null) dataEntryItem.setSite(testResult.SampleLocation.name());
        // Only the single EventTag name is stored, through setTags, so it also lands in mTagMap.
        if(testResult.EventTag != null)  dataEntryItem.setTags(testResult.EventTag.name());
        dataEntryItem.setType(Constants.ReadingSource.METER);
        dataEntryItem.setMeter(meter.getDbid());
        dataEntryItem.setSequenceNumber(testResult.SequenceNumber);
        dataEntryItem.setTimezoneOffset(Utils.getTimezoneOffset());


        // A null SampleType counts as a non-control reading.
        if(testResult.SampleType != null && testResult.SampleType == MeterEnum.sampletype.CONTROL)
            dataEntryItem.setControl(true);
        else
            dataEntryItem.setControl(false);

        return dataEntryItem;
    }

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// Requires the exact same runtime class, so a subclass instance never equals a
		// DataEntryItem.
		if ((obj != null) && (obj.getClass() == this.getClass())) {
			DataEntryItem data = (DataEntryItem) obj;
			if (this.id == data.getId())
				result = true;
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes the same id that equals compares, keeping the two consistent.
		return Long.valueOf(id).hashCode();
	}

	/**
	 * Returns null for a null cursor and reads the current row by column name.
	 */
	public static DataEntryItem fromCursor(Cursor cursor) {
		if (cursor == null)
			return null;

		DataEntryItem item = new DataEntryItem();
        LogUtils.logd(TAG, "fromCursor glucose value="+cursor.getDouble(cursor.getColumnIndex("de_glucose_value")));
        LogUtils.logd(TAG, "fromCursor uom="+cursor.getInt(cursor.getColumnIndex("de_uom")));
        LogUtils.logd(TAG, "fromCursor type="+cursor.getInt(cursor.getColumnIndex("de_type")));
		// Called first, so hour comes from datetime in the device's time zone; the de_hour column
		// is never read back.
		item.setDatetime(cursor.getLong(cursor.getColumnIndex("de_datetime")));
		item.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
		item.setId(cursor.getLong(cursor.getColumnIndex("de_id")));
        item.setGlucoseValue(cursor.getDouble(cursor.getColumnIndex("de_glucose_value")));
        item.setUom(cursor.getInt(cursor.getColumnIndex("de_uom")));
		item.setTags(cursor.getString(cursor.getColumnIndex("de_tags")));
		item.setSite(cursor.getString(cursor.getColumnIndex("de_site")));
		item.setNotes(cursor.getString(cursor.getColumnIndex("de_notes")));
		item.setType(cursor.getInt(cursor.getColumnIndex("de_type")));
		item.setMeter(cursor.getInt(cursor.getColumnIndex("de_meter")));
        item.setUpdated(cursor.getShort(cursor.getColumnIndex("de_updated")));
        // Only a stored 1 counts as control; 0 or any other number gives false.
        item.setControl(cursor.getShort(cursor.getColumnIndex("de_control")) == 1);

		item.setUserTags(cursor.getString(cursor.getColumnIndex("de_user_tags")));
        item.setTimezoneOffset(cursor.getString(cursor.getColumnIndex("de_timezone")));
        // May store null here; getMetername substitutes "TRUEAIR" on first read.
        item.setMetername(cursor.getString(cursor.getColumnIndex("de_meter_name")));

		return item;
	}

    public ContentValues getContentValues(Context context) {
        return getContentValues(context, false);
    }

	/**
	 * The _id column is never written; de_id carries the reading's identity instead.
	 */
	public ContentValues getContentValues(Context context, boolean ismmoldata) {
		ContentValues values = new ContentValues();
        values.put("de_datetime", getDatetime());

        // With ismmoldata true, the raw stored value is written. Otherwise getGlucoseValue is
        // written, which for an MMOL item is the converted, rounded value.
        if(ismmoldata)
            values.put("de_glucose_value", this.glucoseValue);
        else
            values.put("de_glucose_value", getGlucoseValue());

        values.put("de_meter", getMeter());
        values.put("de_meter_name", getMetername());
		values.put("de_tags", getTags() );
		values.put("de_type", getType());
        values.put("de_uom", getUom());
        values.put("de_updated", isUpdated());
		values.put("de_notes", getNotes());
		values.put("de_hour", getHour());
		values.put("de_control", getControl() ? 1 : 0);
        values.put("de_user_tags", getUserTags() );

		// A MANUAL reading uses its datetime as de_id. Other readings use id when the item came
		// from the database (_id >= 0), and otherwise the meter sequence number.
		if(getType() == Constants.ReadingSource.MANUAL) {
            values.put("de_id", getDatetime());
        } else {
            if (get_id() >= 0)
                values.put("de_id", getId());
            else
                values.put("de_id", getSequenceNumber());
        }

		// The site matches case-insensitively against the localized yes and alternate strings. A
		// match stores the alternate string, and anything else, null included, stores the finger
		// string.
		String site = getSite();
		if (site != null
				&& (site.equalsIgnoreCase(context.getString(R.string.action_yes)) || site
                .equalsIgnoreCase(context.getString(R.string.site_alternate)))) {
			values.put("de_site", context.getString(R.string.site_alternate));
		}
        else {
            values.put("de_site", context.getString(R.string.site_finger));
		}

        // A null or empty offset is replaced by the current device offset at write time.
        if(getTimezoneOffset() != null && !getTimezoneOffset().isEmpty())
            values.put("de_timezone", getTimezoneOffset());
        else
            values.put("de_timezone", Utils.getTimezoneOffset());

        return values;
	}

}
