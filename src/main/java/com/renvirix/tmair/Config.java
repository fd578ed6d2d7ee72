/*
 * Holds app-wide settings as static fields: the app's display name, a version number, a 12/24-hour
 * flag and chart Y-axis limits per unit.
 */
package com.renvirix.tmair;

@SuppressWarnings("PMD")
public class Config
{

    //app name
    public static final String APP_NAME = "TrueManager Air";

    public static final int APP_VERSION = 2028;

    public static boolean IS_24_HOUR_TIME = false;

    public static float MIN_Y_AXIS_MG_DL = 0;
    public static float MAX_Y_AXIS_MG_DL = 650F;

    public static float MIN_Y_AXIS_MMOL_L = 0;
    public static float MAX_Y_AXIS_MMOL_L = 36F;

}
