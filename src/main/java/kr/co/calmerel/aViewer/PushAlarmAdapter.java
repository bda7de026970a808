/*
 * Lists push alarm titles and bodies in a ListView, with the newest alarm first. The displayed
 * list is the received list reversed, and a second list keeps the received order. Each row view
 * caches its two TextViews in a holder stored in the view's tag.
 */
package kr.co.calmerel.aViewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dam.cctv.viewer.R;

import gcm.ProtoBufPushAlarmList$PushAlarm;
import gcm.ProtoBufPushAlarmList$PushAlarmList;

import java.util.ArrayList;
import java.util.Collections;

/***
 * 푸시알림 목록 관리 어댑터
 */
public class PushAlarmAdapter extends BaseAdapter {
    /**
     * Display order, the reverse of the list given. getCount, getItem and getView all index this
     * list.
     */
    private ArrayList<ProtoBufPushAlarmList$PushAlarm> alarms = null;
    private ArrayList<ProtoBufPushAlarmList$PushAlarm> originalAlarms;
    LayoutInflater inflater;

    public PushAlarmAdapter(Context context, ProtoBufPushAlarmList$PushAlarmList list) {
        inflater = LayoutInflater.from(context);
        alarms = new ArrayList<ProtoBufPushAlarmList$PushAlarm>();
        alarms.addAll(list.getPushAlarmList());
        // Example: received [A, B, C] gives alarms [C, B, A], while originalAlarms is reversed
        // back to [A, B, C].
        Collections.reverse(alarms);    // last message first
        originalAlarms = new ArrayList<ProtoBufPushAlarmList$PushAlarm>();
        originalAlarms.addAll(alarms);
        Collections.reverse(originalAlarms);    // last message last
    }

    public void clearAlarms() {
        // The view is notified only when something was actually removed.
        if (alarms.size() > 0) {
            alarms.clear();
            originalAlarms.clear();
            notifyDataSetChanged();
        }
    }

    public void setSelection(int position) {
    }

    public void setAlarms(ProtoBufPushAlarmList$PushAlarmList alarmList) {
        // refresh
        if (alarmList.getPushAlarmCount() > 0) {
            alarms.clear();
            alarms.addAll(alarmList.getPushAlarmList());
            Collections.reverse(alarms);  // last message first
            originalAlarms.clear();
            originalAlarms.addAll(alarmList.getPushAlarmList());
            Collections.reverse(originalAlarms);  // last message last
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public ProtoBufPushAlarmList$PushAlarm getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's two TextViews so findViewById runs once per inflated view, not on every bind.
     */
    private static class PushAlarmViewHolder {
        public TextView titleView;
        public TextView bodyView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PushAlarmViewHolder holder;
        // A view is inflated only when no recycled view is offered; otherwise its holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_alarm_item, parent, false);
            holder = new PushAlarmViewHolder();
            holder.titleView = convertView.findViewById(R.id.txt_title);
            holder.bodyView = convertView.findViewById(R.id.txt_body);

            convertView.setTag(holder);
        } else {
            holder = (PushAlarmViewHolder)convertView.getTag();
        }

        final ProtoBufPushAlarmList$PushAlarm alarm = alarms.get(position);
        holder.titleView.setText(alarm.getTitle());
        holder.bodyView.setText(alarm.getBody());
        return convertView;
    }
}
