// Stand-in for the chart library: a plain X/Y series object, draws nothing.
package com.lorvotor.controls;

public class ScatterSeries extends Series {
    private String mXMemberPath;
    private String mYMemberPath;

    public ScatterSeries() {
    }

    public void setXMemberPath(String path) {
        mXMemberPath = path;
    }

    public String getXMemberPath() {
        return mXMemberPath;
    }

    public void setYMemberPath(String path) {
        mYMemberPath = path;
    }

    public String getYMemberPath() {
        return mYMemberPath;
    }
}
