// Stand-in for the legacy GCM client library (gcm.jar, not served): the service that turns the
// intents GCM delivers into callbacks. REGISTRATION: "registration_id" -> onRegistered (the id is
// kept by GCMRegistrar), "unregistered" -> onUnregistered, "error" -> onError. RECEIVE:
// message_type "deleted_messages" -> onDeletedMessages("total_deleted"), else onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * The sender ids are dropped here, while the real library keeps them for its own use.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (id != null) {
                GCMRegistrar.setRegistrationId(context, id);
                onRegistered(context, id);
            } else if (unregistered != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, old);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                // A missing total_deleted gives 0 here, and a non-numeric one throws
                // NumberFormatException; the real library logs these cases and skips
                // onDeletedMessages.
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
