package common.base.app.core.view;

import io.reactivex.disposables.Disposable;

/**
 * A screen that server calls report back to: it keeps their subscriptions, hides its progress
 * and shows their errors.
 */
public interface BaseView {

    void hideProgress();

    void onError(String message);

    void onRefresh();

    /**
     * The screen, not the caller, then owns this subscription.
     */
    void addDisposable(Disposable disposable);
}
