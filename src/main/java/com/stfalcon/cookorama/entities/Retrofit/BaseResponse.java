/*
 * Generic Gson envelope for API replies. The server's message title, message text and error flag
 * come from sMsgTitle, sMsg and bStateError, and the payload of type T sits beside them.
 */
package com.stfalcon.cookorama.entities.Retrofit;

import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    @SerializedName("sMsgTitle")
    private String errorMassageTitle;
    @SerializedName("sMsg")
    private String errorMassage;
    @SerializedName("bStateError")
    private boolean stateError;

    /**
     * This field has no SerializedName, so Gson fills it from a JSON key named exactly response. T
     * is chosen per call, for example Collection<Comment> for the comment list.
     */
    private T response;

    public String getErrorMassageTitle() {
        return errorMassageTitle;
    }

    public void setErrorMassageTitle(String errorMassageTitle) {
        this.errorMassageTitle = errorMassageTitle;
    }

    public String getErrorMassage() {
        return errorMassage;
    }

    public void setErrorMassage(String errorMassage) {
        this.errorMassage = errorMassage;
    }

    public boolean isStateError() {
        return stateError;
    }

    public void setStateError(boolean stateError) {
        this.stateError = stateError;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }
}
