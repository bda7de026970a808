/*
 * Receives a DVR stream in one of two ways: over a plain socket, where run() sends an HTTP/1.0
 * GET, or through a p2p manager callback. A native parser splits the bytes into typed packets, and
 * handlePacket routes each one. Responses, DVR info, playback status and live status become
 * Handler messages; audio is forwarded and may also be written to a backup. Video frames go to two
 * decode threads through synchronous queues chosen by channel modulo two. The native decoder is
 * created on the first video frame and sized from the DVR info packet, so DVR info must arrive
 * before any video. disconnect() joins the decode threads, clears the handler so every loop stops,
 * closes the socket and frees the decoder.
 */
package viewer;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cgi.CgiRequest;
import cgi.CgiResponse;
import cgi.CgiResponse.LiveStatus.TemperatureAndHumidity;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.SynchronousQueue;

public class HttpConnect extends Thread{
	static {
		// The check library is loaded first because isSupportedNeon() is a native method in it.
		// Its answer picks which of the two VideoFrame libraries provides the remaining natives.
		System.loadLibrary("Jni_checkLibrary");  //check isSupportedNeon()
		if(isSupportedNeon()) {
			System.loadLibrary("Jni_VideoFrame");   //libJni_VideoFrame.so
		} else {
			System.loadLibrary("Jni_VideoFrame_noNeon");  //libJni_VideoFrame_noNeon.so
		}
	}

	/**
	 * These are the "what" codes of the messages posted to the Handler. HANDLER_DATA_ERR puts
	 * either ERR_TIMEOUT or a one-byte DVR response code in arg1.
	 */
	public static final int HANDLER_DATA_IMAGE = 0;
	public static final int HANDLER_DATA_AUDIO = 1;
	public static final int HANDLER_DATA_ERR = 2;
	public static final int HANDLER_DATA_DVR_CHANNEL = 3;
	public static final int HANDLER_DATA_TIME = 4;
	public static final int HANDLER_DATA_SPEED = 5;
	public static final int HANDLER_DATA_DVRINFO = 6;
	public static final int HANDLER_DATA_BACKUP = 7;
	public static final int HANDLER_DATA_BACKUP_STOP = 8;
	public static final int HANDLER_DATA_LIVE_STATUS = 9;
	public static final int HANDLER_SS_INFO	= 10;

	public static final int ERR_TIMEOUT = 0x00FF;

	private URL url;
	private HttpURLConnection connection = null;
	private Socket connectionSocket = null;

	private InputStream inputStream = null;
	private OutputStream outputStream = null;

	/**
	 * disconnect() sets this to null. Every loop checks it as a second stop signal next to
	 * isExitThread.
	 */
	private Handler handler;
	private CgiResponse.DvrInfo dvrInfo;
	/**
	 * The live-status fields are written on the thread that handles packets and read by the decode
	 * threads without locking. Bit n of each mask belongs to channel n.
	 */
	private List<TemperatureAndHumidity> list_temperature_humidity;
	private int videoLoss = 0;
	private int motionMask = 0;
	private int sensorMask = 0;
	private int recordMask = 0;
	private boolean securityMode = false;

	private int ClientID = 0;
	private volatile boolean isExitThread = false;
	/**
	 * These are native handles, with 0 meaning none. parserObject lives for one socket connection,
	 * and decodeObject lives from the first video frame until disconnect().
	 */
	private long parserObject = 0;
	private long decodeObject = 0;

	private int displayWidth, displayHeight;
	/**
	 * Makes ReceivedVideo create the decoder and start the decode threads once per instance.
	 */
	private boolean isfirstFrame;
	private CgiRequest.Mode connectedMode;

	private int noDataCount = 0;
	private volatile boolean isConnected = false;

	private parser mParser = null;


