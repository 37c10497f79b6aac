/*
 * Callback through which a component reports a context change by its title.
 */
package com.zalvolio.schneider;

/**
 * Event listener interface between application fragment and main activity
 * 
 */
public interface IContextEventListener {
    void onContextEvent(String contextTitle);
}
