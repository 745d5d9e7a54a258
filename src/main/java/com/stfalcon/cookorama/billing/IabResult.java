package com.stfalcon.cookorama.billing;

/**
 * The outcome of a billing operation: a response code and a message. IabException takes its
 * exception text from getMessage().
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
