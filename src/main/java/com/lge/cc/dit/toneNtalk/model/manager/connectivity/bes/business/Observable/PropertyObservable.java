/*
 * Routes events to listeners through one process-wide instance that maps each EventID to the Event
 * objects registered for it. fireEvent copies the listener list for an ID while holding the object
 * lock. It then posts one Runnable per listener to AppConfig.mHandler, so each callback runs later
 * on that Handler's thread rather than on the caller's. The methods that add or remove listeners
 * are synchronized, but getListenerCount and size read the map without the lock.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Mapping EventID and Event
 */
public class PropertyObservable {

    /**
     * MultiHashMap.put drops a duplicate registration for the same ID, so a listener is notified
     * once per fired event.
     */
    private MultiHashMap<EventID, Event> map = new MultiHashMap<EventID, Event>();
    private static PropertyObservable instance;

    private PropertyObservable() {
    }

    public static synchronized PropertyObservable getInstance() {
        if (instance == null) {
            instance = new PropertyObservable();
        }
        return instance;
    }

    public synchronized void addListener(Event listener, EventID event) {
        if (listener == null)
            return;
        map.put(event, listener);
    }

    public synchronized void addListener(Event listener, EventID[] events) {
        if ((listener == null) || (events == null))
            return;
        for (EventID id : events) {
            map.put(id, listener);
        }
    }

    public synchronized void clearListeners() {
        map.clear();
    }

    public void fireEvent(final EventID eventId, final BaseInfo data, final Collection<? extends BaseInfo> datas, final Object... extdata) {
        Event[] listeners;
        // The array snapshot keeps this delivery unaffected by listeners added or removed while
        // the posts run. An ID with no list returns without posting anything.
        synchronized (this) {
            ArrayList<Event> eventlist = map.get(eventId);
            if (eventlist == null)
                return;
            listeners = new Event[eventlist.size()];
            eventlist.toArray(listeners);
        }
        for (final Event observer : listeners) {
            if (observer != null) {
                try {
                    // If post throws, for example a NullPointerException when mHandler is unset,
                    // the stack trace is printed and the loop goes on to the next listener.
                    AppConfig.mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            observer.updateView(eventId, data, datas, extdata);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public int getListenerCount(EventID event) {
        ArrayList<Event> list = map.get(event);
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    public boolean hasListener(EventID event) {
        return getListenerCount(event) > 0;
    }

    /**
     * Removes the listener from every event's list. Emptied lists stay in the map, so size still
     * counts their IDs.
     */
    public synchronized void removeListener(Event listener) {
        if (listener == null)
            return;
        map.removeValue(listener);
    }

    public synchronized void removeListener(Event listener, EventID... events) {
        if ((listener == null) || (events == null))
            return;
        for (EventID id : events) {
            map.remove(id, listener);
        }

    }

    public int size() {
        return map.size();
    }
}
