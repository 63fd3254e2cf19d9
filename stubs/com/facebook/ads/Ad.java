// Stand-in for Facebook Audience Network's Ad interface, written for this project.
package com.facebook.ads;

public interface Ad {

    void destroy();
}
