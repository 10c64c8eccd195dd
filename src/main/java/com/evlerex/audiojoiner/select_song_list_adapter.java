/*
 * Lists device songs described by Select_one_song.AudioModel, showing each name and formatted
 * duration, and lets a tap pick one for one of the two merge slots. The choice passed in decides
 * whether the tap writes the first_ or second_ path, name and duration into the Data
 * SharedPreferences. Select_Songs is then started with the song's details and the same choice as
 * extras.
 */
package com.evlerex.audiojoiner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class select_song_list_adapter extends RecyclerView.Adapter<select_song_list_adapter.MyViewHolder> {
    private List<Select_one_song.AudioModel> list;
    private Context context;
    /**
     * 1 fills the first slot and 2 the second; any other value stores nothing but still starts
     * Select_Songs.
     */
    private int choice;

    public select_song_list_adapter(Context context, List<Select_one_song.AudioModel> list, int choice) {
        this.list = list;
        this.choice = choice;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_select_song, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        String song_name = list.get(i).getaName();
        // Only .mp3 and .m4a are stripped, and replace removes them anywhere in the name.
        song_name = song_name.replace(".mp3", "").replace(".m4a", "");
        myViewHolder.song_name.setText(song_name);
        try {
            // The duration string is read as milliseconds; if it does not parse, the catch leaves
            // the time view with whatever text it already held.
            long duration = Long.parseLong(list.get(i).getaDuration());
            myViewHolder.time.setText(myhourtime(duration));
        } catch (Exception e) {
            e.printStackTrace();
        }

        myViewHolder.go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences = context.getSharedPreferences("Data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // A duration that is missing or not numeric, as in the bind code, is stored as 0.
                int duration = 0;
                try {
                    // Integer.parseInt also falls back to 0 for durations beyond the int range,
                    // about 24.8 days in milliseconds, even though the bind code still shows them.
                    duration = Integer.parseInt(list.get(i).getaDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (choice == 1) {
                    editor.putString("first_path", list.get(i).getaPath());
                    editor.putString("first_name", list.get(i).getaName());
                    editor.putInt("first_duration", duration);
                } else if (choice == 2) {
                    editor.putString("second_path", list.get(i).getaPath());
                    editor.putString("second_name", list.get(i).getaName());
                    editor.putInt("second_duration", duration);
                }
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so Select_Songs reading them after it starts sees the new slot values.
                editor.apply();
                Intent intent = new Intent(context, Select_Songs.class);
                intent.putExtra("song_name", list.get(i).getaName());
                intent.putExtra("song_path", list.get(i).getaPath());
                intent.putExtra("song_album", list.get(i).getaAlbum());
                intent.putExtra("song_artist", list.get(i).getaArtist());
                intent.putExtra("song_duration", list.get(i).getaDuration());
                intent.putExtra("choice", choice);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView song_name;
        CardView go;

        public MyViewHolder(@NonNull final View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            song_name = itemView.findViewById(R.id.song_name);
            go = itemView.findViewById(R.id.go);

        }
    }

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss from one hour up. For example, 185000 gives 185
     * s, shown as 03:05, and 3725000 gives 3725 s, which is 1 h, 2 min and 5 s, shown as 1:02:05.
     * Hours are taken modulo 24.
     */
    public static String myhourtime(long duration) {
        final long totalSec = duration / 1000;
        final long sec = totalSec % 60;
        final long min = totalSec / 60 % 60;
        final long hr = totalSec / 3600 % 24;

        if (totalSec >= 3600)
            return String.format("%d:%02d:%02d", hr, min, sec);

        return String.format("%02d:%02d", min, sec);
    }
}
