/*
 * Builds a row per VoiceInfo with its name and time text. Taps on the row's play icon and menu go
 * to the listener as "play" and "list", together with the row view and its position. The adapter
 * keeps the caller's list object rather than a copy, so edits to that list show once the adapter
 * is told the data changed.
 */
package com.albetec.voicechanger.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetec.voicechanger.R;
import com.albetec.voicechanger.domain.VoiceInfo;
import com.albetec.voicechanger.listener.IListener;

import java.util.List;

/** A row per recording. The activity itself switches the play icon between play and pause. */
public class RecordListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<VoiceInfo> list;
    private final IListener listener;

    public RecordListViewAdapter(Context context, List<VoiceInfo> list, IListener listener, String uiName) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public VoiceInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.record_item, parent, false);
        VoiceInfo info = list.get(position);
        ((TextView) view.findViewById(R.id.itemName)).setText(info.getFileName());
        ((TextView) view.findViewById(R.id.itemTime)).setText(info.getRecordTime());
        // Listeners are set again on every call because a recycled view keeps the old ones. The
        // new ones capture this row's position and view. The whole row is passed, not the tapped
        // icon.
        view.findViewById(R.id.itemPlayIcon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.handle("play", view, position);
            }
        });
        view.findViewById(R.id.itemMenu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.handle("list", view, position);
            }
        });
        return view;
    }
}
