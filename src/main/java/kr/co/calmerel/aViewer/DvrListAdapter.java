/*
 * Backs a RecyclerView of DVRs with a name filter, a single radio selection, a push-alarm switch
 * per row and drag reordering. allItems holds the full list and filteredItems the rows shown, and
 * every position argument indexes filteredItems. The selection is stored as a row position (-1 for
 * none) and is cleared whenever a drag starts, swaps or ends. Drag callbacks cast the context to
 * ConnectionList, so the adapter must be created by that activity.
 */
package kr.co.calmerel.aViewer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dam.cctv.viewer.R;

import common.ProtoBufDVRInfo;

import java.util.ArrayList;
import java.util.Locale;

import viewer.ItemMoveCallback;

/**
 * DVR 목록을 보여주는 어댑터
 */

public class DvrListAdapter extends RecyclerView.Adapter<DvrListAdapter.DvrViewHolder> implements ItemMoveCallback {
    /**
     * Rows currently shown; rebuilt from allItems by filterItems.
     */
    private ArrayList<ProtoBufDVRInfo.DVRInfo> filteredItems = null;
    private ArrayList<ProtoBufDVRInfo.DVRInfo> allItems;  // DVR 목록 전체
    private CompoundButton.OnCheckedChangeListener pushCheckListener = null;
    private Context context = null;
    /**
     * Position in filteredItems of the checked radio button, or -1 when none is checked.
     */
    int selectedPosition = -1;

    public static class DvrViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView pushAlarmText;
        public RadioButton selectRadio;
        public Switch pushSwitch;

        public DvrViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_dvr_name);
            pushAlarmText = itemView.findViewById(R.id.txt_push_alarm);
            selectRadio = itemView.findViewById(R.id.bt_selected);
            pushSwitch = itemView.findViewById(R.id.bt_push_alarm);
        }
    }

    /**
     * Both lists start as separate copies of the given entries, so filtering one never empties the
     * other.
     */
    public DvrListAdapter(Context context, ProtoBufDVRInfo.DVRListInfo list, CompoundButton.OnCheckedChangeListener pushCheckListener) {
        this.context = context;
        filteredItems = new ArrayList<ProtoBufDVRInfo.DVRInfo>();
        filteredItems.addAll(list.getDvrinfoList());
        allItems = new ArrayList<ProtoBufDVRInfo.DVRInfo>();
        allItems.addAll(filteredItems);
        this.pushCheckListener = pushCheckListener;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions, so an item's id changes when rows move or a filter is applied.
        return i;
    }

    // call back after move
    @Override
    public void onItemSwapped(int from, int to) {
        ConnectionList activity = (ConnectionList) context;
        activity.swapDvrs(from, to);
        // Positions have shifted after a swap, so the old selection no longer points at the same
        // DVR.
        selectedPosition = -1;
    }

    /**
     * indexOf matches by protobuf value equality and takes the first equal entry. If no equal
     * entry exists it returns -1, and set throws.
     */
    public void setItem(int position, ProtoBufDVRInfo.DVRInfo info) {
        // allItems takes the same change, so the next filter keeps it.
        allItems.set(allItems.indexOf(filteredItems.get(position)), info);
        filteredItems.set(position, info);
    }

    /**
     * Both lists are replaced, but the view is not notified here.
     */
    public void setDvrList(ProtoBufDVRInfo.DVRListInfo list) {
        filteredItems.clear();
        filteredItems.addAll(list.getDvrinfoList());
        allItems.clear();
        allItems.addAll(list.getDvrinfoList());
    }

    public void filterItems(String text) {
        // Both sides are lowercased with the default locale, so matching ignores case; for
        // example, "cam" matches "Front CAMERA". An empty text restores every entry in allItems
        // order.
        final String str = text.toLowerCase(Locale.getDefault());
        filteredItems.clear();
        if (str.length() == 0) {
            filteredItems.addAll(allItems);
        } else {
            for (ProtoBufDVRInfo.DVRInfo info : allItems) {
                if (info.getName().toLowerCase(Locale.getDefault()).contains(str)) {
                    filteredItems.add(info);
                }
            }
        }

        // Call notifyDataSetChanged in the next message loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemCleared(DvrViewHolder holder) {
        // Drag ended: the grey highlight from onItemSelected is removed and the activity rebuilds
        // the list.
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        holder.selectRadio.setChecked(false);
        selectedPosition = -1;
        ConnectionList activity = (ConnectionList) context;
        activity.refreshList();
    }

    @Override
    public void onBindViewHolder(DvrViewHolder holder, final int position) {
        ProtoBufDVRInfo.DVRInfo dvrInfo = filteredItems.get(position);
        // The shared switch listener reads this tag to tell which row changed.
        holder.pushSwitch.setTag(position);
        holder.selectRadio.setChecked(selectedPosition == position);
        holder.nameText.setText(dvrInfo.getName());
        holder.pushSwitch.setChecked(dvrInfo.getPushmsg().getPushEnable());
        holder.pushSwitch.setOnCheckedChangeListener(pushCheckListener);
        holder.pushAlarmText.setText(R.string.str_push_alarm_for_dam);
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The captured position is the bind-time one; the full rebind unchecks the
                        // previously selected radio.
                        if (selectedPosition != position) {
                            selectedPosition = position;
                            notifyDataSetChanged();
                        }
                    }
                }
        );
    }

    @Override
    public DvrViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_listview_layout, parent, false);
        return new DvrViewHolder(view);
    }

    @Override
    public void onItemSelected(DvrViewHolder holder) {
        // Drag started: the row is greyed and any selection is dropped.
        holder.itemView.setBackgroundColor(Color.GRAY);
        holder.selectRadio.setChecked(false);
        selectedPosition = -1;
    }

    @Override
    public boolean onItemMove(int from, int to) {
        // The two rows take their entries from allItems by position; for example, a move from 0 to
        // 1 puts allItems[1] at 0 and allItems[0] at 1. Returning true accepts the move.
        filteredItems.set(from, allItems.get(to));
        filteredItems.set(to, allItems.get(from));
        notifyItemMoved(from, to);
        return true;
    }

    public ProtoBufDVRInfo.DVRInfo getItem(int position) {
        return filteredItems.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only the field changes; the caller must rebind the rows for the radios to follow.
     */
    public void setSelectedPosition(int selectedPos) {
        selectedPosition = selectedPos;
    }
}
