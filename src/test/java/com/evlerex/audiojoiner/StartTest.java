/*
 * Checks how the app starts. MainActivity must add one to "count" in the "Counter" preferences as
 * soon as it is set up, and must open Home only after a delay measured in real time. Home must
 * then create its notification channel and route each menu button to its own screen.
 */
package com.evlerex.audiojoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchCountsAndOpensHomeAfterTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The count is read first because it is compared against its earlier value, not against a
        // fixed number.
        int before = app.getSharedPreferences("Counter", Context.MODE_PRIVATE).getInt("count", 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before + 1, app.getSharedPreferences("Counter", Context.MODE_PRIVATE).getInt("count", 0));
        // peekNextStartedActivity leaves the queue untouched and shows nothing has started
        // straight after setup.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        Intent next = null;
        // Polls for up to 50 rounds of 100 ms of real time, about 5 seconds, without idling the
        // looper.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // MainActivity must finish itself once Home has started.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void homeLeadsToJoiningAndToTheJoinedSongs() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        NotificationManager manager = home.getSystemService(NotificationManager.class);
        // The channel id "AudioJoiner" must exist after Home's onCreate.
        assertNotNull(manager.getNotificationChannel("AudioJoiner"));

        home.findViewById(R.id.join_songs).performClick();
        assertEquals(Select_Songs.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.joined_songs).performClick();
        assertEquals(Song_list.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
