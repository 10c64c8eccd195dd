/*
 * Tests the joined-songs list and the Player against files written into the "AudioJoiner" folder
 * under external storage. song creates a file of an exact byte size and registers a duration for
 * its path with ShadowMediaPlayer, which is how the shadow player knows a length. The tests lay
 * out the list, click rows and controls, and check names, sizes, share intents, playback state and
 * seeking. They also check that leaving or restoring the player releases its media player and ends
 * its seek-bar thread.
 */
package com.evlerex.audiojoiner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "AudioJoiner");

    private File song(String path, long size, int duration) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly this many bytes without writing content, which is
            // all the size column needs.
            out.setLength(size);
        }
        // A MediaInfo with a second value of 0 lets the shadow player report this duration for the
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the start caused by the click and removes it, so checks that follow see only newer
     * starts.
     */
    private static Intent startedAfter(Activity activity, int clicked) {
        activity.findViewById(clicked).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheAudioOfTheFolderLastFoundFirst() throws Exception {
        // 1572864 is 1.5 × 1048576 bytes, shown as "1.5 MB".
        song("joined.mp3", 1572864, 5000);
        song("old/inner.wav", 500, 5000);
        // The upper-case extension is still listed, and the name keeps "LOUD.MP3" whole because
        // only the lower-case extensions are stripped.
        song("LOUD.MP3", 1536, 5000);
        // The .txt file is the one that must not be counted among the three rows.
        song("notes.txt", 10, 5000);
        Song_list activity = Robolectric.buildActivity(Song_list.class).setup().get();
        RecyclerView recycle = activity.findViewById(R.id.recycle);
        recycle.measure(0, 0);
        recycle.layout(0, 0, 1000, 1000);

        ArrayList<File> found = activity.getsong(folder);
        // The list is expected to show getsong's result in reverse order.
        Collections.reverse(found);
        assertEquals(3, recycle.getChildCount());
        for (int i = 0; i < found.size(); i++) {
            View row = recycle.getChildAt(i);
            assertEquals(found.get(i).getName().replace(".mp3", "").replace(".wav", ""), text(row, R.id.txt_name));
            assertEquals(converted_song_adapter.getSize(found.get(i).length()), text(row, R.id.txt_size));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.empty_frame).getVisibility());
        assertEquals(Select_Songs.class.getName(), startedAfter(activity, R.id.start_second).getComponent().getClassName());
        assertEquals(Home.class.getName(), startedAfter(activity, R.id.img_back1).getComponent().getClassName());
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        // No song is created in this test, so the list is expected to show its empty view.
        Song_list activity = Robolectric.buildActivity(Song_list.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_frame).getVisibility());
    }

    @Test
    public void sizesInBytesKilobytesAndMegabytes() {
        // Zero and negative sizes both give "0", and 500 is below 1024, so it stays in bytes.
        assertEquals("0", converted_song_adapter.getSize(0));
        assertEquals("0", converted_song_adapter.getSize(-1));
        assertEquals("500 Byte", converted_song_adapter.getSize(500));
        assertEquals("1.5 KB", converted_song_adapter.getSize(1536));
        assertEquals("1.5 MB", converted_song_adapter.getSize(1572864));
    }

    private void assertSharesAudio(Intent chooser, File file, Activity activity) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://com.evlerex.audiojoiner.provider/"));
        // Reading through the app's resolver must return the file's exact bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            byte[] read = new byte[(int) file.length()];
            assertEquals(read.length, in.read(read));
            assertArrayEquals(Files.readAllBytes(file.toPath()), read);
        }
    }

    @Test
    public void playsSharesAndMovesThroughTheJoinedSongs() throws Exception {
        File first = song("first.mp3", 100, 65000);
        song("second.mp3", 100, 60000);
        // The 100-byte file is overwritten with the 5 bytes "audio", so the shared content is
        // checked against a known body. Its registered duration stays keyed to the path.
        Files.write(first.toPath(), "audio".getBytes());
        Song_list list = Robolectric.buildActivity(Song_list.class).setup().get();
        RecyclerView recycle = list.findViewById(R.id.recycle);
        recycle.measure(0, 0);
        recycle.layout(0, 0, 1000, 1000);
        // The row order comes from the folder listing, so the test finds which row holds "first"
        // before clicking.
        int row = text(recycle.getChildAt(0), R.id.txt_name).equals("first") ? 0 : 1;
        recycle.getChildAt(row).findViewById(R.id.share).performClick();
        assertSharesAudio(shadowOf(list).getNextStartedActivity(), first, list);

        recycle.getChildAt(row).findViewById(R.id.play).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        Player player = Robolectric.buildActivity(Player.class, open).setup().get();
        assertEquals("first.mp3", text(player.getWindow().getDecorView(), R.id.txt_song_name));
        // 65000 ms shows as "1:05" in the player, without the zero padding the picker uses.
        assertEquals("1:05", text(player.getWindow().getDecorView(), R.id.txt_total_time));
        assertTrue(player.mediaPlayer.isPlaying());

        ImageView play = player.findViewById(R.id.img_play);
        play.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_round, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_round, shadowOf(play.getDrawable()).getCreatedFromResId());

        // The player's own thread moves its seek bar on: the thumb is let go at 30 s on a copy.
        SeekBar dragged = new SeekBar(player);
        dragged.setMax(65000);
        dragged.setProgress(30000);
        // A separate SeekBar holding 30000 is passed to onStopTrackingTouch. The listener then
        // reads a position that the player's thread cannot have moved.
        shadowOf((SeekBar) player.findViewById(R.id.seekbar)).getOnSeekBarChangeListener().onStopTrackingTouch(dragged);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, player.mediaPlayer.getCurrentPosition());

        // Whichever row the song sits in, one of these two steps wraps around an end of the list.
        player.findViewById(row == 0 ? R.id.img_previous : R.id.img_next).performClick();
        assertEquals("second.mp3", text(player.getWindow().getDecorView(), R.id.txt_song_name));
        // 60000 ms shows as "1:00".
        assertEquals("1:00", text(player.getWindow().getDecorView(), R.id.txt_total_time));
        player.findViewById(row == 0 ? R.id.img_next : R.id.img_previous).performClick();
        assertEquals("first.mp3", text(player.getWindow().getDecorView(), R.id.txt_song_name));

        assertSharesAudio(startedAfter(player, R.id.img_share), first, player);
        assertEquals(Song_list.class.getName(), startedAfter(player, R.id.img_back2).getComponent().getClassName());
        // After leaving the player, its update_seekbar thread must end within 2 seconds.
        player.update_seekbar.join(2000);
        assertFalse(player.update_seekbar.isAlive());
    }

    @Test
    public void comingBackToThePlayerLeavesItAndReleasesTheSong() throws Exception {
        // "allsong" carries the list of files as an ArrayList, which is Serializable.
        ArrayList<File> songs = new ArrayList<>(Collections.singletonList(song("only.mp3", 100, 65000)));
        ActivityController<Player> controller = Robolectric.buildActivity(Player.class, new Intent().putExtra("allsong", songs)).setup();
        // Resuming after a pause is expected to finish the player.
        Player player = controller.pause().resume().get();
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
        // END is the shadow's state after release, so destroy must release the media player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.mediaPlayer).getState());
    }
}
