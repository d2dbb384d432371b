package com.taltator.flitrack.vts.observer;

import androidx.annotation.Nullable;

import common.base.app.core.view.BaseView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a server call made for a screen: the subscription is handed to the screen so it
 * ends with it, a reply goes to onSuccess, an error to the screen's onError, and the screen's
 * progress is hidden when the call ends. Kotlin screens may take the reply as nullable or not.
 */
public abstract class AppObserver<T> implements Observer<T> {

    private final BaseView view;

    public AppObserver(BaseView view) {
        this.view = view;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Handing the subscription to the screen lets the screen dispose it when it ends.
        view.addDisposable(d);
    }

    @Override
    public void onNext(@Nullable T t) {
        onSuccess(t);
    }

    /**
     * By default the reply is ignored. Screens override this to use it.
     */
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // getMessage() may be null and is passed on as is. RxJava does not call onComplete after
        // onError, so hideProgress is not reached from here.
        view.onError(e.getMessage());
    }

    @Override
    public void onComplete() {
        view.hideProgress();
    }
}
