/*
 * Receives one request's outcome: error text or the response body.
 */
package com.belvenix.network;

public interface HttpCallBack {
    void onFailure(String error);
    void onSuccess(String json);
}
