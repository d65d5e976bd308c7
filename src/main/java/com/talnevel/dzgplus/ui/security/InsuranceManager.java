/*
 * Holds, in one process-wide instance, the insurance-channel reply that InsuranceV2Activity last
 * saved.
 */
package com.talnevel.dzgplus.ui.security;

import com.talnevel.dzgplus.data.response.InsuranceChannelResponse;

/**
 * Keeps the insurance channels last loaded for the shop.
 */
public final class InsuranceManager {

    private static final InsuranceManager INSTANCE = new InsuranceManager();

    private InsuranceChannelResponse channels;

    private InsuranceManager() {
    }

    public static InsuranceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any earlier reply, and stores a null reply as well.
     */
    public void saveChannels(InsuranceChannelResponse channels) {
        this.channels = channels;
    }
}
