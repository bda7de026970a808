/*
 * Shows live, playback and backup video from one DVR on an OpenGL surface, laid out as a 1x1, 2x2,
 * 3x3 or 4x4 grid of channels, with menus for PTZ, relays, search, settings, mic and capture.
 * Requests are protobuf messages that CgiRequestBuilder turns into CGI URLs. connect() starts a
 * long-lived HttpConnect stream, while one-shot commands (channel change, playback control, PTZ,
 * relay, stream stop) each run on their own CommandThread. HttpConnect reports back through
 * messageHandler on the main thread, which draws frames, plays audio, updates the clock, speed
 * label and backup progress, and picks the grid once the channel count is known. Every mode switch
 * goes through stopStream(), which tears down the connection and audio player before startLive,
 * startPlayback or startBackup connects again. The flags isPlayback, isBackup and backupChannel,
 * together with the layout fields, are the state all these paths share.
 */
package kr.co.calmerel.aViewer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cgi.CgiRequest;
import cgi.CgiResponse;

import com.dam.cctv.viewer.R;
import com.google.protobuf.InvalidProtocolBufferException;

import common.BitMaskUtil;
import common.CgiRequestBuilder;
import common.CommandThread;
import common.DvrInfoLoader;
import common.ProtoBufDVRInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import viewer.BaseActivity;
import viewer.CaptureCallback;
import viewer.DisplayInfo;
import viewer.DisplayOptionsDialog;
import viewer.GLDisplayView;
import viewer.GLRenderer;
import viewer.HttpConnect;
import viewer.ImageSaver;
import viewer.Mic;
import viewer.PlayAudio;
import viewer.ProtoBufSettings;
import viewer.SearchDialog;
import viewer.SettingsDialog;
import viewer.StyledDialog;
import viewer.ViewerParams;
import viewer.ViewerSettings;

/**
 * Owns a single DVR session at a time; all stream, layout and menu state lives in the fields below
 * and is changed only on the main thread, except for PTZ commands sent from a Timer thread.
 */
public class DisplayActivity extends BaseActivity {

    /**
     * Latest status object sent by the connection with HANDLER_DATA_DVRINFO. It is passed into
     * ViewerParams for the relay and settings dialogs and stays null until that message arrives.
     */
    private CgiResponse.DvrInfo dvrStatus;
    /**
     * The active stream. connect() replaces it and only disconnectStreams() sets it to null, so
     * the handlers check for null and isAlive() before touching it.
     */
    private HttpConnect connection = null;

    /**
     * Position of this DVR in the stored list, taken from the selectedItemIndex extra; -1 means
     * saveRelayNames() writes no result back.
     */
    private int selectedIndex = -1;
    private boolean isPlayback = false;
    private boolean isBackup = false;
    private boolean audioEnabled = true;
    private boolean showOsd = true;
    private ProtoBufSettings.AspectRatio aspectRatio = ProtoBufSettings.AspectRatio.ASPECT_RATIO_FULL;


    /**
     * Repeats a PTZ command every 500 ms while a direction button is held; stopPtz() or the next
     * startPtzTimer() cancels it.
     */
    private Timer ptzTimer = null;
    private PlayAudio audioPlayer = null;
    private Dialog currentDialog = null;
    private Dialog progressDialog = null;
    private RelayControlDialog relayDialog = null;
    private SearchDialog searchDialog = null;
    /**
     * Channel whose audio is played; it is set whenever the grid collapses to one channel.
     */
    private int selectedChannel = 0;


    private GLDisplayView displayView = null;
    private GLRenderer renderer = null;


    /**
     * Icon shown over a tile whose frame reports video loss. Its size also sets the size of each
     * tile's ImageView, so it must be decoded before layoutGrid() runs.
     */
    private Bitmap videoLossBitmap = null;
    /**
     * Indexed by channel 0..15, these hold the view ids of the per-tile video-loss icon and OSD
     * text, or 0 for channels not in the current grid.
     */
    private int[] imageViewIds;
    private int[] textViewIds;
    /**
     * Last time shown on screen. updateTime() compares each new time against it, and connect()
     * clears it for every new stream.
     */
    private Calendar currentTime;
    private Calendar searchTime; // time used on search dialog

    /**
     * Current grid size and first channel. The saved* copies keep the multi-channel grid while a
     * double tap shows one channel, so the next double tap can restore it.
     */
    private int layoutCols;
    private int savedCols;
    private int layoutRows;
    private int savedRows;
    private int startChannel;
    private int savedStartChannel;

    /**
     * Last speed the DVR reported; it changes only through updateSpeedLabel() and the reset in
     * connect().
     */
    private PlaybackSpeed playbackSpeed = PlaybackSpeed.kStop;

    private Toast toast = null;

    private GestureDetector gestureDetector = null;

    /**
     * Created together with the activity, so startPlayback() posts its work to the thread that
     * created the activity.
     */
    private Handler mainHandler = new Handler();


    /**
     * DVR record holding address, port, credentials, name and relay names. It is set from the
     * intent bytes in onCreate() or found by name in loadIntentDvr().
     */
    private ProtoBufDVRInfo.DVRInfo dvrInfo;
    /**
     * Channel count reported by the DVR. It picks the default grid and bounds paging, and is 16
     * until the DVR reports.
     */
    private int maxDisplayCount = 16;
    /**
     * Model code passed to PlayAudio with every audio packet. It comes from the connection when
     * PlayAudio accepts that model, otherwise from the channel count.
     */
    private int audioModel;


    /**
     * Channel that live, playback or backup is limited to, or -1 for all channels. When it is set,
     * the DVR channel message shows this channel alone.
     */
    private int backupChannel = -1;
    private Mic mic = null;

    /**
     * Playback start time from the pbTime extra; when present, onCreate() opens playback instead
     * of live.
     */
    private Calendar pendingPbTime;
    /**
     * Start time of the running backup; together with backupDuration in ms it forms the base of
     * the progress percentage.
     */
    private Calendar backupStartTime = Calendar.getInstance();
    private long backupDuration = 0;

    /**
     * Most recent one-shot command thread. Each command starts a new thread and only the latest
     * one is kept here.
     */
    private CommandThread commandThread = null;


    //for message from connection
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message from the connection means the connect attempt got an answer, so the
            // connecting dialog is closed before anything else.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            switch (msg.what) {
                case HttpConnect.HANDLER_DATA_IMAGE:
                    if (msg.obj != null) {
                        // Messages already queued by a stream that has since been killed are
                        // dropped here.
                        if (connection == null || !connection.isAlive()) {
                            break;
                        }
                        showFrame((DisplayInfo) msg.obj);
                    }
                    break;
                case HttpConnect.HANDLER_DATA_AUDIO:
                    if (msg.obj != null) {
                        if (connection == null || !connection.isAlive()) {
                            break;
                        }
                        if (audioPlayer != null) {
                            final byte[] audioData = (byte[]) msg.obj;
                            // Packets are dropped while audio is off in settings; the player keeps
                            // running.
                            if (audioData.length > 0 && audioEnabled == true) {
                                audioPlayer.setAudioData(audioModel, audioData, selectedChannel);
                            }
                        }
                    }
                    break;
                case HttpConnect.HANDLER_DATA_TIME:
                    if (msg.obj != null) {
                        if (connection == null || !connection.isAlive()) {
                            break;
                        }
                        // While playback is stopped the clock is reset instead of updated, so the
                        // next time shown starts fresh.
                        if (isPlayback && playbackSpeed == PlaybackSpeed.kStop) {
                            currentTime.clear();
                        } else {
                            if (isBackup == true) {
                                Calendar ctime = (Calendar) msg.obj;
                                // Elapsed backup time is the reported time, less the zone raw
                                // offset it carries, minus the backup start. Example: with
                                // backupDuration 600000 ms and 300000 ms elapsed, iprogres is
                                // 300000*100/600000 = 50.
                                long remainTime = ctime.getTimeInMillis() - ctime.getTimeZone().getRawOffset() - backupStartTime.getTimeInMillis();
                                int iprogres = (int) (remainTime * 100 / backupDuration);
                                ProgressBar pb = (ProgressBar) findViewById(R.id.BackupProgress);
                                pb.setProgress(iprogres);

                                // Reaching 99 percent counts as complete. backupChannel is reset
                                // before stopBackup(), so live then reopens on all channels.
                                if (iprogres >= 99) {
                                    toast.setText(R.string.str_backup_completed);
                                    toast.show();
                                    backupChannel = -1;
                                    stopBackup();
                                }
                            }
                            updateTime((Calendar) msg.obj);
                        }
                        break;
                    }
                    break;
                case HttpConnect.HANDLER_DATA_SPEED:
                    // arg1 holds the raw speed code and is matched against the PlaybackSpeed
                    // values; a code with no match leaves the label unchanged.
                    for (PlaybackSpeed speed : PlaybackSpeed.values()) {
                        if (speed.getValue() == msg.arg1) {
                            updateSpeedLabel(speed);
                            break;
                        }
                    }

                    break;
                case HttpConnect.HANDLER_DATA_DVRINFO:
                    if (msg.obj != null) {
                        dvrStatus = (CgiResponse.DvrInfo) msg.obj;
                    }
                    break;

                // The DVR ended the backup itself. The same completion steps as the 99 percent
                // check run, then this case falls into an empty case.
                case HttpConnect.HANDLER_DATA_BACKUP_STOP:
                    toast.setText(R.string.str_backup_completed);
                    toast.show();
                    backupChannel = -1;
                    stopBackup();
                    // falls through
                case HttpConnect.HANDLER_DATA_LIVE_STATUS:
                    break;
                case HttpConnect.HANDLER_DATA_ERR: // arg1 holds the error code
                    // With no data, a running backup is dropped back to live, and the break skips
                    // the error toast. Otherwise live restarts and the no-data message is shown.
                    if (msg.arg1 == 8) { // no data
                        if (isBackup) {
                            toast.setText(R.string.str_backup_error);
                            toast.show();
                            backupChannel = -1;
                            stopBackup();
                            break;
                        }
                        startLive(ViewerSettings.getStreamType(DisplayActivity.this));
                    } else {
                        // Any other error code ends the activity; showErrorMessage() still runs
                        // after exitActivity() returns.
                        exitActivity();
                    }
                    showErrorMessage(msg.arg1);
                    break;
                case HttpConnect.HANDLER_DATA_DVR_CHANNEL: // arg1 holds the channel count
                    if (connection == null || !connection.isAlive()) {
                        break;
                    }
                    // While the PTZ controls are up, the single-channel view is kept, so a channel
                    // message does not reset the grid.
                    if (isPtzVisible()) {//ptz/capture mode
                        break;
                    }

