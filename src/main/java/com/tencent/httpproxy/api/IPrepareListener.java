package com.tencent.httpproxy.api;

/**
 * Listener for the prepare step of a play.
 */
public interface IPrepareListener {
}