	private boolean p2pMode = false;
	/**
	 * Channel c is decoded by thread c % THREAD_NUM, so channel 5 goes to queue 1 and channel 4 to
	 * queue 0.
	 */
	private final int THREAD_NUM = 2;
	/**
	 * A SynchronousQueue holds nothing. put() blocks the network side until the matching decode
	 * thread polls, so a slow decoder slows reading.
	 */
	private SynchronousQueue<ByteBuffer>[] decodeDataQueue = new SynchronousQueue[THREAD_NUM];
	private DecodeThread[] decodeThread = new DecodeThread[THREAD_NUM];
	private AVIBackup aviBackup = null;
	private ConvertFFMpeg convertFFMpeg = null;
	private p2pManager p2p = null;

	private String dvrName;
	private Context mContext = null;


	final static String TAG = "### network Connection";

	public HttpConnect(Context context, Handler handler, long deviceID, String str,
					   CgiRequest.Mode mode) {
		this.handler = handler;
		connectedMode = mode;
		isfirstFrame = true;
		displayWidth = 0;
		displayHeight = 0;
		ClientID = 0;
		isExitThread = false;
		p2pMode = true;
		mContext = context;

		for(int i = 0; i < THREAD_NUM; i++)
			decodeDataQueue[i] = new SynchronousQueue<ByteBuffer>();
		Log.v(TAG, "p2p request" + str);

		// p2p packets bypass the socket parser. The callback stores its first argument as ClientID
		// and sends the payload through the same handlePacket used by the socket path.
		p2p = new p2pManager(new ReceivedDataCallback() {
			@Override
			public void onData(int type, int dataType, byte[] data) {
				ClientID = type;
				handlePacket(dataType, data);
			}
		}, this.handler);
		p2p.p2pConnect(deviceID, str);
	}
	
	public HttpConnect(Context context, Handler handler, String str, CgiRequest.Mode mode)
			throws MalformedURLException {
		this.handler = handler;
		// The URL is parsed here, so a malformed address throws from the constructor rather than
		// inside run().
		url = new URL(str);
		Log.v(TAG, str);
		connectedMode = mode;
		isfirstFrame = true;
		displayWidth = 0;
		displayHeight = 0;
		ClientID = 0;
		isExitThread = false;
		p2pMode = false;
		mContext = context;

		for(int i = 0; i < THREAD_NUM; i++)
			decodeDataQueue[i] = new SynchronousQueue<ByteBuffer>();
	}

	public CgiRequest.Mode getConnectedMode() {
		return connectedMode;
	}

