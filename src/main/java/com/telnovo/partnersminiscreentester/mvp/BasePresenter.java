/*
 * Base for presenters. It holds the view passed in and one RxJava disposable, which subclasses may
 * overwrite with each new subscription. dispose cancels only that latest one, and skips it when it
 * is absent or already disposed.
 */
package com.telnovo.partnersminiscreentester.mvp;

import com.telnovo.partnersminiscreentester.App;

import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<V extends BaseView>  {

    protected Disposable disposable;

    protected V view;

    public BasePresenter(V view){
        App.getInstance();
        this.view = view;
    }

    public void dispose(){
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
        }
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public V getView() {
        return view;
    }
}
