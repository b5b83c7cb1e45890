// Stand-in for the V5KF customer-service SDK's lib.V5ClientAgent (not served here): init succeeds at
// once; the chat screen is not available, which a toast says.
package com.v5kf.client.lib;

import android.content.Context;
import android.widget.Toast;

import com.v5kf.client.lib.callback.V5InitCallback;

public class V5ClientAgent {

    private static final V5ClientAgent INSTANCE = new V5ClientAgent();

    public static void init(Context context, String siteId, String accountId, V5InitCallback callback) {
        callback.onSuccess("stand-in: no customer-service connection");
    }

    public static V5ClientAgent getInstance() {
        return INSTANCE;
    }

    public void startV5ChatActivity(Context context) {
        Toast.makeText(context, "在线客服暂不可用", Toast.LENGTH_SHORT).show();
    }
}
