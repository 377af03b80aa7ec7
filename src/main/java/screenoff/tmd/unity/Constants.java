/*
 * Shared string keys plus mutable width and X/Y values, and a fixed screen-off time value.
 */
package screenoff.tmd.unity;

public class Constants {

    public static final String KEY_COUNT_SCREEN_OFF = "KEY_COUNT_SCREEN_ON";
    public static final String KEY_DELAY_LOCKING = "KEY_DELAY_LOCKING";

    public static final String KEY_POWER_OFF_OR_SCREEN_OFF = "KEY_POWER_OFF_OR_SCREEN_OFF";

    public static int WIDTH = 50;
    public static int X;
    public static int Y;


    //  thoi gian tat man hinh
    public static final int TimeScreenOff = 20;

}
