/*
 * Creates the notification channel and asks for storage access whenever the menu opens, then sends
 * each of its two buttons to its own screen. Nothing is passed between screens here, because the
 * join screen and the joined-songs list load their own data.
 */
package com.evlerex.audiojoiner;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The app's menu: joining two songs or the songs already joined.
 */
public class Home extends AppCompatActivity {

    Button join_songs;
    Button joined_songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // FFMpegService and broadcast post to this channel, which must exist from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "AudioJoiner" must match the channel id used by the posting code, and
            // StartTest looks the channel up by this id. onCreate runs again on every recreation,
            // and creating a channel with an existing id does not add a second one.
            NotificationChannel channel = new NotificationChannel("AudioJoiner", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // From API 23 on, storage access is granted at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // These lookups must come after setContentView, or they return null and the listener calls
        // below fail.
        join_songs = findViewById(R.id.join_songs);
        joined_songs = findViewById(R.id.joined_songs);

        join_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are sent, because Select_Songs reads both slots from the "Data"
                // preferences itself.
                startActivity(new Intent(Home.this, Select_Songs.class));
            }
        });

        joined_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Song_list.class));
            }
        });
    }
}