                    maxDisplayCount = msg.arg1;

                    // With no fixed channel, the grid fits the count: 4 channels give 2x2, 8 give
                    // 3x3 with one spare tile, and anything else gives 4x4.
                    if (backupChannel == -1) {
                        switch (maxDisplayCount) {
                            case 4:
                                setChannelLayout(2, 2, 0);
                                break;
                            case 8:
                                setChannelLayout(3, 3, 0);
                                break;
                            case 16:
                            default:
                                setChannelLayout(4, 4, 0);
                                break;
                        }

                    } else {
                        // With a fixed channel, only that tile is shown. The grid for the count is
                        // stored in savedCols and savedRows so a double tap can restore it;
                        // savedStartChannel keeps its previous value.
                        switch (maxDisplayCount) {
                            case 4:
                                savedCols = 2;
                                savedRows = 2;
                                break;
                            case 8:
                                savedCols = 3;
                                savedRows = 3;
                                break;
                            case 16:
                            default:
                                savedCols = 4;
                                savedRows = 4;
                                break;
                        }
                        setChannelLayout(1, 1, backupChannel);
                    }

                    // A model from the connection wins when PlayAudio accepts it. The fallback
                    // values per channel count are passed on as they are, and any other count
                    // leaves audioModel unchanged.
                    if (PlayAudio.isValidModel(connection.getModel())) {
                        audioModel = connection.getModel();
                    } else {
                        switch (maxDisplayCount) {
                            case 4:
                                audioModel = 6;
                                break;
                            case 8:
                                audioModel = 5;
                                break;
                            case 16:
                                audioModel = 4;
                                break;
                        }
                    }

