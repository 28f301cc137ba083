package com.ObmeVo.utils;

import com.squareup.otto.Bus;

/** The one bus the player and the screens share. */
public class GlobalBus {

    private static final Bus BUS = new Bus();

    public static Bus getBus() {
        return BUS;
    }
}
