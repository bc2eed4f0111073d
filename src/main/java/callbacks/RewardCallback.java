/*
 * Its one method takes no arguments and returns nothing, so a lambda fits.
 */
package callbacks;

public interface RewardCallback {
    void onReward();
}
