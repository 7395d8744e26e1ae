// Stand-in for AndroidEventBus (org.simple.eventbus): the thread a subscriber is called on.
package org.simple.eventbus;

public enum ThreadMode {
    /** the main looper's thread */
    MAIN,
    /** the thread that posts */
    POST,
    /** a background thread */
    ASYNC
}
