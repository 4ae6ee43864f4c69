/* Plain stand-in for Facebook Audience Network (not served as called): members the app calls. */
package com.facebook.ads;

public interface Ad {
}
