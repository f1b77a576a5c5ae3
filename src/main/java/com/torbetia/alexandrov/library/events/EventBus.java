/*
 * Process-wide publish/subscribe channel for Event objects built on an RxJava PublishSubject; send
 * pushes an event to every current subscriber, and observeOn delivers events on the Android main
 * thread.
 */
package com.torbetia.alexandrov.library.events;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus
{
    /**
     * SerializedSubject serializes onNext calls from different threads, and PublishSubject replays
     * nothing, so subscribers see only events sent after they subscribe.
     */
    private static final Subject<Event, Event> m_bus = new SerializedSubject<>(PublishSubject.create());

    public static Subscription subscribe(Subscriber<Event> subscriber)
    {
        return m_bus.subscribe(subscriber);
    }

    public static Subscription observeOn(Subscriber<Event> subscriber)
    {
        return m_bus.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public static void send(Event event)
    {
        m_bus.onNext(event);
    }
}
