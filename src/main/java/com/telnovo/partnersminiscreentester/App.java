/*
 * Application subclass that keeps process-wide state reachable through the static instance, which
 * onCreate publishes before it sets up analytics and resources. Analytics events go through
 * logEvent. That method forwards an event only once initAnalytics has created the
 * FirebaseAnalytics object and while analyticsDisabled is false. The resource handle is created
 * lazily, and resetResourceHandle can replace it. Translations are injected with setTranslations,
 * and each successful read through getTranslations raises the translationsUsed flag.
 */
package com.telnovo.partnersminiscreentester;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.common.wrappers.InstantApps;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnovo.partnersminiscreentester.models.TranslationModel;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;
import com.telnovo.partnersminiscreentester.utilities.resources.ResourceHandle;
import com.telnovo.partnersminiscreentester.utilities.resources.ResourceProvider;

/**
 * Android Application class
 */
public class App extends Application {
    /**
     * Public switch checked by logEvent; setting it true drops events here without changing
     * Firebase's own collection setting.
     */
    public static boolean analyticsDisabled;
    /**
     * Assigned in onCreate; getInstance and getApp return null before that.
     */
    private static App instance;
    private static FirebaseAnalytics analytics;
    private ResourceHandle resourceHandle;
    private TranslationModel translations;
    private boolean translationsUsed;


    public static void logEvent(String event, Bundle bundle) {
        if (analytics != null && !analyticsDisabled) {
            analytics.logEvent(event, bundle);
        }
    }

    public static App getApp() {
        return getInstance();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     *  Initialize Firebase analytics
     */
    private void initAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        // Firebase reads this value in milliseconds, so a session lapses after half a second of
        // inactivity.
        analytics.setSessionTimeoutDuration(500);
        // Tags every user as instant or installed, so analytics can be split by how the app runs.
        if (InstantApps.isInstantApp(this)){
            analytics.setUserProperty("app_type", "instant");
        }
        else{
            analytics.setUserProperty("app_type", "installed");
        }
    }

    public boolean getTranslationsUsed() {
        return translationsUsed;
    }

    /**
     * When no translations were set, this logs an error and returns a new empty model on each call
     * without storing it, and translationsUsed is left unchanged.
     */
    public TranslationModel getTranslations() {
        if (translations == null) {
            LoggingHelper.e("IGK", "null reference to translations occured!!!");
            return new TranslationModel();
        }
        translationsUsed = true;

        return translations;
    }

    /**
     * Replaces the handle unconditionally, while getResourceHandle creates one only when none
     * exists.
     */
    public void resetResourceHandle() {
        resourceHandle = ResourceProvider.create();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        this.initAnalytics();
        // Called for its side effect: the resource handle is created eagerly at startup.
        this.getResourceHandle();
        FirebaseApp.initializeApp(instance);
    }

    public void handleTag(String tag) {
    }

    public ResourceHandle getResourceHandle() {
        if (resourceHandle == null) {
            resourceHandle = ResourceProvider.create();
        }
        return resourceHandle;
    }

    public void setTranslations(TranslationModel translations) {
        this.translations = translations;
    }
}
