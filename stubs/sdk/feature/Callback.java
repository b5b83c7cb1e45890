// Stand-in for UpdateAppUtils 1.x's feature.Callback (not served here).
package feature;

public interface Callback {
    /** 1 for the confirm button, 0 for cancel. */
    void callback(int position);
}
