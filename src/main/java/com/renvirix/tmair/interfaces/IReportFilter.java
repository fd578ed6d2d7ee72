/*
 * Contract for a report filter component. It takes filter selections (a named filter with its
 * values, a meter list, a days value), report data as either one summary item or a list of
 * entries, and the available sources as names or as an integer-keyed map. It returns the summary
 * it currently holds.
 */
package com.renvirix.tmair.interfaces;

import com.renvirix.tmair.Model.DataEntryItem;
import com.renvirix.tmair.Model.DataSummaryItem;

import java.util.HashMap;
import java.util.List;

public interface IReportFilter {
    public void setFilter(String filter, List<String> values);
    public void setMetersFilter(List<String> values);
    public void setDaysFilter(String value);
    public void setData(DataSummaryItem summaryItem);
    public void setData(List<DataEntryItem> items);
    public void setAvailableSources(List<String> sourceNames);
    public void setAvailableSourcesMap(HashMap<Integer, String> sourceMap);
    public DataSummaryItem getSummaryItem();
}
