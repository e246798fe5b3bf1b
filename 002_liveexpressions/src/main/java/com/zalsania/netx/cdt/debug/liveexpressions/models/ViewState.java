/*
 * Four view states: NO_DEBUG, DEBUG, DEBUG_LIVE and LIVE_POLL.
 */
package com.zalsania.netx.cdt.debug.liveexpressions.models;

public enum ViewState {
    NO_DEBUG, DEBUG, DEBUG_LIVE, LIVE_POLL
}
