/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), whose tokens come from
 * Google's servers, which cannot be reached here: the token is made on the device, a random id
 * kept until the instance id is deleted. Only the members the app calls.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

/**
 * The app instance's push token.
 */
public class FirebaseInstanceId {

    private static final String FILE = "firebase_instance_id";
    private static final String TOKEN = "token";

    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        // This stub makes a new object per call; the library keeps one instance per app.
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /** The current token, made now if there is none. */
    public String getToken() {
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(TOKEN, token).apply();
        }
        return token;
    }

    /** The token for a sender; one token serves every sender and scope here. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty())
            throw new IOException("INVALID_SENDER");
        return getToken();
    }

    /** Forgets the token; the next request makes a new one. */
    public void deleteInstanceId() throws IOException {
        preferences.edit().remove(TOKEN).apply();
    }
}
