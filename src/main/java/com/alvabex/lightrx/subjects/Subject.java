/*
 * Joins the Observer and Observable roles so that events pushed in through onNext, onError and
 * onCompleted reach subscribers, with input type T and emitted type R kept apart.
 */
package com.alvabex.lightrx.subjects;

import com.alvabex.lightrx.Observable;
import com.alvabex.lightrx.Observer;

/**
 * Both an Observer of T and an Observable of R: what it is given it passes on to its
 * subscribers.
 */
public abstract class Subject<T, R> extends Observable<R> implements Observer<T> {

    protected Subject(OnSubscribe<R> onSubscribe) {
        super(onSubscribe);
    }

    /**
     * A view of this subject whose onNext/onError/onCompleted may be called from several threads:
     * the calls reach this subject one at a time, in order.
     */
    public final SerializedSubject<T, R> toSerialized() {
        return new SerializedSubject<T, R>(this);
    }
}
