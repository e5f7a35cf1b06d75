package com.welbelor.mocaa;

/**
 * A platform request that can be started; a Handler hears when it has finished.
 */
public interface MocaaRequest {
    void execute();

    interface Handler {
        void onFinish(TransactionTask task);
    }
}
