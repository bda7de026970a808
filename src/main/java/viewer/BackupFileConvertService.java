/*
 * Runs backup-file conversions in the background and tells the user about them through
 * notifications. Each start intent's extras are queued on the shared ConvertFFMpeg singleton,
 * whose worker reports back through messageHandler on this service's thread. A what=1 message
 * carries an output path, which triggers a media scan and a "saved" notification. A what=0 message
 * means the queue is drained and stops the service. On Android O and later each start also raises
 * a "converting" notification and puts the service in the foreground.
 */
package viewer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.dam.cctv.viewer.R;

import kr.co.calmerel.aViewer.FcmListenerService;

public class BackupFileConvertService extends Service {

    /**
     * The singleton instance, so every service instance feeds the same queue and worker.
     */
    ConvertFFMpeg converter = null;

    public BackupFileConvertService() {
        converter = ConvertFFMpeg.getInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * notiType 1 means a file was saved; any other value means converting. On O and later, saved
     * notifications are posted normally, while converting ones make the service foreground.
     */
    private void showNotification(int notiType, String strTitle) {
        NotificationCompat.Builder mBuilder = null;
        Notification.Builder notificationBuilder = null;

        // The current time in milliseconds, cast to int, serves as both the PendingIntent request
        // code and the notification id, so successive notifications do not replace each other.
        int notiNo = (int) System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/images/media"));
        PendingIntent pendingIntent = PendingIntent.getActivity(BackupFileConvertService.this, notiNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Keeps only the part after the last slash, so a full path shows just the file name.
        String textMessage = strTitle.substring(strTitle.lastIndexOf("/") + 1);
        Context appContext = getApplicationContext();
        Resources appResources = appContext.getResources();
        // The app_name string is looked up by name and doubles as the channel id and group prefix.
        CharSequence nameSequence = appResources.getText(appResources.getIdentifier("app_name", "string", appContext.getPackageName()));
        String chennelId = nameSequence.toString();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String titleMesssage = "";
            if (notiType == 1) titleMesssage = getString(R.string.str_saved);
            else titleMesssage = getString(R.string.str_converting);

            mBuilder = new NotificationCompat.Builder(BackupFileConvertService.this, chennelId)
                    .setSmallIcon(FcmListenerService.getNotificationIcon())
                    .setContentTitle(textMessage)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(android.app.Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setGroup(chennelId + "_push_alarm_" + notiNo)
                    .setContentText(titleMesssage);

            // Only the saved notification plays the default notification sound on older versions.
            if (notiType == 1)
                mBuilder.setSound(sound);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notiNo, mBuilder.build());


        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = nameSequence.toString();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(chennelId, description, NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // Sound is attached to the channel object, but an existing channel is left as is, so
            // only the settings used when it was first created take effect.
            if (notiType == 1) channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            if (notificationManager.getNotificationChannel(chennelId) == null) {
                notificationManager.createNotificationChannel(channel);
            }

            // Unlike the older branch, the status string is the title here and the file name is
            // the text.
            notificationBuilder = new Notification.Builder(BackupFileConvertService.this, chennelId)
                    .setSmallIcon(FcmListenerService.getNotificationIcon())
                    .setContentTitle((notiType == 1) ? getString(R.string.str_saved) : getString(R.string.str_converting))
                    .setContentText(textMessage)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setGroup(chennelId + "_push_alarm_" + notiNo);

            // startForeground always uses id 1, so each new converting notice replaces the
            // previous one.
            if (notiType == 1)
                notificationManager.notify(notiNo, notificationBuilder.build());
            else
                startForeground(1, notificationBuilder.build());
        }
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            switch (m.what) {
                case 0: {
                    // Sent by the worker once the queue is empty, ending the service.
                    BackupFileConvertService.this.stopSelf();
                }
                break;
                case 1: {
                    String filepath = (String) m.obj;
                    // Asks the media scanner to index the new file so it appears in gallery apps,
                    // then posts the saved notification.
                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepath)));
                    showNotification(1, filepath);
                }
                break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects the extras Backup_input_file_name, Backup_output_file_name and
        // Backup_Codec_type, which the worker reads.
        Bundle bundle = intent.getExtras();
        // The handler is set before enqueue so that the worker it may start has somewhere to send
        // its first result.
        this.converter.setHandler(messageHandler);
        converter.enqueue(bundle);
        // Only O and later show the converting notice, since that branch is the one that calls
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String outName = bundle.getString("Backup_output_file_name");
            String fileName = outName.substring(outName.lastIndexOf("/") + 1);
            showNotification(0, fileName);
        }

        // After the process is killed the service is not restarted, and queued but unfinished
        // requests are not redelivered.
        return START_NOT_STICKY;
    }
}
