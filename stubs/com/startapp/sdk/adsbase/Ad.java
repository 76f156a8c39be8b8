// Stand-in for the StartApp ad SDK, which is not served here: an ad with its error message.
package com.startapp.sdk.adsbase;

public class Ad {
    protected String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
