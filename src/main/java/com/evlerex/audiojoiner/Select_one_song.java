/*
 * Queries the shared media store for every external audio entry, wraps each row in an AudioModel
 * and hands the list, with the slot number from the intent, to select_song_list_adapter. The
 * adapter shows the rows, and tapping one stores the pick in the matching slot. Rows keep the
 * order the provider returns, because no sort order is given.
 */
package com.evlerex.audiojoiner;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lists the phone's audio from the media store. A tap fills the slot given by the "choice" extra,
 * 1 or 2.
 */
public class Select_one_song extends AppCompatActivity {

    RecyclerView song_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_one_song);
        // A missing extra defaults to slot 1.
        int choice = getIntent().getIntExtra("choice", 1);
        song_list = findViewById(R.id.song_list);
        song_list.setLayoutManager(new LinearLayoutManager(this));
        // getAllAudio runs on the main thread during onCreate, so the whole query finishes before
        // the list appears.
        song_list.setAdapter(new select_song_list_adapter(this, getAllAudio(), choice));
    }

    public ArrayList<AudioModel> getAllAudio() {
        ArrayList<AudioModel> list = new ArrayList<>();
        // The column order here fixes the indexes 0 to 4 read at the loop below.
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        // A null selection returns all audio, and the query itself may return null, which yields
        // an empty list.
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                // Every column, duration included, is read as a String. A row with no duration
                // therefore gives a null aDuration, not a failure.
                list.add(new AudioModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
            }
            // The cursor is closed only after the loop has read every row.
            c.close();
        }
        return list;
    }

    /**
     * One song of the media store. aDuration is in milliseconds, as the media store gives it.
     */
    public static class AudioModel {
        String aPath;
        String aName;
        String aAlbum;
        String aArtist;
        /**
         * May be null when the media store holds no duration for the song.
         */
        String aDuration;

        public AudioModel(String aPath, String aName, String aAlbum, String aArtist, String aDuration) {
            this.aPath = aPath;
            this.aName = aName;
            this.aAlbum = aAlbum;
            this.aArtist = aArtist;
            this.aDuration = aDuration;
        }

        public String getaPath() {
            return aPath;
        }

        public String getaName() {
            return aName;
        }

        public String getaAlbum() {
            return aAlbum;
        }

        public String getaArtist() {
            return aArtist;
        }

        public String getaDuration() {
            return aDuration;
        }
    }
}
