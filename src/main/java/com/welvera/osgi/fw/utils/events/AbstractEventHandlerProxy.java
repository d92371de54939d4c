package com.welvera.osgi.fw.utils.events;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

/**
 * An event handler that hands each event it receives to {@link #doHandleEvent(Event)}.
 */
public abstract class AbstractEventHandlerProxy implements EventHandler {

    @Override
    public void handleEvent(Event event) {
        // Every received event goes to doHandleEvent unchanged, on the caller's thread.
        doHandleEvent(event);
    }

    public abstract void doHandleEvent(Event event);
}
