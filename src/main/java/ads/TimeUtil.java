package ads;

public class TimeUtil {
    /**
     * Get current unix time in seconds.
     */
    public static String currentUnixTime() {
        // Integer division truncates, so 12999 ms becomes "12".
        return Long.toString(System.currentTimeMillis() / 1000);
    }
}
