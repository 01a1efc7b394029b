package com.obvezo.rx;

import com.obvezo.app.PresenterEvent;

/**
 * Something with a lifecycle that streams can be bound to.
 */
public interface LifecycleProvider {
    <T> LifecycleTransformer<T> bindUntilEvent(PresenterEvent event);
}
