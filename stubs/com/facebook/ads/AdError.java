// Stand-in for Facebook Audience Network's AdError, written for this project.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();
}
