/*
 * Callbacks a loader uses to report status text, fractional progress and completion.
 */
package unnamed;

public interface LoadListener {
    void setStatus(String str);

    void onLoadComplete();

    void setProgress(float f);
}
