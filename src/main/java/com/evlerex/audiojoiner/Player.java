/*
 * Music player for a list of files passed in the launching intent, starting at a given position. A
 * MediaPlayer plays the current file while a background thread samples its position every 250 ms
 * and posts it to a Handler. The Handler moves the seek bar, shows elapsed time and advances to
 * the next song when the elapsed text equals the total text. Next and previous wrap around the
 * list, rebuilding player, artwork, title and total time. Back, the back arrow and any resume
 * after a pause lead to Song_list, the last through an interstitial ad when one has loaded.
 */
package com.evlerex.audiojoiner;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class Player extends AppCompatActivity implements View.OnClickListener {
    ImageView img_back2, img_aero, img_play, img_next, img_previous, img_share;
    SeekBar seekBar;
    /**
     * Only picks which of two drawables img_aero shows; nothing else reads it.
     */
    boolean check_aero = false;
    CircleImageView imageView;
    TextView txt_song_name, txt_total_time, txt_current_time, loading2;
    FrameLayout banner2;
    MediaPlayer mediaPlayer;
    Thread update_seekbar;
    /**
     * position indexes allsong. total and totalduration both hold the current player's duration in
     * milliseconds: total feeds the label and totalduration bounds the update loop.
     */
    int position, total, totalduration;
    ArrayList<File> allsong;
    /**
     * totalTimeText holds the formatted total length, compared with each elapsed label to detect
     * the end of a song.
     */
    String sname,totalTimeText;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Set on every pause and consumed by the next resume, which then leaves this screen.
     */
    private boolean check_Ad = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentpos = msg.what;
            seekBar.setProgress(currentpos);
            String ctime = createTime(currentpos);
            txt_current_time.setText(ctime);
            // The comparison works at whole-second resolution. With a total of 187,600 ms both
            // labels read 3:07 from 187,000 ms on, so the switch can come up to a second before
            // the true end.
            if(ctime.equals(totalTimeText))
            { nextsong();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        img_aero = findViewById(R.id.img_aero);
        img_play = findViewById(R.id.img_play);
        img_next = findViewById(R.id.img_next);
        imageView = findViewById(R.id.imageView);
        img_share = findViewById(R.id.img_share);
        img_previous = findViewById(R.id.img_previous);
        seekBar = findViewById(R.id.seekbar);
        img_back2 = findViewById(R.id.img_back2);
        txt_song_name = findViewById(R.id.txt_song_name);
        txt_total_time = findViewById(R.id.txt_total_time);
        txt_current_time = findViewById(R.id.txt_current_time);
        banner2 = findViewById(R.id.banner2);
        loading2 = findViewById(R.id.loading2);
        banner2.addView(adView);
        adView.loadAd();

        img_back2.setOnClickListener(this);
        img_aero.setOnClickListener(this);
        img_play.setOnClickListener(this);
        img_next.setOnClickListener(this);
        img_share.setOnClickListener(this);
        img_previous.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The song list arrives as a Serializable extra under allsong. If the extras bundle or
        // that key is missing, the null is dereferenced here or on the next lines.
        allsong = (ArrayList<File>) bundle.getSerializable("allsong");
        position = intent.getIntExtra("position", 0);
        txt_song_name.setText(allsong.get(position).getName());

        // The file path is parsed as a Uri without a scheme; setImage reads it back through
        // getPath.
        Uri uri = Uri.parse(allsong.get(position).toString());
        // create also prepares the player, and returns null when the file cannot be opened.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
        mediaPlayer.start();
        setImage(uri);

        // The seek bar range is the duration in milliseconds, so bar progress and player position
        // share one unit.
        seekBar.setMax(mediaPlayer.getDuration());
        update_seekbar = new Thread() {
            @Override
            public void run() {
                // An interrupt ends the loop, whether it comes during sleep or between steps.
                if (!Thread.interrupted()) {
                    totalduration = mediaPlayer.getDuration();
                    int curpos = 0;
                    // Positions are compared in tenths of a second: 187,640 and 187,600 ms both
                    // give 1876. Once playback stops at the end, the position stays at the
                    // duration and the condition stays true, so an interrupt is what ends the
                    // loop.
                    while (!isInterrupted() && curpos / 100 <= totalduration / 100) {
                        try {
                            Message message = new Message();
                            // The position goes through the handler so that the text labels are
                            // updated on the main thread.
                            message.what = mediaPlayer.getCurrentPosition();
                            handler.sendMessage(message);
                            sleep(250);
                            curpos = mediaPlayer.getCurrentPosition();
                            seekBar.setProgress(curpos);
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // totalTimeText is filled before the thread starts, so the first handler message has a
        // total to compare against.
        totaltime();
        update_seekbar.start();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the finger lifts, using the bar value directly as milliseconds.
                mediaPlayer.seekTo(seekBar.getProgress());
            }
        });

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Addbanner", "Error..." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The loading placeholder is hidden once the banner has loaded.
                loading2.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        load_interstial();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back2:
                // The player is stopped and released before leaving, and the loop thread is
                // interrupted so that it stops polling.
                mediaPlayer.stop();
                mediaPlayer.release();
                update_seekbar.interrupt();
                startActivity(new Intent(this, Song_list.class));
                finish();
                break;
            case R.id.img_aero:
                if (check_aero) {
                    img_aero.setImageResource(R.drawable.aero_a);
                    check_aero = false;
                } else {
                    img_aero.setImageResource(R.drawable.aero_b);
                    check_aero = true;
                }
                break;
            case R.id.img_play:
                // The max is reset to the full duration here, which previous leaves 100 ms
                // shorter.
                seekBar.setMax(mediaPlayer.getDuration());
                if (mediaPlayer.isPlaying()) {
                    img_play.setImageResource(R.drawable.play_round);
                    mediaPlayer.pause();
                } else {
                    img_play.setImageResource(R.drawable.pause_round);
                    mediaPlayer.start();
                }
                break;
            case R.id.img_next:
                nextsong();
                break;
            case R.id.img_previous:
                mediaPlayer.stop();
                mediaPlayer.release();
                // wrap around to the last song
                if (position - 1 < 0) {
                    position = allsong.size();
                }
                // With 5 songs, position 0 becomes 5 above and then 4, the last index. Any other
                // position just steps back by one.
                position--;
                Uri uri = Uri.parse(allsong.get(position).toString());
                setImage(uri);
                mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
                sname = allsong.get(position).getName();
                txt_song_name.setText(sname);
                mediaPlayer.start();
                img_play.setImageResource(R.drawable.pause_round);
                totalduration = mediaPlayer.getDuration();
                seekBar.setMax(mediaPlayer.getDuration() - 100);
                totaltime();
                break;
            case R.id.img_share:
                if (mediaPlayer.isPlaying()) {
                    // Playback is stopped, not paused, before the share chooser opens.
                    mediaPlayer.stop();
                }
                // The file is exposed as a content Uri under this provider authority, and the
                // read-grant flag lets the receiving app open it.
                Uri audioURI = FileProvider.getUriForFile(getApplicationContext(), "com.evlerex.audiojoiner.provider", allsong.get(position));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("audio/mp3");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_TEXT, "Install Audio Joiner - Merge two mp3 application :\n\n" +
                        "https://play.google.com/store/apps/details?id=" + "com.evlerex.audiojoiner" + "\n");
                share.putExtra(Intent.EXTRA_STREAM, audioURI);
                startActivity(Intent.createChooser(share, "Share Music"));
                break;

        }
    }

    /**
     * The current artwork stays in place when the file has no embedded picture or cannot be read.
     */
    public void setImage(Uri mp3_uri) {
        Bitmap albumimage = getAlbumImage(mp3_uri.getPath());
        if (albumimage != null) {
            imageView.setImageBitmap(albumimage);
        }
    }

    /**
     * Returns null when there is no embedded picture or any retriever call throws.
     */
    private Bitmap getAlbumImage(String mp3_path) {

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mp3_path);
            byte[] rawAlbumArt = retriever.getEmbeddedPicture();
            retriever.release();
            if (rawAlbumArt != null) {
                return BitmapFactory.decodeByteArray(rawAlbumArt, 0, rawAlbumArt.length);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats milliseconds as m:ss, with minutes unpadded and never rolled into hours: 187,600 ms
     * gives 3:07, and 3,725,000 ms gives 62:05.
     */
    private String createTime(int time) {
        String timeString = "";
        int min = time / 1000 / 60;
        int sec = time / 1000 % 60;
        timeString = min + ":";
        if (sec < 10) {
            timeString += "0";
        }
        timeString += sec;
        return timeString;
    }

    /**
     * Uses the same m:ss format as createTime. A duration of -1 formats as 0:00 in totalTimeText,
     * while the label shows 00:00 instead.
     */
    public void totaltime() {
        total = mediaPlayer.getDuration();
        int min = total / 1000 / 60;
        int sec = total / 1000 % 60;
        totalTimeText = min + ":";
        if (sec < 10) {
            totalTimeText += "0";
        }
        totalTimeText += sec;

        if (total >= 0) {
            txt_total_time.setText(totalTimeText);
        } else {
            txt_total_time.setText("00:00");
        }

    }

    private void nextsong() {
        mediaPlayer.stop();
        mediaPlayer.release();
        position++;
        // The modulo wraps past the last index back to 0: with 5 songs, position 4 becomes 5 and
        // then 0.
        position = position % allsong.size();
        Uri uri = Uri.parse(allsong.get(position).toString());
        setImage(uri);
        mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);
        sname = allsong.get(position).getName();
        txt_song_name.setText(sname);
        totaltime();
        mediaPlayer.start();
        img_play.setImageResource(R.drawable.pause_round);
        totalduration = mediaPlayer.getDuration();
        seekBar.setMax(mediaPlayer.getDuration());
        totaltime();
    }

    /**
     * Loads a full-screen ad ahead of time. Dismissing it sends the user to Song_list, the same
     * place onResume goes when no ad has loaded.
     */
    private void load_interstial() {
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Intent intent = new Intent(getApplicationContext(), Song_list.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Addinterstial", "Error..." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onResume() {
        // A resume that follows a pause leaves this screen, showing the interstitial if it loaded
        // and opening Song_list otherwise. The first onResume after onCreate does nothing because
        // check_Ad starts false.
        if (check_Ad) {
            check_Ad = false;
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(new Intent(this, Song_list.class));
                finish();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The player is released here only while it is playing; a paused player is left for
        // onDestroy to release.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        update_seekbar.interrupt();
        startActivity(new Intent(this, Song_list.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        update_seekbar.interrupt();
        // Released on every way out, including those that leave the song playing or paused.
        mediaPlayer.release();
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Each pause stops the position polling and marks that the next resume should leave this
        // screen.
        update_seekbar.interrupt();
        check_Ad = true;
        super.onPause();
    }
}
