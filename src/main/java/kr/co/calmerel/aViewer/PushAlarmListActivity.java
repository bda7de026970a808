/*
 * Lists the stored push alarms and lets the user open one in DisplayActivity, refresh the list or
 * delete every alarm. onCreate loads the list from PushAlarmStorage and calls setupList, which
 * wires the ListView once alarms exist and records this in listLoaded. Refresh reloads storage and
 * hands the new list to the adapter. Delete asks for confirmation and clears the adapter only when
 * the storage delete succeeds. Tapping a row sends that alarm's name, time, motion, sensor and
 * vloss as string extras.
 */
package kr.co.calmerel.aViewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dam.cctv.viewer.R;

import gcm.PushAlarmStorage;
import gcm.ProtoBufPushAlarmList$PushAlarmList;

public class PushAlarmListActivity extends Activity {

	private ProtoBufPushAlarmList$PushAlarmList pushAlarmList;
	private ListView listView;
	private PushAlarmAdapter alarmAdapter;
	private boolean listLoaded;
	
	
	/**
	 * Sets up the list only once. With zero alarms it returns before wiring the ListView, leaving
	 * listLoaded false; Refresh calls it again, so a list that was empty at start is wired once
	 * alarms exist.
	 */
	private void setupList() {
		
		if(listLoaded)
			return;
		
		int pushAlarmCount = pushAlarmList.getPushAlarmCount();
		
		// Every call that gets this far makes a new adapter, even for an empty list, so the menu
		// actions always have one after onCreate.
		alarmAdapter = new PushAlarmAdapter(this, pushAlarmList);
			
		if(pushAlarmCount <= 0)
			return;
		
		listView = findViewById(R.id.listview);
		listView.setAdapter(alarmAdapter);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		listLoaded = true;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With CHOICE_MODE_SINGLE the tapped row is now the checked one, so the adapter
				// gets that position to highlight before it redraws.
				alarmAdapter.setSelection(listView.getCheckedItemPosition());
				alarmAdapter.notifyDataSetChanged();
				
				Intent intent = new Intent(view.getContext(), DisplayActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				
				Bundle bundle = new Bundle();
				bundle.putString("name", alarmAdapter.getItem(position).getName());
				bundle.putString("time", alarmAdapter.getItem(position).getTime());
				// Numbers are sent as strings, the same form the extras take when
				// FcmListenerService copies push data into a notification.
				bundle.putString("motion", Integer.toString(alarmAdapter.getItem(position).getMotion()));
				bundle.putString("sensor", Integer.toString(alarmAdapter.getItem(position).getSensor()));
				bundle.putString("vloss", Integer.toString(alarmAdapter.getItem(position).getVloss()));
				
				intent.putExtras(bundle);
				
				startActivity(intent);
				
			}
			
		});
	}
	
	private void loadPushAlarmList() {
		pushAlarmList = PushAlarmStorage.loadAlarmList(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_alarm_list);
		
		loadPushAlarmList();	
		listLoaded = false;
		
		setupList();
		
		findViewById(R.id.btn_top).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 탑 버튼을 누를때만 화면 한번에 맨위로 스크롤함 ㅜㅜ
				if(pushAlarmList.getPushAlarmCount() > 0) {
					listView.setSelection(0);
				}
			}
			
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.push_alarm_options_menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		
		case R.id.menu_refresh:
			// Reloads from storage, then lets setupList wire the ListView if this is the first
			// non-empty load, then gives the adapter the fresh list.
			loadPushAlarmList();
			setupList();
			alarmAdapter.setAlarms(pushAlarmList);
			break;
			
		case R.id.menu_delete:
			new AlertDialog.Builder(this)
				.setTitle(R.string.str_delete).setMessage(R.string.str_delete_push_alarm_list)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The adapter is cleared only when deleteAlarmList reports success, so
						// after a failed delete the list stays on screen as it was.
						if(PushAlarmStorage.deleteAlarmList(PushAlarmListActivity.this)) {
							alarmAdapter.clearAlarms();
						}
					}
					
				})
				.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			break;
			
		}
		// Both handled items still reach the superclass, and its result is what gets returned.
		return super.onOptionsItemSelected(item);
    }
	
}
