/*
 * Splash screen. On creation it starts crash reporting and increments a launch counter in the
 * Counter preferences. A background thread then waits two seconds and opens Home, finishing this
 * activity. On Lollipop and later the navigation bar takes the primary color.
 */
package com.evlerex.audiojoiner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("Counter", MODE_PRIVATE);
        int count = preferences.getInt("count", 0);
        count++;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("count", count);
        // apply writes in the background. The stored count starts from 0 when absent, so the first
        // launch saves 1.
        editor.apply();
        Thread th = new Thread() {
            public void run() {
                try {
                    sleep(2000);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This runs in finally, so Home opens even if the sleep is interrupted or
                    // throws.
                    Intent i = new Intent(getApplicationContext(), Home.class);
                    startActivity(i);
                    finish();

                }
            }
        };
        th.start();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
