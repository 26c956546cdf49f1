/*
 * A one-method callback: onResponse gets the body text, and implementers must handle null for a
 * failed request.
 */
package com.taltavik.newgameproject.sf2;

/**
 * Gets the answer of a request sent with PlatformService.sendPostRequest: the response body, or
 * null when the request failed.
 */
public interface NetworkResponseListener {
    void onResponse(String response);
}
