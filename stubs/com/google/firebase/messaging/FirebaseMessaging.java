/*
 * Stand-in for Google's push service client, whose tokens come from Google's servers: hands out
 * one token for this installation. Pushes arrive as the service delivers them, as a broadcast of
 * com.google.android.c2dm.intent.RECEIVE with the message data as extras.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * A new random token each process, unlike the real persistent token.
     */
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
