/* Plain stand-in for the Facebook Audience Network SDK (not served in the version the app calls): only the members the app calls. */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
