/*
 * Listener callback that PropertyObservable runs on AppConfig's Handler with an event ID and its
 * payloads.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable;

import java.util.Collection;

/**
 * Event service
 */
public interface Event {
    void updateView(EventID eventId, BaseInfo data, Collection<? extends BaseInfo> datas, Object... extddata);
}
