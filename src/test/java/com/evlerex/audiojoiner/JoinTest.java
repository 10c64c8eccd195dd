/*
 * Drives the join flow under Robolectric in four cases: picking a song for a slot, refusing to
 * join with an empty slot, a real join through FFMpegService, and a join whose command fails. The
 * real join needs ffmpeg and ffprobe on the host's PATH. It builds two 2-second sine tones, binds
 * the activity to a service built by hand, and delivers the start command itself. The tests that
 * wait sleep in real time between idles of the main looper, which gives the join time to report
 * progress. The data field reads the same "Data" preferences that the activities use.
 */
package com.evlerex.audiojoiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

    /** The phone's media store, with three songs: it has no duration for the third. */
    public static class MediaStoreWithThreeSongs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built from the caller's own projection, so the values below line up
            // with DATA, DISPLAY_NAME, ALBUM, ARTIST and DURATION in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // 65000 ms is 1 min 5 s, which the picker shows as "01:05".
            cursor.addRow(new Object[]{"/music/one.mp3", "one.mp3", "Album", "Artist", "65000"});
            // 3725000 ms is 1 h 2 min 5 s, which the picker shows as "1:02:05", with the hour
            // unpadded.
            cursor.addRow(new Object[]{"/music/two.mp3", "two.mp3", "Album", "Artist", "3725000"});
            // A null duration is stored as 0 in the slot's duration key.
            cursor.addRow(new Object[]{"/music/three.mp3", "three.mp3", "Album", "Artist", null});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same name and mode as Select_Songs and Select_one_song, so values committed here are what
     * those activities read.
     */
    private final SharedPreferences data = app.getSharedPreferences("Data", Context.MODE_PRIVATE);

    @Test
    public void tappingASongForTheSecondSlotStoresItAndOpensSelectSongs() {
        // "media" is the authority behind MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, so
        // getAllAudio's query lands in this fake store.
        ShadowContentResolver.registerProviderInternal("media", new MediaStoreWithThreeSongs());
        Intent intent = new Intent(app, Select_one_song.class).putExtra("choice", 2);
        Select_one_song activity = Robolectric.buildActivity(Select_one_song.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.song_list);
        // RecyclerView creates child rows only after measure and layout. 1000 px is tall enough
        // for all three rows, so child indexes match list positions.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getChildCount());
        assertEquals("01:05", ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
        assertEquals("1:02:05", ((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().toString());

        // With choice 2, tapping the second row writes only the second_* keys, with the duration
        // parsed from "3725000" into an int.
        list.getChildAt(1).performClick();
        assertEquals("two.mp3", data.getString("second_name", null));
        assertEquals("/music/two.mp3", data.getString("second_path", null));
        assertEquals(3725000, data.getInt("second_duration", 0));
        assertNull(data.getString("first_name", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Select_Songs.class.getName(), next.getComponent().getClassName());
        // The slot number is passed on to the Select_Songs screen that the tap opens.
        assertEquals(2, next.getIntExtra("choice", 0));

        list.getChildAt(2).performClick();
        assertEquals("three.mp3", data.getString("second_name", null));
        // Expecting 0 rather than the -1 default shows the key was written for a song whose
        // duration is null.
        assertEquals(0, data.getInt("second_duration", -1));
        // getNextStartedActivity removes the intent it returns, so this reads the start caused by
        // the second tap alone.
        assertEquals(Select_Songs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void joinWithAnEmptySlotSaysSoAndStartsNothing() {
        // commit writes at once, so the activity's onCreate already sees the first slot filled and
        // the second empty.
        data.edit().putString("first_path", "/music/one.mp3").putString("first_name", "one.mp3").commit();
        Select_Songs activity = Robolectric.buildActivity(Select_Songs.class).setup().get();
        activity.findViewById(R.id.join).performClick();
        assertEquals("Choose both songs first", ShadowToast.getTextOfLatestToast());
        // The guard returns before startService, so no service start is recorded.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void joinWritesOneMp3OfBothSongsAndPostsThatItIsReady() throws Exception {
        File dir = app.getCacheDir();
        // The recorded durations of 2000 ms match the 2-second tones that mp3 generates.
        choose("first", mp3(new File(dir, "a.mp3"), 440), 2000);
        choose("second", mp3(new File(dir, "b.mp3"), 660), 2000);
        FFMpegService service = Robolectric.buildService(FFMpegService.class).create().get();
        // This makes bindService deliver this service's own binder, so the activity registers with
        // the instance the test controls.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FFMpegService.class), service.onBind(null));

        Select_Songs activity = Robolectric.buildActivity(Select_Songs.class).setup().get();
        activity.findViewById(R.id.join).performClick();
        Intent start = shadowOf(activity).getNextStartedService();
        // (2000 + 2000) / 1000 gives 4 seconds.
        assertEquals(4, start.getIntExtra("duration", 0));
        // Under Robolectric the started-service intent is only recorded, so the command is
        // delivered by hand.
        service.onStartCommand(start, 0, 1);

        Intent next = null;
        // Waits at most 300 rounds of 100 ms. Each round also moves the main looper on 500 ms,
        // enough for follow's next post to run.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Song_list.class.getName(), next.getComponent().getClassName());
        assertEquals(100, (int) service.getPercentage().getValue());
        File joined = new File(start.getStringExtra("destination"));
        // folder_name must resolve to "AudioJoiner" directly under external storage.
        assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), "AudioJoiner"), joined.getParentFile());
        // ffprobe prints the duration in seconds on one line, and two 2-second inputs must give 4
        // seconds within 0.2.
        assertEquals(4.0, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", joined.getPath())), 0.2);
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Audio is ready to play", posted.extras.getString(Notification.EXTRA_TITLE));
        // The notification's text is the base name given to the service with ".mp3" added.
        assertEquals(start.getStringExtra("audioname") + ".mp3", posted.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aJoinThatFailsAtOnceEndsAt100AndPostsNothing() throws Exception {
        FFMpegService service = Robolectric.buildService(FFMpegService.class).create().get();
        // The input file does not exist, so the ffmpeg run cannot succeed.
        service.onStartCommand(new Intent(app, FFMpegService.class).putExtra("duration", 4)
                .putExtra("command", new String[]{"-i", "/no/such/song.mp3", "joined.mp3"}), 0, 1);
        // Straight after the start, and before the failure is reported, the percentage reads 1.
        assertEquals(1, (int) service.getPercentage().getValue());
        // Waits at most 100 rounds of 100 ms, about 10 seconds, for the percentage to reach 100.
        for (int i = 0; i < 100 && service.getPercentage().getValue() != 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, (int) service.getPercentage().getValue());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * Writes the three keys Select_Songs reads for a slot, where slot is "first" or "second".
     */
    private void choose(String slot, File song, int duration) {
        data.edit().putString(slot + "_path", song.getPath()).putString(slot + "_name", song.getName())
                .putInt(slot + "_duration", duration).commit();
    }

    private static File mp3(File file, int frequency) throws Exception {
        // The lavfi sine source makes a 2-second tone, and the two inputs differ only in
        // frequency.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=2", file.getPath());
        return file;
    }

    /**
     * Standard error is merged into output, so the returned value is the first line of either
     * stream. A nonzero exit code fails the test.
     */
    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertEquals(0, process.waitFor());
        return output;
    }
}
