/*
 * A single void method with no arguments, so a lambda can implement it.
 */
package callbacks;

public interface CloseCallback {
    void onClose();
}