                    break;
                default:
                    Log.i("DisplayActivity", "undefined message");
                    break;
            }
        }
    };

    /**
     * Handles the top bar and live menu buttons. Old dialog references are dropped first, so the
     * fields point only at the dialog this click opens.
     */
    OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentDialog != null) {
                currentDialog = null;
            }
            if (relayDialog != null) {
                relayDialog = null;
            }
            switch (v.getId()) {
                case R.id.btn_capture_land:
                case R.id.btn_capture_port:
                    requestCapture(5);
                    break;
                case R.id.btn_disconnect_land:
                case R.id.btn_disconnect_port:
                    // The disconnect button has three roles. It leaves PTZ mode back to the live
                    // menu, leaves playback or backup back to live, or closes the activity.
                    if (isPtzVisible()) {
                        hidePtzShowCapture();
                        switchMenuMode(1);
                    } else {
                        if (isPlayback || isBackup) {
                            stopBackup();
                        } else {
                            exitActivity();
                        }
                    }
                    break;
                case R.id.btn_display:
                case R.id.btn_str_display:
                    currentDialog = new DisplayOptionsDialog(DisplayActivity.this);
                    currentDialog.show();
                    break;
                case R.id.btn_ptz:
                case R.id.btn_str_ptz:
                    // PTZ commands target startChannel, so PTZ is offered only when exactly one
                    // channel fills the screen.
                    if (layoutCols == 1 && layoutRows == 1) {
                        showPtzControls();
                        switchMenuMode(3);
                    } else {
                        // ptz control touch not allow in 4,9,16ch mode
                        toast.setText(R.string.str_err_ptzmode);
                        toast.show();
                        break;
                    }
                    break;
                case R.id.btn_relay_control:
                    relayDialog = new RelayControlDialog(DisplayActivity.this, dvrInfo,
                            ViewerParams.create(DisplayActivity.this, dvrInfo, dvrStatus, false));
                    relayDialog.show();
                    break;
                case R.id.btn_top_search_land:
                case R.id.btn_top_search_port:
                case R.id.btn_search:
                case R.id.btn_str_search:
                    if (searchDialog != null) {
                        searchDialog = null;
                    }
                    // A new SearchDialog is built each time, seeded with searchTime, which
                    // startPlayback() sets to the last playback start. Its window is stretched to
                    // fill the screen.
                    searchDialog = new SearchDialog(DisplayActivity.this, dvrInfo, searchTime);
                    final WindowManager.LayoutParams params = searchDialog.getWindow().getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    searchDialog.getWindow().setAttributes(params);
                    searchDialog.show();
                    break;
                case R.id.btn_settings:
                case R.id.btn_str_settings:
                    currentDialog = new SettingsDialog(DisplayActivity.this,
                            ViewerParams.create(DisplayActivity.this, dvrInfo, dvrStatus, true));
                    currentDialog.show();
                    break;
            }
        }
    };

    /**
     * Returns to live from playback or backup. backupStop() is sent only during a backup; then the
     * stream is torn down and live reopens with the stored stream type, on backupChannel if one is
     * still set.
     */
    private void stopBackup() {
        if (isBackup == true) {
            connection.backupStop();
        }
        stopStream();
        startLive(ViewerSettings.getStreamType(this));
    }

    /**
     * Playback bar. Each button sends one PbControl command, and the new speed appears only once
     * the DVR reports it through HANDLER_DATA_SPEED.
     */
    OnClickListener playbackClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_pbdisplay:
                    if (currentDialog != null) {
                        currentDialog = null;
                    }
                    currentDialog = new DisplayOptionsDialog(DisplayActivity.this);
                    currentDialog.show();
                    break;
                case R.id.btn_playback:
                    sendPbControl(CgiRequest.PbControl.Cmd.CMD_FORWARD);
                    // Forward and reverse leave pause, so the side buttons go back to their slow
                    // and fast icons.
                    resetPauseButtons();
                    break;
                case R.id.btn_rplayback:
                    sendPbControl(CgiRequest.PbControl.Cmd.CMD_REVERSE);
                    resetPauseButtons();
                    break;
                case R.id.btn_pause:
                    // After pause, the two side buttons switch to frame-step icons, and
                    // isPauseSpeed() then makes the same buttons send step commands instead of
                    // slower or faster.
                    sendPbControl(CgiRequest.PbControl.Cmd.CMD_PAUSE);
                    ((ImageView) findViewById(R.id.btn_pause_opt1)).setImageResource(R.drawable.icon_pframe);
                    ((ImageView) findViewById(R.id.btn_pause_opt2)).setImageResource(R.drawable.icon_nframe);
                    break;
                case R.id.btn_pause_opt1:
                    if (isPauseSpeed()) {
                        sendPbControl(CgiRequest.PbControl.Cmd.CMD_STEP_REVERSE);
                    } else {
                        sendPbControl(CgiRequest.PbControl.Cmd.CMD_SLOWER);
                    }
                    break;
                case R.id.btn_pause_opt2:
                    if (isPauseSpeed()) {
                        sendPbControl(CgiRequest.PbControl.Cmd.CMD_STEP_FORWARD);
                    } else {
                        sendPbControl(CgiRequest.PbControl.Cmd.CMD_FASTER);
                    }
                    break;
            }

        }
    };


    /**
     * Clicks in the PTZ menu (preset, speed, zoom, focus, iris) are handled by PtzControlListener,
     * which is given this activity.
     */
    OnClickListener ptzControlListener = new PtzControlListener(this);

    /**
     * Gestures on the video surface: a double tap toggles single-channel view, a horizontal fling
     * changes page, and a single tap shows or hides the landscape menus.
     */
    private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (isPtzVisible()) {
                return false;
            }

            // Finds the tile under the finger. Channels outside the grid have empty rects, and a
            // tap that hits no tile picks channel 0.
            int nTouchedIndex = 0;
            for (int i = 0; i < 16; i++) {

                Rect rt = displayView.getDisplayRect(i);
                if (rt.contains((int) e.getX(), (int) e.getY())) {
                    nTouchedIndex = i;
                    break;
                }
            }

            // In single view a double tap restores the saved grid. Otherwise the grid is saved,
            // and the tapped channel fills the screen and becomes the audio channel.
            if (layoutCols == 1 && layoutRows == 1) {
                setChannelLayout(savedCols, savedRows, savedStartChannel);
            } else {
                savedCols = layoutCols;
                savedRows = layoutRows;
                savedStartChannel = startChannel;
                selectedChannel = nTouchedIndex;
                setChannelLayout(1, 1, nTouchedIndex);
            }

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            float xx = e2.getX() - e1.getX();
            float yy = e2.getY() - e1.getY();

            // A fling counts only if it is mostly horizontal, longer than 100 px and faster than
            // 100 px/s. Swiping right goes to the previous page.
            if (Math.abs(xx) > Math.abs(yy) && Math.abs(xx) > 100 && Math.abs(velocityX) > 100) {
                if (xx > 0) {
                    showPreviousPage();
                } else {
                    showNextPage();
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Uses the confirmed single tap, so it does not also fire as part of a double tap.
            toggleMenu();
            return false;
        }
    };

    /**
     * Direction buttons act while held. ACTION_DOWN starts repeating the command, and ACTION_UP or
     * ACTION_CANCEL stops it and sends CMD_STOP. Returning false leaves the event to the button's
     * own handling.
     */
    OnTouchListener ptzTouchListener = new OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            final CgiRequest.Ptzf.Cmd cmd;
            switch (v.getId()) {
                case R.id.ptzdown:
                    cmd = CgiRequest.Ptzf.Cmd.CMD_DOWN;
                    break;
                case R.id.ptzleft:
                    cmd = CgiRequest.Ptzf.Cmd.CMD_LEFT;
                    break;
                case R.id.ptzright:
                    cmd = CgiRequest.Ptzf.Cmd.CMD_RIGHT;

                    break;
                case R.id.ptzup:
                    cmd = CgiRequest.Ptzf.Cmd.CMD_UP;
                    break;
                default:
                    return false;
            }

            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                startPtzTimer(cmd);
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                stopPtz();
            }

            return false;
        }
    };

    /**
     * Messages from Mic; what 255 ends the mic session and resets the button color.
     */
    Handler micHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 255) {
                stopMic();
            }
        }
    };

    /**
     * The mic toggle reads the portrait button's text color as its state. Red, set by
     * setMicColor(true), means active, so a press stops the mic; any other color calls
     * requestMic(). Returning true consumes the whole gesture.
     */
    OnTouchListener micTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Button mic = (Button) findViewById(R.id.btn_mic_port);
                int micColor = mic.getCurrentTextColor();

                if (micColor == Color.RED) {
                    stopMic();
                } else {
                    requestMic();
                }
            }
            return true;
        }
    };

    /**
     * Opens the backup dialog for the current channel count; it is ignored while a backup runs.
     */
    OnClickListener backupClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isBackup) return;
            currentDialog = new BackupDialog(DisplayActivity.this, maxDisplayCount);
            currentDialog.show();
        }
    };

    /**
     * Tells the DVR to end this client's stream. It reads connection.getClientId(), so it must run
     * before connection is cleared; disconnectStreams() calls it in that window.
     */
    private void sendStreamStop() {
        final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
        user.setName(dvrInfo.getId());
        user.setPassword(dvrInfo.getPassword());

        final CgiRequest.StreamStop.Builder stop = CgiRequest.StreamStop.newBuilder();
        stop.setStreamId(connection.getClientId());

        final String cmd = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_STREAM_STOP, user.build(), stop.build());
        startCommandThread(cmd);
    }

    private void updateTitle() {
        TextView tv = (TextView) findViewById(R.id.display_title_port);
        tv.setText(dvrInfo.getName());
    }

    /**
     * Shows the four direction arrows and hides capture. isPtzVisible() reads these same arrows to
     * detect PTZ mode.
     */
    private void showPtzControls() {
        findViewById(R.id.ptzleft).setVisibility(View.VISIBLE);
        findViewById(R.id.ptzright).setVisibility(View.VISIBLE);
        findViewById(R.id.ptzup).setVisibility(View.VISIBLE);
        findViewById(R.id.ptzdown).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_capture_land).setVisibility(View.GONE);
        findViewById(R.id.btn_capture_port).setVisibility(View.GONE);
    }

    /**
     * Reverses setFullscreenFlag() by masking out only the fullscreen bit, leaving the other
     * window flags as they were.
     */
    @SuppressWarnings("deprecation")
    private void clearFullscreenFlag() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
    }

    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    private void layoutGrid(int width, int height) {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
        tableLayout.removeAllViewsInLayout();
        tableLayout.removeAllViews();

        // Example: width 1079 with 2 columns gives tiles of 539 px. The second tile starts at
        // 539+1 = 540 and ends at 1079.
        int nTileW = width / layoutCols;
        int nTileH = height / layoutRows;
        int nPainCount = layoutCols * layoutRows;


        // More than 16 tiles leaves the table emptied and the rects unchanged.
        if (nPainCount > 16) { //maximum 16 channel
            return;
        }

        displayView.resetScale();


        // Ids are reset first so that showFrame() finds no views for channels dropped from the
        // grid.
        for (int i = 0; i < 16; i++) {
            textViewIds[i] = 0;
            imageViewIds[i] = 0;
        }

        TableRow tr[] = new TableRow[layoutRows];
        for (int i = 0; i < layoutRows; i++) {
            tr[i] = new TableRow(getApplicationContext());
            tableLayout.addView(tr[i]);
        }
        TableRow.LayoutParams tbParam;
        // With full aspect, each row gets equal weight and zero height, so the rows share the
        // table evenly; other ratios let rows wrap their content.
        if (aspectRatio == ProtoBufSettings.AspectRatio.ASPECT_RATIO_FULL) {
            tableLayout.setWeightSum(layoutRows);
            tableLayout.setShrinkAllColumns(true);
            tbParam = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        } else {
            tbParam = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }


        FrameLayout displayLayout = (FrameLayout) findViewById(R.id.displayViewLayout);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        displayLayout.setLayoutParams(param);

        Rect currViewRect = new Rect(0, 0, 0, 0);
        int viewCnt = 0;


        for (int i = 0; i < 16; i++) {
            if (i < startChannel || i >= startChannel + nPainCount) {
                currViewRect.set(0, 0, 0, 0);
                displayView.setDisplayRect(i, currViewRect);
                continue;
            }
            Rect prevRect;
            // A single tile covers the whole area. Otherwise a tile that starts a row sits under
            // the previous row, using the previous channel's rect, and every other tile sits right
            // of the previous one, each with a 1 px gap.
            if (nPainCount == 1) {
                currViewRect.set(0, 0, width, height);
            } else {
                int left, top;
                if ((viewCnt % layoutCols) == 0) {
                    left = 0;
                    if (i == startChannel) {
                        top = 0;
                    } else {
                        prevRect = displayView.getDisplayRect(i - 1);
                        top = prevRect.top + prevRect.height() + 1; //1 pixel offset
                    }
                } else {
                    prevRect = displayView.getDisplayRect(i - 1);
                    left = prevRect.left + prevRect.width() + 1; //1 pixel offset
                    top = prevRect.top;
                }

                currViewRect.set(left, top, left + nTileW, top + nTileH);
            }
            viewCnt++;


            // Each tile is a FrameLayout holding the OSD text at the bottom and a hidden, centred
            // video-loss icon.
            final FrameLayout layout = new FrameLayout(getApplicationContext());

            final TextView textView = new TextView(getApplicationContext());
            // fixed id bases for the per-channel OSD text and video-loss icon
            textViewIds[i] = 39030 + i;
            textView.setId(textViewIds[i]);

            final LayoutParams flparam = new LayoutParams(nTileW, nTileH, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            textView.setLayoutParams(flparam);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            textView.setTextColor(Color.WHITE);

            layout.addView(textView);


            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setLayoutParams(new LayoutParams(videoLossBitmap.getWidth(), videoLossBitmap.getHeight(), Gravity.CENTER));
            imageViewIds[i] = 34661 + i;
            imageView.setId(imageViewIds[i]);
            imageView.setVisibility(View.INVISIBLE);
            layout.addView(imageView);


            // (i - startChannel) / layoutCols gives the row. Example: startChannel 4 with 2
            // columns puts channels 4 and 5 in row 0 and channels 6 and 7 in row 1.
            tr[(i - startChannel) / layoutCols].setLayoutParams(tbParam);
            tr[(i - startChannel) / layoutCols].addView(layout);

            displayView.setDisplayRect(i, currViewRect);
        }

        tr = null;
        System.gc();
    }

    @SuppressLint({"FloatMath", "ClickableViewAccessibility"})
    private void setupTouch(GLSurfaceView view) {

        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // zoom is only handled on the single-channel layout
                if (layoutCols == 1 && layoutRows == 1) {
                    displayView.onTouchEventfn(ev);
                    // Rendering is when-dirty and a paused stream sends no frames, so the zoomed
                    // image has to be redrawn here.
                    if (playbackSpeed == PlaybackSpeed.kPause) {
                        displayView.requestRender();
                    }
                }

                gestureDetector.onTouchEvent(ev);

                return true;
            }
        });
    }

    /**
     * Opens playback from extras that carry a DVR name, an event time, and motion and sensor
     * bitmasks. The DVR is found by exact name in the stored list. Playback starts 5 seconds
     * before the event time, on a single channel when the masks point at exactly one, otherwise on
     * all 16.
     */
    private void loadIntentDvr(Bundle extras) {
        if (extras == null) {
            return;
        }
        final DvrInfoLoader loader = new DvrInfoLoader(this);
        loader.load();
        for (int index = 0; index < loader.dvrList.getDvrinfoCount(); index++) {
            ProtoBufDVRInfo.DVRInfo dvr = loader.dvrList.getDvrinfo(index);
            if (dvr.getName().compareTo(extras.getString("name")) == 0) {
                dvrInfo = loader.dvrList.getDvrinfo(index);
                break;
            }
        }
        updateTitle();

        final Calendar startTime = Calendar.getInstance();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            startTime.setTime(format.parse(extras.getString("time")));
            startTime.add(Calendar.SECOND, -5);
            // Both masks arrive as decimal strings, with one bit per channel 0..15.
            int motionMask = Integer.parseInt(extras.getString("motion"));
            int sensorMask = Integer.parseInt(extras.getString("sensor"));
            int motionChannelCount = BitMaskUtil.countBits(motionMask);
            int sensorChannelCount = BitMaskUtil.countBits(sensorMask);
            // A single channel is chosen when motion and sensor agree, or when only one of them
            // names a channel. Example: motion 4 (bit 2) with sensor 0 gives channel 2 and mask
            // 1<<2 = 4. Two different channels, more than one bit, or no bits at all fall through
            // to all channels.
            if (motionChannelCount <= 1 && sensorChannelCount <= 1) {
                int motionChannel = -1;
                int sensorChannel = -1;
                int channel;
                for (channel = 0; channel < 16; channel++) {
                    if (BitMaskUtil.isBitSet(motionMask, channel)) {
                        motionChannel = channel;
                        break;
                    }
                }
                for (channel = 0; channel < 16; channel++) {
                    if (BitMaskUtil.isBitSet(sensorMask, channel)) {
                        sensorChannel = channel;
                        break;
                    }
                }
                if ((motionChannel >= 0 && sensorChannel >= 0 && motionChannel == sensorChannel) ||
                        (motionChannel >= 0 && sensorChannel < 0)) {
                    backupChannel = motionChannel;
                    startPlayback(startTime, 1 << backupChannel);
                    return;
                }
                if (motionChannel < 0 && sensorChannel >= 0) {
                    backupChannel = sensorChannel;
                    startPlayback(startTime, 1 << backupChannel);
                    return;
                }
            }
            // 65535 sets bits 0..15, and startPlayback() also takes it to mean no fixed channel,
            // clearing backupChannel.
            startPlayback(startTime, 65535);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the wait indicator for the current orientation, then sends the command for this stream
     * id. updateSpeedLabel() hides the indicator when the DVR reports the new speed. Does nothing
     * without a live connection.
     */
    private void sendPbControl(CgiRequest.PbControl.Cmd command) {
        if (connection == null || connection.isAlive() == false) {
            return;
        }
        View speedLabel;
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            speedLabel = findViewById(R.id.pb_speed_wait_landscape);
        } else {
            speedLabel = findViewById(R.id.pb_speed_wait);
        }
        speedLabel.setVisibility(View.VISIBLE);

        final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
        user.setName(dvrInfo.getId());
        user.setPassword(dvrInfo.getPassword());

        final CgiRequest.PbControl.Builder ctrl = CgiRequest.PbControl.newBuilder();
        ctrl.setStreamId(connection.getClientId());
        ctrl.setCmd(command);

        final String url = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_PB_CONTROL, user.build(), ctrl.build());
        startCommandThread(url);
    }

    /**
     * Builds a PTZ request for startChannel at the configured PTZ speed. It is also called from
     * the PTZ Timer's thread. The preset number is added only for the set-preset and go-preset
     * commands.
     */
    void sendPtzCommand(CgiRequest.Ptzf.Cmd cmd, int preset) {
        if (connection == null || connection.isAlive() == false) {
            return;
        }
        final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
        user.setName(dvrInfo.getId());
        user.setPassword(dvrInfo.getPassword());

        final CgiRequest.Ptzf.Builder ptz = CgiRequest.Ptzf.newBuilder();
        ptz.setChannel(startChannel);
        ptz.setSpeed(ViewerSettings.getPtzSpeed(this).getNumber());

        // preset commands carry the preset number
        switch (cmd.getNumber()) {
            case CgiRequest.Ptzf.Cmd.CMD_PRESET_SET_VALUE:
            case CgiRequest.Ptzf.Cmd.CMD_PRESET_GO_VALUE:
                ptz.setPreset(preset);
                break;
        }

        ptz.setCmd(cmd);

        final String url = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_PTZF, user.build(), ptz.build());
        startCommandThread(url);
    }

    /**
     * Runs one CGI command on its own thread so the caller does not wait for the DVR.
     */
    private void startCommandThread(final String url) {
        commandThread = new CommandThread(dvrInfo, url);
        commandThread.start();
    }

    /**
     * Starts a new stream for url, which already holds the mode and user parameters. Cancelling
     * the connecting dialog leaves through onBackPressed(), and the first message from HttpConnect
     * dismisses it in messageHandler.
     */
    private void connect(final String url, final CgiRequest.Mode mode) {
        progressDialog = ProgressDialog.show(this, "",
                getString(R.string.str_connecting), true, true,
                new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });

        // currentTime is cleared and the speed forced to kStop, so the new stream starts from a
        // reset clock and speed.
        currentTime.clear();

        selectedChannel = 0;
        playbackSpeed = PlaybackSpeed.kStop;

        try {
            // Any earlier stream and audio player are stopped before new ones are made, so only
            // one of each runs.
            disconnectStreams();

            final String baseUrl = buildBaseUrl();
            final String fullUrl = baseUrl + url; // append mode and user parameters
            audioPlayer = new PlayAudio();
            audioPlayer.start();


            // TCP DVRs are reached by the built HTTP URL; other modes pass the P2P id and the bare
            // request to HttpConnect.
            if (dvrInfo.getMode() == ProtoBufDVRInfo.DVRInfo.Mode.MODE_TCP) {
                connection = new HttpConnect(this, messageHandler, fullUrl, mode);

                if (mode == CgiRequest.Mode.MODE_BACKUP) {
                    connection.setDVRName(getApplicationContext(), dvrInfo.getName());
                }
            } else {
                connection = new HttpConnect(this, messageHandler, dvrInfo.getP2Pguid(), url, mode);
            }

            connection.start();
        } catch (MalformedURLException e) {//주소 오타관련
            e.printStackTrace();
        } catch (IOException e) {//네트워크관련
            e.printStackTrace();
        }

    }

    @SuppressLint("SimpleDateFormat")
    private void updateTime(Calendar dtCurTime) {

        // refresh after a reset, or when the time moves in the current play direction
        boolean needUpdate = false;
        if (currentTime.getTimeInMillis() <= 0) {
            needUpdate = true;
        } else if (connection.getConnectedMode() == CgiRequest.Mode.MODE_LIVE) {
            if (currentTime.before(dtCurTime)) {
                needUpdate = true;
            }
        } else if (connection.getConnectedMode() == CgiRequest.Mode.MODE_PLAYBACK || connection.getConnectedMode() == CgiRequest.Mode.MODE_BACKUP) {
            if ((playbackSpeed != PlaybackSpeed.kStop)) {
                if ((isForwardSpeed() && currentTime.before(dtCurTime)) ||
                        (!isForwardSpeed() && currentTime.after(dtCurTime))) {
                    needUpdate = true;
                }
            }
        }

        if (needUpdate == true) {
            currentTime = dtCurTime;
            // Formatting in UTC prints the millisecond value without adding the device zone
            // offset, which matches the offset-shifted seconds sent in playback and backup
            // requests. In landscape the time goes into the top title instead of the time row.
            SimpleDateFormat format = new SimpleDateFormat("yyyy - MM - dd  HH : mm : ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            int nId = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? R.id.display_title_land : R.id.text_time;
            TextView tv = (TextView) findViewById(nId);
            tv.setText(format.format(dtCurTime.getTime()));
            tv.postInvalidate();
        }
    }

    /**
     * Called for each speed report. It hides both wait indicators, then relabels only if the speed
     * changed or the current speed is in the pause group (kPause through kStepReverse,
     * 0x30..0x34), so repeated step reports still refresh. kStop gets an empty label.
     */
    private void updateSpeedLabel(PlaybackSpeed speed) {

        findViewById(R.id.pb_speed_wait).setVisibility(View.GONE);
        findViewById(R.id.pb_speed_wait_landscape).setVisibility(View.GONE);

        if (((playbackSpeed.getValue() >= PlaybackSpeed.kPause.getValue() && playbackSpeed.getValue() <= PlaybackSpeed.kStepReverse.getValue())) || (playbackSpeed != speed)) {
            playbackSpeed = speed;
        } else {
            return;
        }
        String label = "";
        switch (speed) {
            case kReverse256:
                label = "-256X";
                break;
            case kReverse128:
                label = "-128X";
                break;
            case kReverse64:
                label = "-64X";
                break;
            case kReverse32:
                label = "-32X";
                break;
            case kReverse16:
                label = "-16X";
                break;
            case kReverse8:
                label = "-8X";
                break;
            case kReverse4:
                label = "-4X";
                break;
            case kReverse2:
                label = "-2X";
                break;
            case kReverse1:
                label = "-1X";
                break;
            case kForward256:
                label = "+256X";
                break;
            case kForward128:
                label = "+128X";
                break;
            case kForward64:
                label = "+64X";
                break;
            case kForward32:
                label = "+32X";
                break;
            case kForward16:
                label = "+16X";
                break;
            case kForward8:
                label = "+8X";
                break;
            case kForward4:
                label = "+4X";
                break;
            case kForward2:
                label = "+2X";
                break;
            case kForward1:
                label = "+1X";
                break;

            case kForwardQuater:
                label = "+1/4X";
                break;
            case kForwardHalf:
                label = "+1/2X";
                break;
            case kPause:
                label = "Pause";
                break;
            case kStepReverse:
            case kPauseReverse:
                label = "<<Step";
                break;
            case kStepForward:
            case kPauseForward:
                label = "Step>>";
                break;
        }
        ((TextView) findViewById(R.id.text_pb_speed_landscape)).setText(label);
        ((TextView) findViewById(R.id.text_pb_speed)).setText(label);
    }

    /**
     * Hands a decoded frame to the GL view and updates that channel's overlay. The video-loss icon
     * shows only while info.videoLoss is set, and the OSD text is cleared when OSD is off.
     * Channels outside the grid have id 0, and the null checks skip views that are not found.
     */
    private void showFrame(DisplayInfo info) {

        int channel = info.channel;
        final ImageView imageView = (ImageView) findViewById(imageViewIds[channel]);

        displayView.setDisplayInfo(info);
        displayView.requestRender();

        if (info.videoLoss == true) {
            if (imageView != null) {
                if (imageView.getVisibility() != View.VISIBLE) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(videoLossBitmap);
                }
            }
        } else {
            if (imageView != null) {
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        final TextView textView = (TextView) findViewById(textViewIds[channel]);
        if (textView != null) {
            textView.setText(showOsd ? info.bottomOSD : null);
        }
    }

    /**
     * Paints both mic buttons red while a mic session is open, or the normal button color
     * otherwise; micTouchListener reads this color back as the mic state.
     */
    private void setMicColor(boolean status) {
        Button mic = (Button) findViewById(R.id.btn_mic_port);
        Button landmic = (Button) findViewById(R.id.btn_mic_land);
        if (status == true) {
            mic.setTextColor(Color.RED);
            landmic.setTextColor(Color.RED);
        } else {
            int normalColor = ContextCompat.getColor(getApplicationContext(), R.color.text_bn_color);
            mic.setTextColor(normalColor);
            landmic.setTextColor(normalColor);
        }
    }

    /**
     * Applies alpha 0..255 to menuLayout, to each of its LinearLayout children and to their
     * buttons. Progress bars are skipped by class name.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    private void setMenuAlpha(int alpha) {
        findViewById(R.id.menuLayout).getBackground().setAlpha(alpha);
        final int layerCnt = ((FrameLayout) findViewById(R.id.menuLayout)).getChildCount();

        for (int i = 0; i < layerCnt; i++) {
            ((FrameLayout) findViewById(R.id.menuLayout)).getChildAt(i).getBackground().setAlpha(alpha);
            final int btnCnt = ((LinearLayout) ((FrameLayout) findViewById(R.id.menuLayout)).getChildAt(i)).getChildCount();
            for (int j = 0; j < btnCnt; j++) {

                final View v = ((LinearLayout) ((FrameLayout) findViewById(R.id.menuLayout)).getChildAt(i)).getChildAt(j);
                // ProgressBar children keep their background alpha
                if (v.getClass().getName().contains("ProgressBar")) {
                    continue;
                }

                v.getBackground().setAlpha(alpha);
            }
        }
    }

    /**
     * Shows a StyledDialog without dimming the video behind it; padding is not used.
     */
    @SuppressWarnings({"unused", "deprecation"})
    final void showOptionsDialog(int dialogID, int padding) {
        final StyledDialog dialog = new StyledDialog(this, dialogID);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.show();
    }

    /**
     * Sends cmd at once and then every 500 ms on the Timer's own thread until cancelled. A running
     * timer is cancelled first, so only one direction repeats at a time.
     */
    private void startPtzTimer(final CgiRequest.Ptzf.Cmd cmd) {
        TimerTask tmTask = new TimerTask() {
            @Override
            public void run() {
                sendPtzCommand(cmd, 0);
            }
        };
        if (ptzTimer != null) {
            ptzTimer.cancel();
        }
        ptzTimer = new Timer();
        ptzTimer.schedule(tmTask, 0, 500);
    }

    //alpha : 0~255
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    private void setTopAlpha(int alpha) {
        findViewById(R.id.topLayout_land).getBackground().setAlpha(alpha);
        final int layerCnt = ((ViewGroup) findViewById(R.id.topLayout_land)).getChildCount();

        for (int i = 0; i < layerCnt; i++) {
            final View v = ((LinearLayout) findViewById(R.id.topLayout_land)).getChildAt(i);

            if (v instanceof ImageButton) {
                v.getBackground().setAlpha(alpha);
            } else if (v instanceof Button) {
                v.getBackground().setAlpha(alpha);
                v.getBackground().invalidateSelf();
            } else {
                v.setAlpha(alpha / 255f);
            }
        }
    }

    /**
     * Maps a connection error code to a toast; unknown codes show nothing.
     */
    private void showErrorMessage(int msg) {
        int strId = -1;
        switch (msg) {
            case 1:
                strId = R.string.str_err_user_unknown;
                break;
            case 2:
                strId = R.string.str_err_password_miss;
                break;
            case 3:
                strId = R.string.str_err_client_limit;
                break;
            case 4:
                strId = R.string.str_err_permission_denied;
                break;
            case 5:
                strId = R.string.str_err_network_timeout;
                break;
            case 6:
                strId = R.string.str_err_license_invalid;
                break;
            case 7:
                strId = R.string.str_err_unknown;
                break;
            case HttpConnect.ERR_TIMEOUT:
                strId = R.string.str_connection_failed;
                break;
            case 8:
                strId = R.string.str_err_nodata;
                break;
            default:
                return;
        }
        toast.setText(strId);
        toast.show();
    }


    /**
     * Modes are 1 live, 2 playback, 3 PTZ or capture, and 4 backup. Each shows its own menu, hides
     * the others and relabels the disconnect button. Live returns early and shows the mic; the
     * other modes reach the end, which hides the mic, the backup buttons and the separators.
     * Unknown modes change nothing.
     */
    private void switchMenuMode(int mode) {
        switch (mode) {
            case 1://live mode
                View v;
                // The running package decides between the text menu layout and the icon layout;
                // when the icon layout is used, the text layout is hidden.
                if (usesStrMenuLayout()) {
                    v = findViewById(R.id.strLiveMenuLayout);
                } else {
                    findViewById(R.id.strLiveMenuLayout).setVisibility(View.GONE);
                    v = findViewById(R.id.liveMenuLayout);
                }
                v.setVisibility(View.VISIBLE);
                findViewById(R.id.BackupMenuLayout).setVisibility(View.GONE);
                findViewById(R.id.playbackMenuLayout).setVisibility(View.GONE);
                findViewById(R.id.ptzMenuLayout).setVisibility(View.GONE);
                findViewById(R.id.btn_top_search_land).setVisibility(View.GONE);
                findViewById(R.id.btn_top_search_port).setVisibility(View.GONE);
                findViewById(R.id.separate1_land).setVisibility(View.GONE);
                findViewById(R.id.separate1_port).setVisibility(View.GONE);

                findViewById(R.id.text_pb_speed).setVisibility(View.GONE);
                findViewById(R.id.text_pb_speed_landscape).setVisibility(View.GONE);
                findViewById(R.id.pb_speed_wait).setVisibility(View.GONE);
                findViewById(R.id.pb_speed_wait_landscape).setVisibility(View.GONE);

                ((Button) findViewById(R.id.btn_disconnect_land)).setText(R.string.str_disconnect);
                ((Button) findViewById(R.id.btn_disconnect_land)).setPadding(5, 0, 5, 0);
                ((Button) findViewById(R.id.btn_disconnect_port)).setText(R.string.str_disconnect);
                ((Button) findViewById(R.id.btn_disconnect_port)).setPadding(5, 0, 5, 0);

                findViewById(R.id.btn_mic_land).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_mic_port).setVisibility(View.VISIBLE);

                findViewById(R.id.separate5_land).setVisibility(View.VISIBLE);
                findViewById(R.id.separate5_port).setVisibility(View.VISIBLE);

                return;
            case 2://playback mode
                if (usesStrMenuLayout()) {
                    v = findViewById(R.id.strLiveMenuLayout);
                } else {
                    findViewById(R.id.strLiveMenuLayout).setVisibility(View.GONE);
                    v = findViewById(R.id.liveMenuLayout);
                }
                v.setVisibility(View.GONE);
                findViewById(R.id.playbackMenuLayout).setVisibility(View.VISIBLE);

                resetPauseButtons();

                findViewById(R.id.BackupMenuLayout).setVisibility(View.GONE);

                findViewById(R.id.ptzMenuLayout).setVisibility(View.GONE);


                findViewById(R.id.btn_top_search_land).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_top_search_port).setVisibility(View.VISIBLE);
                findViewById(R.id.separate1_land).setVisibility(View.VISIBLE);
                findViewById(R.id.separate1_port).setVisibility(View.VISIBLE);

                // Only the speed label for the current orientation is shown.
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    findViewById(R.id.text_pb_speed_landscape).setVisibility(View.VISIBLE);
                    findViewById(R.id.text_pb_speed).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.text_pb_speed_landscape).setVisibility(View.GONE);
                    findViewById(R.id.text_pb_speed).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.pb_speed_wait).setVisibility(View.GONE);
                findViewById(R.id.pb_speed_wait_landscape).setVisibility(View.GONE);

                ((Button) findViewById(R.id.btn_disconnect_land)).setText(R.string.str_live);
                ((Button) findViewById(R.id.btn_disconnect_land)).setPadding(15, 0, 15, 0);
                ((Button) findViewById(R.id.btn_disconnect_port)).setText(R.string.str_live);
                ((Button) findViewById(R.id.btn_disconnect_port)).setPadding(15, 0, 15, 0);

                break;
            case 3://ptz or caputre mode
                v = usesStrMenuLayout() ? findViewById(R.id.strLiveMenuLayout) : findViewById(R.id.liveMenuLayout);
                v.setVisibility(View.GONE);
                findViewById(R.id.BackupMenuLayout).setVisibility(View.GONE);

                findViewById(R.id.playbackMenuLayout).setVisibility(View.GONE);
                findViewById(R.id.ptzMenuLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_top_search_land).setVisibility(View.GONE);
                findViewById(R.id.btn_top_search_port).setVisibility(View.GONE);
                findViewById(R.id.separate1_land).setVisibility(View.GONE);
                findViewById(R.id.separate1_port).setVisibility(View.GONE);

                findViewById(R.id.text_pb_speed).setVisibility(View.GONE);
                findViewById(R.id.text_pb_speed_landscape).setVisibility(View.GONE);
                findViewById(R.id.pb_speed_wait).setVisibility(View.GONE);
                findViewById(R.id.pb_speed_wait_landscape).setVisibility(View.GONE);

                ((Button) findViewById(R.id.btn_disconnect_land)).setText(R.string.str_quit_ptz);
                ((Button) findViewById(R.id.btn_disconnect_land)).setPadding(5, 0, 5, 0);
                ((Button) findViewById(R.id.btn_disconnect_port)).setText(R.string.str_quit_ptz);
                ((Button) findViewById(R.id.btn_disconnect_port)).setPadding(5, 0, 5, 0);

                break;
            case 4://backup mode
                v = usesStrMenuLayout() ? findViewById(R.id.strLiveMenuLayout) : findViewById(R.id.liveMenuLayout);
                v.setVisibility(View.GONE);
                findViewById(R.id.BackupMenuLayout).setVisibility(View.VISIBLE);

                findViewById(R.id.playbackMenuLayout).setVisibility(View.GONE);
                findViewById(R.id.ptzMenuLayout).setVisibility(View.GONE);
                findViewById(R.id.btn_top_search_land).setVisibility(View.GONE);
                findViewById(R.id.btn_top_search_port).setVisibility(View.GONE);
                findViewById(R.id.separate1_land).setVisibility(View.GONE);
                findViewById(R.id.separate1_port).setVisibility(View.GONE);

                findViewById(R.id.text_pb_speed).setVisibility(View.GONE);
                findViewById(R.id.text_pb_speed_landscape).setVisibility(View.GONE);
                findViewById(R.id.pb_speed_wait).setVisibility(View.GONE);
                findViewById(R.id.pb_speed_wait_landscape).setVisibility(View.GONE);

                ((Button) findViewById(R.id.btn_disconnect_land)).setText(R.string.str_backup_stop);
                ((Button) findViewById(R.id.btn_disconnect_land)).setPadding(5, 0, 5, 0);
                ((Button) findViewById(R.id.btn_disconnect_port)).setText(R.string.str_backup_stop);
                ((Button) findViewById(R.id.btn_disconnect_port)).setPadding(5, 0, 5, 0);

                break;
            default:
                return;
        }

        findViewById(R.id.btn_mic_land).setVisibility(View.GONE);
        findViewById(R.id.btn_mic_port).setVisibility(View.GONE);

        findViewById(R.id.btn_backup_land).setVisibility(View.GONE);
        findViewById(R.id.btn_backup_port).setVisibility(View.GONE);

        findViewById(R.id.separate4_land).setVisibility(View.GONE);
        findViewById(R.id.separate4_port).setVisibility(View.GONE);

        findViewById(R.id.separate5_land).setVisibility(View.GONE);
        findViewById(R.id.separate5_port).setVisibility(View.GONE);
    }

    /**
     * In landscape the bars are hidden and translucent over fullscreen video and are shown by
     * tapping. In portrait they are opaque and always visible. A visible playback wait indicator
     * moves to the variant for the new orientation, and the backup menu and buttons end up hidden
     * either way.
     */
    private void updateLayoutForOrientation() {
        final int btnTextSize, btnPadding, titleTextSize;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            btnTextSize = 12;
            btnPadding = 0;
            titleTextSize = 17;
        } else {
            btnTextSize = 15;
            btnPadding = 5;
            titleTextSize = 20;
        }

        findViewById(R.id.btn_disconnect_land).setPadding(5, btnPadding, 5, btnPadding);
        ((TextView) findViewById(R.id.btn_disconnect_land)).setTextSize(btnTextSize);
        findViewById(R.id.btn_top_search_land).setPadding(5, btnPadding, 5, btnPadding);
        ((TextView) findViewById(R.id.btn_top_search_land)).setTextSize(btnTextSize);
        ((TextView) findViewById(R.id.display_title_land)).setTextSize(titleTextSize);
        findViewById(R.id.btn_capture_land).setPadding(5, btnPadding, 5, btnPadding);

        findViewById(R.id.btn_disconnect_port).setPadding(5, btnPadding, 5, btnPadding);
        ((TextView) findViewById(R.id.btn_disconnect_port)).setTextSize(btnTextSize);
        findViewById(R.id.btn_top_search_port).setPadding(5, btnPadding, 5, btnPadding);
        ((TextView) findViewById(R.id.btn_top_search_port)).setTextSize(btnTextSize);
        ((TextView) findViewById(R.id.display_title_port)).setTextSize(titleTextSize);
        findViewById(R.id.btn_capture_port).setPadding(5, btnPadding, 5, btnPadding);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.menuLayout).setVisibility(View.GONE);
            findViewById(R.id.topLayout_land).setVisibility(View.GONE);
            findViewById(R.id.topLayout_port).setVisibility(View.GONE);
            setMenuAlpha(100);
            setTopAlpha(100);

            setFullscreenFlag();

            findViewById(R.id.text_time).setVisibility(View.GONE);

            if (isPlayback) {
                findViewById(R.id.text_pb_speed_landscape).setVisibility(View.VISIBLE);
                findViewById(R.id.text_pb_speed).setVisibility(View.GONE);
                if (findViewById(R.id.pb_speed_wait).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.pb_speed_wait_landscape).setVisibility(View.VISIBLE);
                    findViewById(R.id.pb_speed_wait).setVisibility(View.GONE);
                }
            }
        } else {
            findViewById(R.id.menuLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.topLayout_port).setVisibility(View.VISIBLE);
            findViewById(R.id.topLayout_land).setVisibility(View.GONE);
            setMenuAlpha(255);
            setTopAlpha(255);
            clearFullscreenFlag();
            findViewById(R.id.text_time).setVisibility(View.VISIBLE);

            if (isPlayback) {
                findViewById(R.id.text_pb_speed).setVisibility(View.VISIBLE);
                findViewById(R.id.text_pb_speed_landscape).setVisibility(View.GONE);
                if (findViewById(R.id.pb_speed_wait_landscape).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.pb_speed_wait).setVisibility(View.VISIBLE);
                    findViewById(R.id.pb_speed_wait_landscape).setVisibility(View.GONE);
                }
            }

            if (dvrInfo != null) {
                updateTitle();
            }
        }

        findViewById(R.id.BackupMenuLayout).setVisibility(View.GONE);

        findViewById(R.id.btn_backup_land).setVisibility(View.GONE);
        findViewById(R.id.btn_backup_port).setVisibility(View.GONE);

        findViewById(R.id.separate4_land).setVisibility(View.GONE);
        findViewById(R.id.separate4_port).setVisibility(View.GONE);
    }

    /**
     * Works in landscape only. Showing the bars also schedules a hide 5000 ms later, which is
     * skipped if the device has turned to portrait or the bars are already hidden.
     */
    private void toggleMenu() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        final int visibility = findViewById(R.id.menuLayout).getVisibility();
        final View v = findViewById(R.id.menuLayout);

        if (visibility == View.VISIBLE) {
            v.setVisibility(View.GONE);
            findViewById(R.id.topLayout_land).setVisibility(View.GONE);
            findViewById(R.id.topLayout_port).setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
            findViewById(R.id.topLayout_land).setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        return;
                    }
                    if (findViewById(R.id.menuLayout).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.menuLayout).setVisibility(View.GONE);
                        findViewById(R.id.topLayout_land).setVisibility(View.GONE);
                        findViewById(R.id.topLayout_port).setVisibility(View.GONE);
                    }
                }
            }, 5000);
        }
    }

    private void stopStream() {
        // startChannel -1 matches no real layout, so the next setChannelLayout() sees a change and
        // sends the channel request for the new stream.
        startChannel = -1;
        disconnectStreams();

        // Also dismissed here, so a stream stopped before any reply does not leave the connecting
        // dialog open.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Empties the surface before the next stream's frames arrive.
        displayView.displayClear();
        stopMic();
    }

    /**
     * Pauses rendering, drops keep-screen-on and fullscreen, stops the stream, then finishes.
     */
    private void exitActivity() {
        displayView.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        clearFullscreenFlag();
        stopStream();
        finish();
    }

    /**
     * Stops the stream and then the audio player, blocking the calling thread meanwhile: about 100
     * ms for each sleep plus any join.
     */
    private void disconnectStreams() {
        if (connection != null) {
            // the stream is marked as ending before the DVR closes it, or its end reads as an error
            final boolean connected = connection.isConnected();
            connection.kill();
            if (connected) {
                sendStreamStop();
            }

            try { //delay to send stream stop msg
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }


            //kill thread
            try {
                // Waits for the stream thread only while it still reports a connection.
                if (connection.isConnected()) {
                    connection.join();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // With connection null, every handler and command method stops using this stream.
            connection.disconnect();
            connection = null;
        }

        // The audio player ends the same way: kill, short wait, join, then deinit.
        if (audioPlayer != null) {
            audioPlayer.kill();

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {
                audioPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            audioPlayer.deinit();
            audioPlayer = null;
        }
    }

    /**
     * Converts 25 dp to pixels, rounded up. Example: density 2.625 gives ceil(65.625) = 66.
     */
    private int getIconSizePx() {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) Math.ceil(25 * scale);
    }

    /**
     * HTTP base for TCP DVRs; connect() appends the request parameters.
     */
    private String buildBaseUrl() {
        return "http://" + dvrInfo.getAddress() + ":" + dvrInfo.getPort() + "/cgi-bin/webapp.cgi?";
    }

    /**
     * Leaves PTZ mode by hiding the arrows. Capture comes back unless the running package hides
     * it.
     */
    private void hidePtzShowCapture() {
        findViewById(R.id.ptzleft).setVisibility(View.GONE);
        findViewById(R.id.ptzright).setVisibility(View.GONE);
        findViewById(R.id.ptzup).setVisibility(View.GONE);
        findViewById(R.id.ptzdown).setVisibility(View.GONE);
        final int capture = hidesCaptureButtons() ? View.GONE : View.VISIBLE;
        findViewById(R.id.btn_capture_land).setVisibility(capture);
        findViewById(R.id.btn_capture_port).setVisibility(capture);
    }

    @SuppressWarnings("deprecation")
    private void setFullscreenFlag() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
    }

    /**
     * updateTime() uses this to pick the direction. Stop, reverse and the pause states other than
     * kStepForward count as not forward.
     */
    private boolean isForwardSpeed() {
        switch (playbackSpeed) {
            case kForward1:
            case kForward2:
            case kForward4:
            case kForward8:
            case kForward16:
            case kForward32:
            case kForward64:
            case kForward128:
            case kForward256:
            case kForwardQuater:
            case kForwardHalf:
            case kStepForward:
                return true;
            default:
                return false;
        }
    }

    /**
     * Decides whether the side playback buttons step frames or change speed.
     */
    private boolean isPauseSpeed() {
        switch (playbackSpeed) {
            case kPause:
            case kPauseForward:
            case kPauseReverse:
            case kStepForward:
            case kStepReverse:
                return true;
            default:
                return false;
        }
    }

    /**
     * isShown() also needs every parent to be visible, so hiding the surrounding layout also turns
     * off PTZ mode as seen here.
     */
    private boolean isPtzVisible() {
        return findViewById(R.id.ptzleft).isShown() &&
                findViewById(R.id.ptzright).isShown() &&
                findViewById(R.id.ptzup).isShown() &&
                findViewById(R.id.ptzdown).isShown();
    }

    /**
     * The menu style depends on the running package name.
     */
    private boolean usesStrMenuLayout() {
        return getApplicationInfo().packageName.equalsIgnoreCase("kr.co.sview.viewer");
    }

    /**
     * Whether capture buttons show depends on the running package name.
     */
    private boolean hidesCaptureButtons() {
        return getApplicationInfo().packageName.equalsIgnoreCase("com.thekids.viewer");
    }

    /**
     * Pages only when not zoomed and the grid is smaller than 4x4. 1x1 steps one channel and wraps
     * to 0 after maxDisplayCount-1. 2x2 steps by 4 and wraps. 3x3 switches between start 0 and 7,
     * because 7 plus 9 tiles covers channels 7..15. Example: 2x2 on 16 channels at 12 wraps to 0.
     */
    private void showNextPage() {

        if (displayView.getZoom() != 1.0f) {
            return; //can't page change in zoom mode
        }

        if (layoutCols == 4 && layoutRows == 4) { // already max col, row sizes
            return;
        }

        int nextStartChannel;
        if (layoutCols == 1 && layoutRows == 1) { // select channel move
            nextStartChannel = startChannel < (maxDisplayCount - 1) ? startChannel + 1 : 0;
        } else if (layoutCols == 2 && layoutRows == 2) {
            if (maxDisplayCount == 4) {
                return;
            }
            nextStartChannel = startChannel < (maxDisplayCount - 4) ? startChannel + 4 : 0;
        } else {
            if (maxDisplayCount == 4 || maxDisplayCount == 8) {
                return;
            }
            nextStartChannel = (startChannel > 0) ? 0 : 7;
        }

        setChannelLayout(layoutCols, layoutRows, nextStartChannel);
    }

    /**
     * Mirror of showNextPage(). Example: 1x1 at channel 0 with 8 channels goes to 7, and 2x2 at 0
     * with 16 channels goes to 12.
     */
    private void showPreviousPage() {
        if (displayView.getZoom() != 1.0f) {
            return; //can't page change in zoom mode
        }

        if (layoutCols == 4 && layoutRows == 4) { // already max col, row sizes
            return;
        }

        int nextStartChannel;
        if (layoutCols == 1 && layoutRows == 1) { // select channel move
            nextStartChannel = (startChannel > 0) ? startChannel - 1 : maxDisplayCount - 1;
        } else if (layoutCols == 2 && layoutRows == 2) {
            if (maxDisplayCount == 4) {
                return;
            }
            nextStartChannel = startChannel > 0 ? startChannel - 4 : (maxDisplayCount - 4);
        } else {
            if (maxDisplayCount == 4 || maxDisplayCount == 8) {
                return;
            }
            nextStartChannel = startChannel > 0 ? 0 : 7;
        }

        setChannelLayout(layoutCols, layoutRows, nextStartChannel);
    }

    /**
     * Restores the slow and fast icons used outside pause.
     */
    private void resetPauseButtons() {
        final ImageView imageView1 = (ImageView) findViewById(R.id.btn_pause_opt1);
        final ImageView imageView2 = (ImageView) findViewById(R.id.btn_pause_opt2);

        imageView1.setImageResource(R.drawable.icon_slow);
        imageView2.setImageResource(R.drawable.icon_fast);
    }

    @Override
    public void captureScreen() {
        final ImageSaver imageSaver = new ImageSaver();
        displayView.captureImage(new CaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                imageSaver.save(getApplicationContext(), dvrInfo.getName(), bitmap);
            }
        });

        toast.setText(R.string.str_captured);
        toast.show();
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void setChannelLayout(int cols, int rows, int start) {
        boolean nStateChanged = true;

        if (layoutCols == cols && layoutRows == rows && startChannel == start) {
            nStateChanged = false;
        }

        layoutCols = cols;
        layoutRows = rows;
        startChannel = start;


        Display display = getWindow().getWindowManager().getDefaultDisplay();

        int nWidth, nHeight;

        Point sz = new Point();
        display.getSize(sz);

        nWidth = sz.x;
        nHeight = sz.y;

        int nIconHeight, nViewHeight;
        // Landscape uses the full height. Portrait removes the top bar, the menu and three icon
        // heights. Both remove 1 px for each gap between rows.
        if (nWidth > nHeight) {
            nIconHeight = 0;
            nViewHeight = nHeight - (1 * (layoutRows - 1));
        } else {
            nIconHeight = 2 * getIconSizePx();
            nViewHeight = nHeight
                    - (findViewById(R.id.topLayout_port).getHeight()
                    + findViewById(R.id.menuLayout).getHeight()
                    + 3 * getIconSizePx() + (1 * (layoutRows - 1)));
        }
        final int nViewWidth = nWidth - (1 * (layoutCols - 1));

        // playTime icon height reset
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((TextView) findViewById(R.id.text_time)).getLayoutParams();
        // The time, speed and wait rows are two icons tall in portrait and collapsed in landscape.
        param.height = nIconHeight;
        ((TextView) findViewById(R.id.text_time)).setLayoutParams(param);

        param = (LinearLayout.LayoutParams) ((TextView) findViewById(R.id.text_pb_speed)).getLayoutParams();
        param.height = nIconHeight;
        ((TextView) findViewById(R.id.text_pb_speed)).setLayoutParams(param);

        param = (LinearLayout.LayoutParams) findViewById(R.id.pb_speed_wait).getLayoutParams();
        param.height = nIconHeight;
        findViewById(R.id.pb_speed_wait).setLayoutParams(param);

        if (aspectRatio == ProtoBufSettings.AspectRatio.ASPECT_RATIO_4_3
                && nWidth < nHeight) {//Potrait mode only
            // 4:3 applies in portrait only, using integer division: width 1079 gives (1079/4)*3 =
            // 807.
            nViewHeight = (nViewWidth / 4) * 3;
        }

        int tileW = nViewWidth / layoutCols;
        int tileH = nViewHeight / layoutRows;

        layoutGrid(nViewWidth, nViewHeight);

        if (connection != null) {
            connection.setDisplaySize(tileW, tileH);
        }

        if (nStateChanged == true) {
            // Sets bits start..start+cols*rows-1. Example: 2x2 from channel 4 gives bits 4..7, so
            // the mask is 240. singleMask is set only in 1x1 and enables audio for that one
            // channel.
            int mask = 0;
            int singleMask = 0;
            for (int i = 0; i < 16; i++) {
                if (i >= start && i < start + (cols * rows)) {
                    int mBit = (1 << i);
                    if (cols == 1 && rows == 1) {
                        singleMask = mBit;
                    }
                    mask |= mBit;
                }
            }

            final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
            user.setName(dvrInfo.getId());
            user.setPassword(dvrInfo.getPassword());

            CgiRequest.StreamChannel.Builder streamChannel = CgiRequest.StreamChannel.newBuilder();
            streamChannel.setMode(connection.getConnectedMode());
            streamChannel.setStreamId(connection.getClientId());
            streamChannel.setVchmask(mask);

            if (layoutCols == 1 && layoutRows == 1) { //fullscreen allow audio
                streamChannel.setAchmask(singleMask);
            } else {
                streamChannel.setAchmask(0);
            }

            ProtoBufSettings.StreamType streamType = ViewerSettings.getStreamType(this);

            // The auto stream setting picks main for one channel and sub for a grid, in live only.
            if (isPlayback == false && isBackup == false && streamType == ProtoBufSettings.StreamType.STREAM_AUTO) {
                if (layoutCols == 1 && layoutRows == 1) {
                    streamChannel.setAutoStream(CgiRequest.AutoStream.AUTO_STREAM_MAIN);
                } else {
                    streamChannel.setAutoStream(CgiRequest.AutoStream.AUTO_STREAM_SUB);
                }
            }

            // Live H.264 in single view uses a 32 KB network buffer, and every other case uses 128
            // KB. Single view also makes start the audio channel.
            if (layoutCols == 1 && layoutRows == 1) { //fullscreen mode
                if (isPlayback == false && isBackup == false && streamType == ProtoBufSettings.StreamType.STREAM_H264) {
                    connection.setNetworkBuffer(32 * 1024); // 32K
                } else {
                    connection.setNetworkBuffer(128 * 1024); // 128K
                }
                selectedChannel = start;
            } else {
                connection.setNetworkBuffer(128 * 1024); // 128K
            }

            final String url = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_CHANGE_STREAM_CHANNEL, user.build(), streamChannel.build());
            startCommandThread(url);

        }
    }

    /**
     * button set wrapper
     */
    public void setRelayPort(int r, boolean on) {
        // Switches relay r on or off; ignored without a live connection.
        if (connection == null || connection.isAlive() == false) {
            return;
        }
        final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
        user.setName(dvrInfo.getId());
        user.setPassword(dvrInfo.getPassword());

        final CgiRequest.RelayPort.Builder relay = CgiRequest.RelayPort.newBuilder();
        relay.setRelay(r);
        if (on) {
            relay.setCmd(CgiRequest.RelayPort.Cmd.CMD_ON);
        } else {
            relay.setCmd(CgiRequest.RelayPort.Cmd.CMD_OFF);
        }

        final String url = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_RELAY_PORT, user.build(), relay.build());
        startCommandThread(url);

    }

    /**
     * Starts the repeating PTZ command, the same as holding a direction button.
     */
    public void startPtz(CgiRequest.Ptzf.Cmd command) {
        startPtzTimer(command);
    }

    /**
     * Queues the switch on mainHandler, so it runs after the current call returns. The start time
     * is sent in seconds with the DST and zone offsets added, which is local wall-clock time
     * counted as UTC. Example: 10:00:00 local with a 3600000 ms zone offset is sent as 10:00:00
     * UTC.
     */
    public void startPlayback(Calendar time, int mask) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                stopStream();
                searchTime = time;
                final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
                user.setName(dvrInfo.getId());
                user.setPassword(dvrInfo.getPassword());
                CgiRequest.Playback.Builder pb = CgiRequest.Playback.newBuilder();
                pb.setStartTime((int) (((time.getTime().getTime() + time.get(Calendar.DST_OFFSET) + time.get(Calendar.ZONE_OFFSET)) / 1000)));

                // A full mask clears backupChannel and mutes audio; a partial mask plays audio for
                // the same channels it shows.
                if (mask == 65535) {// if mask full release backupchannel
                    backupChannel = -1;
                    pb.setVchmask(65535);
                    pb.setAchmask(0);
                } else {
                    pb.setVchmask(mask);
                    pb.setAchmask(mask);
                }

                // Skip mode follows the PB_SKIP playback option.
                pb.setSkipMode(ViewerSettings.getPbOption(DisplayActivity.this) == ProtoBufSettings.PbOption.PB_SKIP);
                final String url = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_PLAYBACK, user.build(), pb.build());
                isPlayback = true;
                isBackup = false;
                switchMenuMode(2);
                connect(url, CgiRequest.Mode.MODE_PLAYBACK);
            }
        };
        mainHandler.post(runnable);
    }

    /**
     * Stops the current stream and connects in backup mode for one channel between the two times,
     * sent as offset-shifted seconds as in startPlayback(). It runs directly and is not posted.
     * backupStartTime and backupDuration feed the progress computed in messageHandler.
     */
    public void startBackup(Calendar beginTime, Calendar endTime, int channel) {
        stopStream();
        final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
        user.setName(dvrInfo.getId());
        user.setPassword(dvrInfo.getPassword());
        CgiRequest.Backup.Builder backup = CgiRequest.Backup.newBuilder();
        backup.setStartTime((int) (((beginTime.getTime().getTime() + beginTime.get(Calendar.DST_OFFSET) +
                beginTime.get(Calendar.ZONE_OFFSET)) / 1000)));
        backup.setEndTime((int) (((endTime.getTime().getTime() + endTime.get(Calendar.DST_OFFSET) +
                endTime.get(Calendar.ZONE_OFFSET)) / 1000)));
        backup.setChmask(1 << channel);


        backupChannel = channel;
        isPlayback = false;
        isBackup = true;
        backupStartTime = beginTime;
        backupDuration = endTime.getTimeInMillis() - beginTime.getTimeInMillis();
        switchMenuMode(4);

        ((ProgressBar) findViewById(R.id.BackupProgress)).setMax(100);

        final String cmd = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_BACKUP, user.build(), backup.build());
        connect(cmd, CgiRequest.Mode.MODE_BACKUP);
    }

    /**
     * Applies the display settings just saved (audio, OSD, aspect) and re-lays the grid only when
     * the aspect ratio changed. When the activity was opened from a list entry, the relay names
     * replace those in dvrInfo and in that entry, and the whole list goes back to the caller as
     * the dvrList result bytes.
     */
    public void saveRelayNames(List<String> relayNames) {
        audioEnabled = ViewerSettings.isAudioEnabled(this);
        showOsd = ViewerSettings.isOsdEnabled(this);
        ProtoBufSettings.AspectRatio newRatio = ViewerSettings.getAspectRatio(this);

        if (aspectRatio != newRatio) {
            aspectRatio = newRatio;
            setChannelLayout(layoutCols, layoutRows, startChannel);
        }
        final DvrInfoLoader loader = new DvrInfoLoader(this);
        loader.load();
        if (selectedIndex >= 0) {
            ProtoBufDVRInfo.DVRInfo.Builder dvr = dvrInfo.toBuilder();
            dvr.clearRelayName();
            dvr.addAllRelayName(relayNames);
            dvrInfo = dvr.build();

            loader.dvrList.setDvrinfo(selectedIndex, dvr);
            Intent data = new Intent();
            data.putExtra("dvrList", loader.dvrList.build().toByteArray());
            setResult(RESULT_OK, data);
        }
    }


    @SuppressLint("DefaultLocale")
    public void startLive(ProtoBufSettings.StreamType resolution) {
        stopStream();
        final CgiRequest.User.Builder user = CgiRequest.User.newBuilder();
        user.setName(dvrInfo.getId());
        user.setPassword(dvrInfo.getPassword());
        CgiRequest.Live.Builder live = CgiRequest.Live.newBuilder();
        if (resolution == ProtoBufSettings.StreamType.STREAM_H264 || resolution == ProtoBufSettings.StreamType.STREAM_AUTO) {
            live.setStream(CgiRequest.Stream.STREAM_SUB);
        } else {
            live.setStream(CgiRequest.Stream.STREAM_MAIN);
        }
        int channelMask;
        if (backupChannel < 0) {
            live.setAchmask(0); //live not allow sound
            channelMask = 65535;
        } else {
            live.setAchmask(1 << backupChannel); //live allow sound
            channelMask = (1 << backupChannel);
        }
        live.setVchmask(channelMask);
        live.setHeaderOnlyMask(0);
        isPlayback = false;
        isBackup = false;
        switchMenuMode(1);
        final String url = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_LIVE, user.build(), live.build());
        connect(url, CgiRequest.Mode.MODE_LIVE);
    }

    @Override
    public void startMic() {
        mic = new Mic(dvrInfo);
        mic.connect(micHandler);
        setMicColor(true);
    }

    /**
     * Closes any open mic session and restores the normal mic color; it is also called when no mic
     * is open.
     */
    public void stopMic() {
        if (mic != null) {
            mic.disconnect();
            mic = null;
        }
        setMicColor(false);
    }

    /**
     * Cancels the repeating command, then sends one CMD_STOP.
     */
    public void stopPtz() {
        if (ptzTimer != null) {
            ptzTimer.cancel();
            ptzTimer = null;
        }
        sendPtzCommand(CgiRequest.Ptzf.Cmd.CMD_STOP, 0);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation();
        setChannelLayout(layoutCols, layoutRows, startChannel);

        if (searchDialog != null && searchDialog.isShowing()) {
            Calendar startTime = null;
            if (searchDialog != null) {
                startTime = searchDialog.getStartTime();
                searchDialog.cancel();
                searchDialog = null;
            }
            searchDialog = new SearchDialog(DisplayActivity.this, dvrInfo, startTime);
            final WindowManager.LayoutParams params = searchDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            searchDialog.getWindow().setAttributes(params);
            searchDialog.show();
        }
    }

    @SuppressLint({"NewApi", "ShowToast"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.display);

        searchTime = Calendar.getInstance();
        searchTime.add(Calendar.MINUTE, -5);
        layoutCols = 4;
        layoutRows = 4;

        findViewById(R.id.surfaceView).setVisibility(View.VISIBLE);
        displayView = (GLDisplayView) findViewById(R.id.surfaceView);
        renderer = new GLRenderer();


        // GLES 2 with when-dirty rendering: a frame is drawn only when showFrame(), or a zoom on a
        // paused stream, calls requestRender().
        displayView.setEGLContextClientVersion(2);
        displayView.setRenderer(renderer);
        displayView.setupRenderer(renderer);
        displayView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        setupTouch(displayView);

        final Resources res = getApplicationContext().getResources();
        // Must be loaded before the first layoutGrid(), which sizes each tile's icon view from it.
        videoLossBitmap = BitmapFactory.decodeResource(res, R.drawable.videoloss);

        imageViewIds = new int[16];
        gestureDetector = new GestureDetector(this, gestureListener);

        textViewIds = new int[16];

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        findViewById(R.id.btn_disconnect_land).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_disconnect_port).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_capture_land).setOnClickListener(buttonClickListener);

        findViewById(R.id.btn_capture_port).setOnClickListener(buttonClickListener);

        if (usesStrMenuLayout()) {
            findViewById(R.id.btn_str_display).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_str_ptz).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_str_search).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_str_settings).setOnClickListener(buttonClickListener);
        } else {
            findViewById(R.id.btn_display).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_ptz).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_search).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_relay_control).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_settings).setOnClickListener(buttonClickListener);
        }

        findViewById(R.id.btn_top_search_land).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_top_search_port).setOnClickListener(buttonClickListener);

        //playback
        findViewById(R.id.btn_pbdisplay).setOnClickListener(playbackClickListener);
        findViewById(R.id.btn_rplayback).setOnClickListener(playbackClickListener);
        findViewById(R.id.btn_playback).setOnClickListener(playbackClickListener);
        findViewById(R.id.btn_pause).setOnClickListener(playbackClickListener);
        findViewById(R.id.btn_pause_opt1).setOnClickListener(playbackClickListener);
        findViewById(R.id.btn_pause_opt2).setOnClickListener(playbackClickListener);

        //ptz
        findViewById(R.id.ptzleft).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.ptzright).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.ptzup).setOnTouchListener(ptzTouchListener);
        findViewById(R.id.ptzdown).setOnTouchListener(ptzTouchListener);

        findViewById(R.id.btn_preset).setOnClickListener(ptzControlListener);
        findViewById(R.id.btn_speed).setOnClickListener(ptzControlListener);
        findViewById(R.id.btn_zoom).setOnClickListener(ptzControlListener);
        findViewById(R.id.btn_focus).setOnClickListener(ptzControlListener);
        findViewById(R.id.btn_iris).setOnClickListener(ptzControlListener);

        findViewById(R.id.btn_mic_port).setOnTouchListener(micTouchListener);
        findViewById(R.id.btn_mic_land).setOnTouchListener(micTouchListener);

        findViewById(R.id.btn_backup_port).setOnClickListener(backupClickListener);
        findViewById(R.id.btn_backup_land).setOnClickListener(backupClickListener);

        final Intent intent = getIntent();
        try {
            if (intent.getByteArrayExtra("dvrInfo") != null) {
                dvrInfo = ProtoBufDVRInfo.DVRInfo.parseFrom(intent.getByteArrayExtra("dvrInfo"));
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }

        selectedIndex = intent.getIntExtra("selectedItemIndex", -1);

        pendingPbTime = (Calendar) intent.getSerializableExtra("pbTime");
        Bundle extras = intent.getExtras();

        currentTime = Calendar.getInstance();
        audioEnabled = ViewerSettings.isAudioEnabled(this);
        showOsd = ViewerSettings.isOsdEnabled(this);
        aspectRatio = ViewerSettings.getAspectRatio(this);

        // One toast is reused, so each new message replaces the previous text.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        updateLayoutForOrientation();

        // Starts with the arrows hidden, so PTZ mode is off.
        hidePtzShowCapture();

        if (dvrInfo == null) {
            loadIntentDvr(extras);
        } else {
            backupChannel = -1;
            if (pendingPbTime == null) {
                startLive(ViewerSettings.getStreamType(this));
            } else {
                startPlayback(pendingPbTime, 65535);
            }
        }

        updateTitle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); // security keep
    }

    @Override
    protected void onDestroy() {
        // the stream, audio, mic and a moving PTZ camera also stop when the system ends the screen
        if (ptzTimer != null) {
            stopPtz();
        }
        stopStream();
        new Thread(new Runnable() {
            @Override
            public void run() {
                displayView.clear();
            }
        }).start();

        renderer = null;

        videoLossBitmap.recycle();
        videoLossBitmap = null;
        imageViewIds = null;
        currentTime = null;
        textViewIds = null;

        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        loadIntentDvr(intent.getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the GL surface; displayView.onPause() is called only from exitActivity().
        super.onResume();
        displayView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Speed codes as the DVR sends them: forward 1x to 256x at 0..8, reverse at 0x10..0x18, stop
     * and fractional forward at 0x20..0x22, and pause and step states at 0x30..0x34.
     * updateSpeedLabel() relies on the pause group being contiguous.
     */
    enum PlaybackSpeed {
        kForward1(0), kForward2(1), kForward4(2), kForward8(3), kForward16(4),
        kForward32(5), kForward64(6), kForward128(7), kForward256(8),
        kReverse1(0x10), kReverse2(0x11), kReverse4(0x12), kReverse8(0x13),
        kReverse16(0x14), kReverse32(0x15), kReverse64(0x16), kReverse128(0x17),
        kReverse256(0x18),
        kStop(0x20), kForwardQuater(0x21), kForwardHalf(0x22),
        kPause(0x30), kPauseForward(0x31), kPauseReverse(0x32), kStepForward(0x33), kStepReverse(0x34);

        private final int value;

        PlaybackSpeed(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
