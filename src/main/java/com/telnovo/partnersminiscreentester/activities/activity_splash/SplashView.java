/*
 * Callbacks that SplashPresenter uses to drive the splash screen's dialogs, loader and exit.
 */
package com.telnovo.partnersminiscreentester.activities.activity_splash;

import com.telnovo.partnersminiscreentester.mvp.BaseView;

public interface SplashView extends BaseView {
    void showServerError();

    void proceedToApp();

    void showNoInternet();
    void retryLoad();
}
