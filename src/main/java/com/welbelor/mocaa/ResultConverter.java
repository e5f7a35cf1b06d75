package com.welbelor.mocaa;

import com.welbelor.mocaa.result.MocaaApiResult;

/**
 * Turns a transaction's HTTP result into the API result: an answer whose return_code is not 1 is
 * a server error (100102) carrying the answer.
 */
public class ResultConverter {
    private ResultConverter() {
    }

    public static MocaaApiResult toApiResult(MocaaApiResult result) {
        if (result.isSuccess() && result.getServerReturnCode() != 1) {
            return MocaaApiResult.resultFromError(100102, result.getResponse());
        }
        return result;
    }
}
