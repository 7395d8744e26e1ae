/*
 * Runnable that rebinds the given SeatFragment's grid to the group id its watchGid field holds at
 * run time, not at construction.
 */
package com.ixlanex.ptt.ddt.fragment;

class BindWatchGroupTask implements Runnable {
    final SeatFragment fragment;

    BindWatchGroupTask(SeatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.bindData(fragment.watchGid);
    }
}
