package com.welbelor.mocaa;

import com.welbelor.mocaa.result.MocaaApiResult;

/**
 * A finished request: the result of its HTTP exchange with the platform.
 */
public interface TransactionTask {
    MocaaApiResult getResult();
}
