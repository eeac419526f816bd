package com.tornemex.adr.utils;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class WeakObserver implements Observer {
    private final WeakReference<Observer> observer;
    private final Observable observable;

    public WeakObserver(Observer observer, Observable observable) {
        this.observer = new WeakReference<>(observer);
        this.observable = observable;
    }

    @Override
    public void update(Observable o, Object arg) {
        Observer target = observer.get();
        if (target == null) {
            observable.deleteObserver(this);
        } else {
            target.update(o, arg);
        }
    }
}
