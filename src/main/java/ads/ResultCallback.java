/*
 * Receives one request result; BaseRequest passes null after I/O failures.
 */
package ads;

public interface ResultCallback<TParam> {
    void onResult(TParam result);
}
