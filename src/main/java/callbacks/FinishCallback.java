/*
 * A single void method with no arguments, so any lambda implements it.
 */
package callbacks;

public interface FinishCallback {
    void onFinish();
}
