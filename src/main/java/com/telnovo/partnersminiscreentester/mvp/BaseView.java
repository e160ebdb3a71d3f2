/*
 * Minimal view contract: each view creates its own presenter in initPresenter.
 */
package com.telnovo.partnersminiscreentester.mvp;

public interface BaseView {

    void initPresenter();
}
