/*
 * Presenter for the main screen; it adds nothing beyond BasePresenter's view and disposable
 * handling.
 */
package com.telnovo.partnersminiscreentester.activities.main_activity;

import com.telnovo.partnersminiscreentester.mvp.BasePresenter;

public class MainPresenter extends BasePresenter<MainView> {
    public MainPresenter(MainView view) {
        super(view);
    }

}
