/*
 * View contract for the main screen, adding nothing to BaseView.
 */
package com.telnovo.partnersminiscreentester.activities.main_activity;

import com.telnovo.partnersminiscreentester.mvp.BaseView;

public interface MainView extends BaseView {

}
