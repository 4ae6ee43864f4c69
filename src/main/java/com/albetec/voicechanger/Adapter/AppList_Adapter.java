/*
 * Shows one grid cell per app, with its name and an icon downloaded over the network. getView
 * draws a cached bitmap at once. Otherwise it shows the system default app icon and starts
 * loadIcon, whose thread fetches and decodes the image and then posts back to the view's thread to
 * cache and draw it. Each view's tag holds the icon address it currently stands for. names sets
 * the count, so urls and icons must be at least as long.
 */
package com.albetec.voicechanger.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.voicechanger.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The more-apps grid: icon and name per app; urls, icons and names are parallel lists. */
public class AppList_Adapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> urls, icons, names;
    /**
     * Decoded icons keyed by their address. They are only put from the posted runnable, so always
     * on the view's thread.
     */
    private final Map<String, Bitmap> loaded = new HashMap<>();

    public AppList_Adapter(Context context, ArrayList<String> urls, ArrayList<String> icons, ArrayList<String> names) {
        this.context = context;
        this.urls = urls;
        this.icons = icons;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        ((TextView) view.findViewById(R.id.appName)).setText(names.get(position));
        final ImageView iconView = view.findViewById(R.id.appIcon);
        final String icon = icons.get(position);
        // The tag is set before any load starts. A download that ends after this cell was reused
        // for another app then finds a different tag and leaves the image alone.
        iconView.setTag(icon);
        if (loaded.containsKey(icon)) {
            iconView.setImageBitmap(loaded.get(icon));
        } else {
            // The placeholder is set first because a recycled view may still show the previous
            // app's icon.
            iconView.setImageResource(android.R.drawable.sym_def_app_icon);
            loadIcon(icon, iconView);
        }
        return view;
    }

    /** Loads the icon off the UI thread; the placeholder stays when it cannot load. */
    private void loadIcon(final String icon, final ImageView iconView) {
        new Thread(new Runnable() {
            public void run() {
                try (InputStream in = new URL(icon).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A body that is not an image decodes to null. Nothing is cached in that case,
                    // so a later getView for this address tries again.
                    if (bitmap == null) return;
                    iconView.post(new Runnable() {
                        public void run() {
                            loaded.put(icon, bitmap);
                            if (icon.equals(iconView.getTag())) iconView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // No icon: the placeholder stays.
                }
            }
        }).start();
    }
}
