// Stand-in for the Facebook SDK's Response: the JSON body or the error of a stand-in Graph request.
package com.facebook;

public class Response {
    private final String rawResponse;
    private final Exception error;

    Response(String rawResponse, Exception error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public Exception getError() {
        return error;
    }
}
