/* Plain stand-in for the Facebook Audience Network SDK (not served in the version the app calls): only the members the app calls. */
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
