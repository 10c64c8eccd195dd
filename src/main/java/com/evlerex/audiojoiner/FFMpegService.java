/*
 * Service, both started and bound, that runs one FFmpeg command passed in the start intent and
 * publishes progress as a percentage in a LiveData. onStartCommand reads the command, the expected
 * duration, the output name and the destination, then loads the FFmpeg binary and executes the
 * command. The progress callback turns the time= field of each FFmpeg log line into a percent of
 * that duration. When the run finishes, a notification is posted if progress had reached 3, and
 * value is replaced by a new LiveData holding 100. Clients bind through LocalBinder and call
 * getPercentage, and must fetch it again after each swap to see later values.
 */
package com.evlerex.audiojoiner;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.github.norritor.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.norritor.libffmpeg.FFmpeg;
import com.github.norritor.libffmpeg.LoadBinaryResponseHandler;
import com.github.norritor.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.norritor.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFMpegService extends Service {

    /**
     * Library instance, obtained once in loadFFMpegBinary and reused for every later load and
     * execute.
     */
    FFmpeg fFmpeg;
    Callbacks activity;
    /**
     * Total length that progress is measured against. It is divided into the parsed time in
     * seconds, so it is read in seconds; it is 0 when the extra is missing.
     */
    int duration;
    String command[];
    /**
     * Progress percent. It is replaced rather than reset at each start and finish, so observers
     * attached to an old instance get no further updates.
     */
    public MutableLiveData<Integer> value;
    IBinder mybinder = new LocalBinder();
    private String audioname;
    private String destination;
    private NotificationManagerCompat notificationManager;


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request gets a fresh LiveData starting at 1, so a client that calls
        // getPercentage afterwards sees this run and not the previous run's 100.
        value = new MutableLiveData<>();
        value.setValue(1);
        // With a null intent nothing runs; value stays at 1 and only the default start result is
        // returned.
        if (intent != null) {

            notificationManager = NotificationManagerCompat.from(this);
            duration = intent.getIntExtra("duration", 0);
            command = intent.getStringArrayExtra("command");
            audioname=intent.getStringExtra("audioname");
            destination=intent.getStringExtra("destination");
            // The binary is loaded again before every execution, while the library instance itself
            // is kept.
            loadFFMpegBinary();

            try {
                // If another FFmpeg command is still running, the exception is only logged and
                // this request's command is dropped.
                execFFMpegCommand();
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void execFFMpegCommand() throws FFmpegCommandAlreadyRunningException {
        fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onProgress(final String message) {
                // Only log lines carrying a time= field move the progress; every other line is
                // ignored.
                if (message.contains("time=")) {
                    String time = message.split("time=")[1];
                    // current position in seconds, parsed from hh:mm:ss.xx
                    float curTime = (Integer.parseInt(time.split(":")[0]) * 3600) + (Integer.parseInt(time.split(":")[1]) * 60) + Float.valueOf(time.split(":")[2].split(" ")[0]);
                    // Example: time=00:01:30.50 parses to 90.5 seconds; with duration 181 that is
                    // 0.5, stored as 50. A duration of 0 gives an infinite or NaN float, which the
                    // int cast turns into Integer.MAX_VALUE or 0.
                    value.setValue((int) ((curTime / duration) * 100));
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                // The ready notification is posted only when progress reached 3 or more. A run
                // that never logged a time= line stays at 1 and gets no notification.
                if (value != null && value.getValue() >= 3)
                    notifyThis();
                // Completion is published as 100 in a new LiveData, so a client must call
                // getPercentage again to observe it.
                value = new MutableLiveData<>();
                value.setValue(100);

            }
        });
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before the first onStartCommand, so a client that only binds still finds
        // the binary loaded and a LiveData present, though without a value until a start request
        // arrives.
        loadFFMpegBinary();
        value = new MutableLiveData<>();
    }

    /**
     * Obtains the library singleton on first use, then asks it to load its binary. Both result
     * callbacks only run the defaults, and an unsupported device is just logged.
     */
    private void loadFFMpegBinary() {
        if (fFmpeg == null) {
            fFmpeg = FFmpeg.getInstance(this);
        }
        try {
            fFmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    super.onFailure();
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                }

            });
        } catch (FFmpegNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same LocalBinder, and so the same service object.
        return mybinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The last client is gone, so the service no longer holds on to its activity.
        activity = null;
        return super.onUnbind(intent);
    }

    public void registerClient(Activity activity) {
        // Throws ClassCastException if the given activity does not implement Callbacks.
        this.activity = (Callbacks) activity;
    }

    public MutableLiveData<Integer> getPercentage() {
        return value;
    }

    /**
     * First asks the media scanner to index the destination file, then posts notification id 1
     * showing audioname plus .mp3. Tapping it or its Show action opens Song_list. Reusing id 1
     * replaces any earlier notification posted with that id.
     */
    public void notifyThis() {
        scanFile(destination);
        String msg = audioname+".mp3";
        Intent songListIntent=new Intent(this,Song_list.class);
        songListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and no flags, an existing matching PendingIntent is returned
        // unchanged instead of a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                songListIntent, 0);

        Intent share = new Intent(this,broadcast.class);
        share.putExtra("msg", msg);
        PendingIntent.getBroadcast(this, 0,
                share, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.audio_joiner);


        Notification notification = new NotificationCompat.Builder(this, "AudioJoiner")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(largeIcon)
                .setContentTitle("Audio is ready to play")
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setContentIntent(pendingIntent)
                .addAction(R.mipmap.ic_launcher, "Show", pendingIntent)
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setOnlyAlertOnce(true)
                .build();
        notificationManager.notify(1, notification);
    }

    private void scanFile(String path) {

        // The scan is requested and not awaited; the completion listener does nothing.
        MediaScannerConnection.scanFile(this,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Contract that registerClient expects the bound activity to implement; its single method
     * takes a progress percentage.
     */
    public interface Callbacks {
        void updateCient(float percentage);
    }


    /**
     * Gives same-process clients the service object itself, so they can call registerClient and
     * getPercentage directly.
     */
    public class LocalBinder extends Binder {
        public FFMpegService getserviceInstance() {
            return FFMpegService.this;
        }
    }


}
