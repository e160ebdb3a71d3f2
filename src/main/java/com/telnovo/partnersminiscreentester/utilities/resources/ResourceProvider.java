/*
 * Builds the backend client: Gson turns JSON bodies into the model classes, and the RxJava 2
 * adapter makes each call a Single.
 */
package com.telnovo.partnersminiscreentester.utilities.resources;

import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ResourceProvider {
    /**
     * The base URL is the dev one while App.analyticsDisabled (dev mode) is set.
     */
    public static ResourceHandle create() {
        // The flag is read on each create, so a handle built before it changes keeps its old URL;
        // each call also returns a new instance, which MainScreenTest checks.
        String baseUrl = App.getInstance().getString(App.analyticsDisabled ? R.string.dev_base_url : R.string.base_url);
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ResourceHandle.class);
    }
}
