/* Plain stand-in for Facebook Audience Network (not served as called): members the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** A plain label standing where the AdChoices icon goes. */
public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
    }
}
