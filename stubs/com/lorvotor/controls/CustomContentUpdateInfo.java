// Stand-in for the chart library: update info passed to a tooltip, no members.
package com.lorvotor.controls;

public class CustomContentUpdateInfo {
    public CustomContentUpdateInfo() {
    }
}
