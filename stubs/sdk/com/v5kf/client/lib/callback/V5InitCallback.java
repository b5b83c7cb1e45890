// Stand-in for the V5KF SDK's lib.callback.V5InitCallback (not served here).
package com.v5kf.client.lib.callback;

public interface V5InitCallback {
    void onSuccess(String response);

    void onFailure(String response);
}
