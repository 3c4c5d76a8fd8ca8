// Stand-in for Getui's PushManager: initialize() gives this install a client id, kept in the
// "igexin" preferences, and broadcasts it to the app as the push service does.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
    public static final String EXTRA_CLIENT_ID = "clientid";
    /**
     * 透传消息的内容(byte[])
     */
    public static final String EXTRA_PAYLOAD = "payload";

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        if (id == null) {
            // A local random UUID, unlike the real SDK's server-issued client id.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).apply();
        }
        context.sendBroadcast(new Intent(ACTION_PUSH).setPackage(context.getPackageName())
                .putExtra(EXTRA_CLIENT_ID, id));
    }
}
