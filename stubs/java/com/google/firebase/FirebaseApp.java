// Stand-in for Firebase's FirebaseApp: keeps the application context only; see README.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

/** Minimal FirebaseApp: remembers the application context. */
public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates (once) and returns the app instance for the given context. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FirebaseApp(app != null ? app : context);
            Log.i("FirebaseApp", "FirebaseApp initialized (stand-in)");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