	/**
	 * Only changes the socket open at the time of the call. run() sets 32768 on each new socket,
	 * so the value is lost on reconnect.
	 */
	public void setNetworkBuffer(int size) {
		if(connectionSocket != null) {
			try {
				connectionSocket.setReceiveBufferSize(size);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public void run() {
		// Each pass of this loop is one connection: open a socket, send the GET, parse until the
		// stream ends or times out, close, then try again.
		while(!isExitThread && handler != null) {

			// In p2p mode there is no socket work here. The loop only waits for isExitThread or a
			// null handler.
			if(p2pMode) {
				//p2p Data
				continue;
			}
			
			try {
				int readSize = 0;
				Log.v(TAG, url.getHost() + " " + url.getPort());
				
				isConnected = false;				
				connectionSocket = new Socket(url.getHost(), url.getPort());
				// A read that blocks for 30 seconds throws SocketTimeoutException. The inner catch
				// reports it, and the outer loop reconnects.
				connectionSocket.setSoTimeout(30000);
				connectionSocket.setReceiveBufferSize(32768);
				connectionSocket.setKeepAlive(true);

				if(!connectionSocket.isConnected()) {
					Message msg = Message.obtain(handler, HANDLER_DATA_ERR, ERR_TIMEOUT, 0, null);
					handler.sendMessage(msg);
					break;
				}
				inputStream = new BufferedInputStream(connectionSocket.getInputStream());
				outputStream = new BufferedOutputStream(connectionSocket .getOutputStream());
				
				if(url == null) break;
				
				// HTTP/1.0 with no headers. getFile() gives the path plus query, so "/a?b=1"
				// becomes "GET /a?b=1 HTTP/1.0\r\n\r\n".
				final String request =
						String.format("GET %s HTTP/1.0\r\n\r\n", url.getFile());
				outputStream.write(request.getBytes());
				outputStream.flush();
				
				Log.v(TAG, "running");
				
				mParser = new parser();
				parserObject = mParser.ParserInit();

				// Each read fills at most the first 32 KiB of this array and overwrites the last
				// read. The parser therefore has to hold on to partial packets between calls.
				ByteBuffer ReceivedData = ByteBuffer.allocate(5 * 1024 * 1024);

				RateLimiter limiter = new RateLimiter(30);
				try {
					while ((!isExitThread) && (handler!=null) && (inputStream != null)) {
						readSize = inputStream.read(ReceivedData.array(), 0, 32 * 1024);
						if(readSize < 0) { // end of stream
							sendTimeoutMsg();
							break;
						}
						limiter.acquire();
						isConnected = true;
						noDataCount = 0;

						// The first call hands over the new bytes. The loop treats true as "a
						// packet is ready" and asks again with null and 0 for further packets
						// already buffered, until none remain.
						boolean morePackets = mParser.ParserSetReceivedData(parserObject,
								ReceivedData.array(), readSize);
						while (morePackets && (!isExitThread) && (handler != null)) {
							ReceivedData(parserObject);
							morePackets = mParser.ParserSetReceivedData(parserObject, null, 0);
						}
					}
				} catch (SocketTimeoutException e) {
					Log.v("HttpConnect", "SocketTimeoutException" + e);
					sendTimeoutMsg();
				} finally {
					((Buffer) ReceivedData).clear();
					// The native parser is freed on every pass, also when a read fails, and each
					// connection gets a new one.
					if (parserObject != 0) {
						mParser.ParserClear(parserObject);
						mParser.ParserDeinit(parserObject);
						mParser = null;
						parserObject = 0;
					}
				}
				// Stream end and read timeouts land here, and the loop reconnects. Failures while
				// opening the socket reach the outer catches instead, which report and leave
				// run().
				noDataCount = 0;
				// the next pass opens a new socket
				closeSocket();
			} catch (SocketTimeoutException e) {
				Log.v("HttpConnect", "SocketTimeoutException" + e);
				sendTimeoutMsg();
				break;
			} catch (SocketException e) {
				Log.v("HttpConnect", "SocketException" + e);
				sendTimeoutMsg();
				break;
			} catch (IOException e) {
				Log.v("HttpConnect", "IOException" + e);
				sendTimeoutMsg();
				break;
			}
		}

		closeSocket();
		Log.v("HttpConnect", "thread exit");
	}

	/**
	 * Nothing is reported once exiting, so a deliberate stop raises no error. During a backup
	 * recording, the loss is reported as a backup stop rather than a timeout.
	 */
	private void sendTimeoutMsg() {
		if(!isExitThread) {
			if((connectedMode == CgiRequest.Mode.MODE_BACKUP) && (aviBackup.isRecording())) {
				final Message msg = Message.obtain(handler, HANDLER_DATA_BACKUP_STOP, 0, 0, null);
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain(handler, HANDLER_DATA_ERR, ERR_TIMEOUT, 0, null);
				handler.sendMessage(msg);
			}
		}
	}

	public boolean isConnected() {
		return isConnected;
	}

	/**
	 * The decode threads poll without blocking, so each sees isExitThread within one loop turn and
	 * join() returns.
	 */
	public void kill() {
		isExitThread = true;
		for(int i = 0; i < THREAD_NUM; i++) {
			if(decodeThread[i] != null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					decodeThread[i].join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				decodeThread[i] = null;
			}
		}
		// A null array tells disconnect() that kill() has already run.
		decodeThread = null;
	}
	
	/**
	 * Stops the decode threads as kill() does, unless kill() already has, so that none decodes
	 * into the freed decoder or reads a cleared queue, and a read that fails on the closed socket
	 * reports nothing. Clearing handler makes every loop stop at its next check. Closing the
	 * socket makes a blocked read() throw, which ends run().
	 */
	public void disconnect() {
		if(decodeThread != null)
			kill();
		handler = null;
		Log.v(TAG, "disconnect");
		closeSocket();
		
		// The decoder is freed only after the decode threads have been joined.
		if(decodeObject != 0) {
			VideoFrameDeinit(decodeObject);
			decodeObject = 0;
		}

		for(int i = 0; i < THREAD_NUM; i++) {
			if(decodeDataQueue[i] != null)
				decodeDataQueue[i] = null;
		}
		decodeDataQueue = null;


		url = null;
		dvrInfo = null;

		if(p2pMode)
			p2p.p2pDisconnect();
	}
	
	/**
	 * Both run() and disconnect() call this from different threads, hence synchronized. Each field
	 * is nulled after closing, so a second call does nothing.
	 */
	private synchronized void closeSocket() {
		try {
			isConnected = false;
			if(inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if(outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
			if(connectionSocket != null) {
				connectionSocket.close();
				connectionSocket = null;
			}
			Log.v(TAG, "closeSocket");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The backup writer is created once. Later names update dvrName but not the writer.
	 */
	public void setDVRName(Context context, String dvrName) {
		this.dvrName = dvrName;
		if(aviBackup == null)
			aviBackup = new AVIBackup(context, this.dvrName);
	}
	
	/**
	 * On Android Q and later the recording is known by a file descriptor, so both names are
	 * resolved from descriptors. The mp4 descriptor is looked up by the avi's base name.
	 */
	public void backupStop() {
		if((connectedMode == CgiRequest.Mode.MODE_BACKUP) && (aviBackup.isRecording())) {
			String backup_mp4_filename;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				backup_fname = aviBackup.FileDescriptor2Name(backup_fd);
				aviBackup.stop();

				String filename = backup_fname.substring(backup_fname.lastIndexOf("/") + 1);
				int backup_mp4_fd = aviBackup.getMp4FileDescriptor(filename);
				backup_mp4_filename = aviBackup.FileDescriptor2Name(backup_mp4_fd);
			} else {
				aviBackup.stop();
				// Before Q the output path comes from text replacement of every "avi", so
				// "/x/ch1.avi" becomes "/x/ch1.mp4".
				backup_mp4_filename = backup_fname.replace("avi", "mp4");
			}

			// The conversion runs in a service and gets the input, output and codec saved when the
			// backup started. From Android O it must be started as a foreground service.
			Intent intent = new Intent(mContext, BackupFileConvertService.class);
			intent.putExtra("Backup_input_file_name", backup_fname);
			intent.putExtra("Backup_output_file_name", backup_mp4_filename);
			intent.putExtra("Backup_Codec_type", codec_type);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				mContext.startForegroundService(intent);
			else
				mContext.startService(intent);
		}
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	public int getClientId() {
		return ClientID;
	}
	
	/**
	 * Reads the type and bytes of the packet the parser just reported as ready.
	 */
	private void ReceivedData(long obj) {
		int dataType = mParser.ParserGetDataType(obj);
		byte[] data =  mParser.ParserGetResultData(obj);

		handlePacket(dataType, data);
	}

	/**
	 * Type codes with no case, such as 4, are dropped silently.
	 */
	private void handlePacket(int dataType, byte[] data) {
		switch(dataType) {
			case 0: // response
				ReceivedResponse(data);
				break;
			case 2: // video
				ReceivedVideo(data);
				break;
			case 3: // audio
				ReceivedAudio(data);
				break;
			case 1: // DVR info
				ReceivedDVRInfo(data);
				break;
			case 6: // playback status
				try {
					if(isExitThread || (handler == null)) break;

					CgiResponse.PbStatus pbStatus = CgiResponse.PbStatus.parseFrom(data);

					int mode = pbStatus.getMode();

					Message msg = Message.obtain(handler, HANDLER_DATA_SPEED, mode, 0, null);
					handler.sendMessage(msg);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}
				break;
			case 5: // live status
				try {
					// The masks and sensor list are updated even when the message below is
					// skipped, so decode threads still see the latest values.
					CgiResponse.LiveStatus status = CgiResponse.LiveStatus.parseFrom(data);
					videoLoss = status.getVlossChmask();
					motionMask = status.getMotionChmask();
					sensorMask = status.getSensorChmask();
					recordMask = status.getRecordChmask();
					list_temperature_humidity = status.getTemperatureAndHumidityList();

					if(isExitThread || (handler == null)) break;

					Message msg = Message.obtain(handler, HANDLER_DATA_LIVE_STATUS, 0, 0, status);
					handler.sendMessage(msg);
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				}

				break;
		}
	}
	
	/**
	 * VideoFrameSetData wraps the raw bytes in a native frame handle, used to read validity,
	 * channel, time and codec. Each path frees it with VideoFrameResetData.
	 */
	private void ReceivedVideo(byte[] data) {
		if((!isExitThread) && (handler != null) && (data.length != 0)) {
			long data_frame = VideoFrameSetData(data);
			if(isfirstFrame) {
				isfirstFrame = false;
				// This needs dvrInfo, so a DVR info packet must come before the first video
				// packet.
				int chCount = dvrInfo.getChNum();
				decodeObject = VideoFrameInit(chCount, true);
				if(!p2pMode && (parserObject != 0))
					ClientID = mParser.ParserGetClientID(parserObject);

				for(int i = 0; i < THREAD_NUM; i++)
					decodeThread[i] = new DecodeThread(i);
				for(int i = 0; i < THREAD_NUM; i++)
					decodeThread[i].start();

				Message msg = Message.obtain(handler, HANDLER_DATA_DVR_CHANNEL, dvrInfo.getChNum(), 0, null);
				handler.sendMessage(msg);
			}
			// A backup starts at the first valid I-picture, which need not be the first frame.
			if((connectedMode == CgiRequest.Mode.MODE_BACKUP) && (!aviBackup.isRecording()) &&
					(VideoFrameIsValid(data_frame)) && (VideoFrameIsIPicture(data_frame))) {
				long backup_timestamp = VideoFrameGetTime(data_frame);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					backup_fd = aviBackup.getFileDescriptor(backup_timestamp, VideoFrameGetChannel(data_frame));
					aviBackup.start(backup_fd);
				} else {
					backup_fname = aviBackup.getFilePath(backup_timestamp, VideoFrameGetChannel(data_frame));
					aviBackup.start(backup_fname);
				}
				codec_type = VideoFrameGetCodecType(data_frame);
			}
			if(VideoFrameIsValid(data_frame)){

				final int channel = VideoFrameGetChannel(data_frame);

				if((connectedMode == CgiRequest.Mode.MODE_BACKUP) && (aviBackup.isRecording())) {
					aviBackup.writeFrame(data);
				}

				// The raw bytes are queued, not the handle. The decode thread builds its own frame
				// handle from them.
				if(channel >= 0)
					pushBuffer(channel % THREAD_NUM, data);
			}
			if(data_frame!=0) VideoFrameResetData(data_frame);
		}
	}

	/**
	 * Set when a backup starts and read by backupStop(): the descriptor on Q and later, the path
	 * on earlier versions.
	 */
	private int backup_fd;
	private String backup_fname;
	private int codec_type;
	private void ReceivedAudio(byte[] data) {
		if((!isExitThread) && (handler != null)) {
			if((connectedMode == CgiRequest.Mode.MODE_BACKUP) && (aviBackup.isRecording())) {
				aviBackup.writeFrame(data);
			}

			final Message msg = Message.obtain(handler, HANDLER_DATA_AUDIO, 0, 0, data);
			handler.sendMessage(msg);
		}
	}
	
	private void ReceivedDVRInfo(byte[] data) {
		try {
			dvrInfo = CgiResponse.DvrInfo.parseFrom(data);
			Message msg = Message.obtain(handler, HANDLER_DATA_DVRINFO, 0, 0, dvrInfo);
			handler.sendMessage(msg);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	public int getModel() {
		return dvrInfo.getModel();
	}
	
	/**
	 * Only single-byte responses are reported. The byte is sign-extended into arg1, so 0xFF
	 * arrives as -1.
	 */
	private void ReceivedResponse(byte[] data) {
		if(data.length == 1) {
			byte responseType = data[0];
			Message msg = Message.obtain(handler, HANDLER_DATA_ERR, responseType, 0, null);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Blocks until the decode thread for this queue polls. An interrupt drops the frame.
	 */
	private void pushBuffer(int channel, byte[] data) {
		if((!isExitThread) && (handler!=null)) {
			try {
				ByteBuffer buffer = ByteBuffer.wrap(data);
				decodeDataQueue[channel].put(buffer);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null at once unless a producer is waiting in put().
	 */
	private ByteBuffer popBuffer(int channel) {
		return decodeDataQueue[channel].poll();
	}

	/**
	 * Each thread drains one queue, decodes frames into YUV planes, fills that channel's
	 * DisplayInfo and posts it to the Handler.
	 */
	private class DecodeThread extends Thread {
		private int queueIndex = 0;
		public DecodeThread(int index) {
			queueIndex = index;
		}

		@Override
		public void run() {
			// One DisplayInfo per channel is reused for every frame. The Handler receives the same
			// object each time, and this thread may change it while it is being displayed.
			final int DISPLAYINFO_MAX = 16;
			final DisplayInfo[] displayInfo = new DisplayInfo[DISPLAYINFO_MAX];
			for(int i = 0; i < DISPLAYINFO_MAX; i++)
				displayInfo[i] = new DisplayInfo();

			while((!isExitThread) && (handler!=null)) {
				final ByteBuffer buffer = popBuffer(queueIndex);
				if(buffer == null)
					continue;
				if((!isExitThread) && (handler!=null)) {

					if(buffer == null) continue;
					// Frames that arrive before the decoder is ready are skipped.
					if(!VideoFrameIsInit(decodeObject)) continue;
					long data_frame = VideoFrameSetData(buffer.array());

					if (!VideoFrameIsValid(data_frame)) {
						if(data_frame!=0) VideoFrameResetData(data_frame);
						continue;
					}

					final int channel = VideoFrameGetChannel(data_frame);
					// Channels outside 0 to 15 have no DisplayInfo slot and are dropped.
					if((channel < 0) || (channel >= DISPLAYINFO_MAX)) {
						if(data_frame!=0) VideoFrameResetData(data_frame);
						continue;
					}
					displayInfo[channel].videoLoss = false;
					displayInfo[channel].channel = channel;
					displayInfo[channel].bottomOSD = (channel < dvrInfo.getChNameCount()) ? dvrInfo.getChName(channel) : "";
					if((list_temperature_humidity != null) && (list_temperature_humidity.size() > channel))
						displayInfo[channel].temperatureOSD = getTemperatureString(list_temperature_humidity.get(channel));
					displayInfo[channel].motion = ((motionMask & (1 << channel)) != 0);
					displayInfo[channel].sensor = ((sensorMask & (1 << channel)) != 0);
					displayInfo[channel].record = ((recordMask & (1 << channel)) != 0);

					displayInfo[channel].securityMode = securityMode;

					// Only channels without video loss are decoded. For example, with videoLoss
					// 0b100, channel 2 is posted with videoLoss true and keeps its previous
					// planes.
					if((videoLoss & (1 << channel)) == 0) {
						final int width = VideoFrameGetImageWidth(data_frame);
						final int height = VideoFrameGetImageHeight(data_frame);
						int size = VideoFrameDecodeFrame(decodeObject, data_frame, buffer.array());
						// The flag is checked again after decoding because disconnect() may have
						// freed the decoder in the meantime.
						if((isExitThread) || (handler==null)) {
							VideoFrameResetData(data_frame);
							break;
						}
						if (size <= 0) {
							Log.e(TAG, "decoded size is 0");
							VideoFrameResetData(data_frame);
							continue;
						}

						displayInfo[channel].yData = ByteBuffer.wrap(VideoFrameGetYUVData(decodeObject, data_frame, 0));
						displayInfo[channel].uData = ByteBuffer.wrap(VideoFrameGetYUVData(decodeObject, data_frame, 1));
						displayInfo[channel].vData = ByteBuffer.wrap(VideoFrameGetYUVData(decodeObject, data_frame, 2));
						displayInfo[channel].width = width;
						displayInfo[channel].height = height;
						displayInfo[channel].y_linesize = VideoFrameGetYUVLinesize(decodeObject, data_frame, 0);
						displayInfo[channel].uv_linesize = VideoFrameGetYUVLinesize(decodeObject, data_frame, 1);
					} else {
						displayInfo[channel].videoLoss = true;
					}

					if((isExitThread) || (handler==null)) {
						VideoFrameResetData(data_frame);
						break;
					}

					Message msg = Message.obtain(handler, HANDLER_DATA_IMAGE, 0, 0, displayInfo[channel]);
					handler.sendMessage(msg);

					// Only I-pictures update the clock. The frame time is in seconds, so it is
					// multiplied by 1000 for Calendar.
					if(VideoFrameIsIPicture(data_frame)) {
						long timestamp = VideoFrameGetTime(data_frame);
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(timestamp * 1000);

						msg = Message.obtain(handler, HANDLER_DATA_TIME, 0, 0, calendar);
						handler.sendMessage(msg);
					}

					if(data_frame!=0) VideoFrameResetData(data_frame);
				}
			}
			// If the network side is blocked in put() on this queue, this poll takes its buffer
			// and lets it return.
			popBuffer(queueIndex);

			for(int i = 0; i < DISPLAYINFO_MAX; i++)
				displayInfo[i] = null;
		}
	}

	/**
	 * A value of 0 is treated as absent. Humidity is shown minus 1, and temperature minus 1 only
	 * when positive. Humidity 46 with temperature 21.5 gives "45%\n20.5℃", and temperature -3
	 * alone gives "-3℃".
	 */
	private String getTemperatureString(TemperatureAndHumidity temperatureAndHumidity) {
		String result = "", temp = "", humidity = "";

		double d_temp = temperatureAndHumidity.getTemperature();
		double d_humidity = temperatureAndHumidity.getHumidity();

		if(d_humidity != 0x0000) {
			DecimalFormat df0 = new DecimalFormat("#.#");
			humidity = df0.format(temperatureAndHumidity.getHumidity() - 1) + "%";
		}

		if(d_temp != 0x0000) {
			DecimalFormat df1 = new DecimalFormat("#.#");
			if(d_temp > 0) {
				temp = df1.format(temperatureAndHumidity.getTemperature() - 1) + "\u2103";
			} else {
				temp = df1.format(temperatureAndHumidity.getTemperature()) + "\u2103";
			}
		}

		if(humidity.isEmpty())
			result = String.format("%s", temp);
		else
			result = String.format("%s\n%s", humidity, temp);

		return result;
	}

	/**
	 * Frame handles from VideoFrameSetData must be released with VideoFrameResetData. The decoder
	 * from VideoFrameInit is released with VideoFrameDeinit.
	 */
	public native boolean VideoFrameIsValid(long obj);
	public native boolean VideoFrameIsInit(long obj);
	public native long VideoFrameInit(int channel_count, boolean isRgbOnly);
	public native void VideoFrameDeinit(long obj);
	public native void VideoFrameResetData(long obj);
	public native long VideoFrameSetData(byte[] data);
	public native boolean VideoFrameIsIPicture(long obj);
	public native byte[] VideoFrameGetDecodedFrame(long decodeObj, long obj, int fmt);
	public native int VideoFrameDecodeFrame(long decodeObject, long obj, byte[] raw);
	public native int VideoFrameGetImageWidth(long obj);
	public native int VideoFrameGetImageHeight(long obj);
	public native int VideoFrameGetChannel(long obj);
	public native long VideoFrameGetTime(long obj);
	public native int VideoFrameGetRecReason(long obj);
	public native int VideoFrameGetDataOffset(long obj);
	public native int VideoFrameGetRawDataSize(long obj);
	public native int VideoFrameGetCodecType(long obj);
	public native byte[] VideoFrameGetYUVData(long decodeObj, long obj, int plane);
	public native int VideoFrameGetYUVLinesize(long decodeObj, long obj, int plane);

	/**
	 * Implemented in the check library that the static block loads first.
	 */
	public static native boolean isSupportedNeon();
}
