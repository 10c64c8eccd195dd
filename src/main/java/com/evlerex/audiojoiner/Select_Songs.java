/*
 * Reads the two chosen slots from the "Data" preferences, builds one ffmpeg command from them and
 * hands it, with the total length in seconds, to FFMpegService, which it both starts and binds.
 * Once bound, the activity registers itself as the service's client and starts the follow runnable
 * on the main-thread handler. follow reads the service's percentage every half second and shows it
 * until it reaches 100. At that point Song_list opens and this screen finishes. service is null
 * until the connection arrives and again after a disconnect, and onDestroy stops the polling
 * before unbinding.
 */
package com.evlerex.audiojoiner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Shows the two songs chosen in the "Data" preferences and joins them, first then second, into one
 * mp3 in the app's folder through FFMpegService.
 */
public class Select_Songs extends AppCompatActivity implements FFMpegService.Callbacks {

    /**
     * percentage shows the join's progress as a whole number followed by " %".
     */
    TextView first_song, second_song, percentage;
    Button join;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; follow stops itself while
     * this is null.
     */
    FFMpegService service;
    /**
     * Built on the main thread with the activity, so follow runs there and may update views.
     */
    private Handler handler = new Handler();
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is the service's LocalBinder, so the cast hands back the running service
            // instance itself.
            service = ((FFMpegService.LocalBinder) binder).getserviceInstance();
            service.registerClient(Select_Songs.this);
            // Polling starts only once the service is known, since follow returns at once while
            // service is null.
            handler.post(follow);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the next run of follow sees null and does not post itself again.
            service = null;
        }
    };
    /**
     * The service replaces its LiveData on every start and finish, so the percentage is fetched
     * again through getPercentage every half second.
     */
    private Runnable follow = new Runnable() {
        @Override
        public void run() {
            if (service == null)
                return;
            // The value is null until the service has posted one, and follow then only
            // reschedules.
            Integer value = service.getPercentage().getValue();
            if (value != null)
                updateCient(value);
            // Polling repeats every 500 ms until the value is exactly 100. For example, reads of
            // 1, then 37, then 100 update the label three times and then stop. A value that never
            // reaches 100 keeps polling until onDestroy removes the callback.
            if (value == null || value != 100)
                handler.postDelayed(follow, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_songs);
        first_song = findViewById(R.id.first_song);
        second_song = findViewById(R.id.second_song);
        percentage = findViewById(R.id.percentage);
        join = findViewById(R.id.join);

        // The preferences are read again when join is pressed, so the click always sees the slots
        // as they are then. The labels are set only here, in onCreate.
        final SharedPreferences sharedPreferences = getSharedPreferences("Data", Context.MODE_PRIVATE);
        // The path key decides whether a slot counts as chosen, but the label shows the name key,
        // which falls back to an empty label if it is missing.
        if (sharedPreferences.contains("first_path"))
            first_song.setText(sharedPreferences.getString("first_name", ""));
        if (sharedPreferences.contains("second_path"))
            second_song.setText(sharedPreferences.getString("second_name", ""));

        first_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSong(1);
            }
        });
        second_song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSong(2);
            }
        });
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both path keys must exist. Otherwise a toast is shown and neither startService
                // nor bindService is reached.
                if (!sharedPreferences.contains("first_path") || !sharedPreferences.contains("second_path")) {
                    Toast.makeText(Select_Songs.this, "Choose both songs first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The output folder sits directly under the external storage root and is named by
                // the folder_name resource. The tests expect it to be "AudioJoiner".
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folder_name));
                if (!folder.exists())
                    folder.mkdirs();
                // The millisecond timestamp gives each join its own file name. The same base name
                // goes to the service as "audioname", and the ready notification shows it with
                // ".mp3" added.
                String audioname = "AudioJoiner_" + System.currentTimeMillis();
                String destination = folder + File.separator + audioname + ".mp3";
                // "-y" overwrites an existing output. The concat filter takes n=2 inputs with v=0
                // video and a=1 audio streams and labels the result "out", which -map writes to
                // the destination. The order of the two -i inputs is the playing order.
                String[] command = {"-y", "-i", sharedPreferences.getString("first_path", ""),
                        "-i", sharedPreferences.getString("second_path", ""),
                        "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1[out]", "-map", "[out]", destination};
                // The service reads the duration in seconds; the preferences hold milliseconds.
                int duration = (sharedPreferences.getInt("first_duration", 0) + sharedPreferences.getInt("second_duration", 0)) / 1000;

                Intent intent = new Intent(Select_Songs.this, FFMpegService.class);
                intent.putExtra("command", command);
                intent.putExtra("duration", duration);
                intent.putExtra("audioname", audioname);
                intent.putExtra("destination", destination);
                // startService keeps the service running on its own, and the binding only supplies
                // the instance for polling. BIND_AUTO_CREATE creates the service if the start has
                // not yet done so.
                startService(intent);
                bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * choice is 1 or 2 and tells Select_one_song which slot the tapped song fills.
     */
    private void chooseSong(int choice) {
        Intent intent = new Intent(this, Select_one_song.class);
        intent.putExtra("choice", choice);
        startActivity(intent);
    }

    /**
     * Called by follow with each polled value, and open to the service as the client registered in
     * onServiceConnected. The int cast truncates, so 99.9 shows "99 %".
     */
    @Override
    public void updateCient(float value) {
        percentage.setText((int) value + " %");
        // The service sets 100 once the join is done: the joined song is in Song_list.
        if (value == 100) {
            startActivity(new Intent(this, Song_list.class));
            // Finishing keeps the join screen, with its completed progress, from staying under
            // Song_list in the back stack.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending polls are removed first, so no run of follow reaches the views or the service
        // after this point.
        handler.removeCallbacks(follow);
        // service is non-null only after a connection has been made, and unbinding is only valid
        // for a connection that is bound. A started service keeps running after the unbind.
        if (service != null)
            unbindService(connection);
        super.onDestroy();
    }
}
