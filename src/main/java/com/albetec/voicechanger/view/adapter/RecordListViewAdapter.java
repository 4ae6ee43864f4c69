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

/**
 * One row per recording: play icon, name, time and a menu button. The play icon's background is
 * set only when a row is made: the activity switches it between play and pause itself.
 */
public class RecordListViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<VoiceInfo> list;
    private final IListener listener;

    /** uiName names the screen that shows the list. */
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
