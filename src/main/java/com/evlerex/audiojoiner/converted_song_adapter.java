/*
 * Binds a list of audio files to rows that show each name without its extension and a readable
 * size. Each row has a play control that opens Player on the whole list, and a share button that
 * sends the file through a FileProvider URI with a store link as text.
 */
package com.evlerex.audiojoiner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class converted_song_adapter extends RecyclerView.Adapter<converted_song_adapter.MyViewHolder> {
    ArrayList<File> allsong;
    Context context;

    converted_song_adapter(Context context, ArrayList<File> allsong) {
        this.context = context;
        this.allsong = allsong;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_converted_song, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int i) {
        String song_name = allsong.get(i).getName();
        // Each replace removes the text wherever it occurs in the name, not only at the end, and
        // .MP3 names keep their extension.
        song_name = song_name.replace(".mp3", "").replace(".m4a", "").replace(".wav", "");
        myViewHolder.txt_name.setText(song_name);
        long size = allsong.get(i).length();
        myViewHolder.txt_size.setText(getSize(size));
        myViewHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Player.class);
                // The whole list goes along with the tapped index so Player can move between
                // files; getAdapterPosition gives the row's position at click time rather than the
                // i captured at bind time.
                intent.putExtra("allsong", allsong);
                intent.putExtra("position", myViewHolder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
        myViewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority string must equal the one the FileProvider is declared with, or
                // getUriForFile throws IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context,
                        "com.evlerex.audiojoiner.provider",
                        allsong.get(myViewHolder.getAdapterPosition())
                );
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/mp3");
                String message = "Install Audio Joiner - Merge two mp3 application :\n\n";
                message += "https://play.google.com/store/apps/details?id=" + "com.evlerex.audiojoiner" + "\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(shareIntent, "Share Music"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return allsong.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name;
        TextView txt_size;
        LinearLayout play;
        ImageView share;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_size = itemView.findViewById(R.id.txt_size);
            play = itemView.findViewById(R.id.play);
            share = itemView.findViewById(R.id.share);
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm and prints at most one decimal. For example,
     * 1536 gives a log ratio of about 1.06, so group 1 and 1536 / 1024 = 1.5, printed as 1.5 KB,
     * while 500 gives group 0 and 500 Byte. Zero or negative sizes return the bare string 0.
     */
    public static String getSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"Byte", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
