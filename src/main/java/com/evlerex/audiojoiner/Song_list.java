/*
 * Shows the audio files found under the app's folder on external storage as a one-column list,
 * with a banner ad at the bottom and an interstitial ad tied to leaving or returning to the
 * screen. onCreate scans the folder with get_songlist, which fills allsong through the recursive
 * getsong. It then reverses the list and hands it to converted_song_adapter. Leaving by the back
 * arrow or the back key sets back_requested and shows the interstitial if one is loaded, and the
 * dismiss callback then moves to Home, so Home opens either at once or after the ad closes.
 * onPause and onResume share check_Ad, so coming back to this screen shows a loaded interstitial
 * once.
 */
package com.evlerex.audiojoiner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Song_list extends AppCompatActivity {

    ImageView img_back1;
    RecyclerView recycle;
    LinearLayout empty_frame;
    ImageView start_second;
    /**
     * Stays null until get_songlist runs; after that it holds the matching files, possibly an
     * empty list but not null, since getsong returns a list on every path.
     */
    private ArrayList<File> allsong = null;
    private AdView adView;
    FrameLayout banner1;
    /**
     * Set by onPause and cleared by the next onResume, so an interstitial is offered at most once
     * per pause and resume pair.
     */
    private boolean check_Ad = false;
    private InterstitialAd interstitialAd;
    /**
     * Marks that the user asked to leave; the interstitial's dismiss callback acts only when it is
     * set, so an ad shown from onResume closes without leaving the screen.
     */
    private boolean back_requested = false;
    TextView loading1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        // The Audience Network SDK is initialized before any AdView or InterstitialAd is built or
        // loaded.
        AudienceNetworkAds.initialize(this);

        adView = new AdView(this, "BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        recycle = findViewById(R.id.recycle);
        img_back1 = findViewById(R.id.img_back1);
        empty_frame = findViewById(R.id.empty_frame);
        start_second = findViewById(R.id.start_second);
        banner1 = findViewById(R.id.banner1);
        loading1 = findViewById(R.id.loading1);

        banner1.addView(adView);
        adView.loadAd();

        // This must come after the findViewById calls, since getsong writes to empty_frame.
        get_songlist();
        if (allsong != null) {
            // Reversing only flips the scan order; listFiles promises no ordering, so the shown
            // order follows what the file system returned.
            Collections.reverse(allsong);
            converted_song_adapter c = new converted_song_adapter(this, allsong);
            // A span count of 1 lays the rows out as a single column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
            recycle.setLayoutManager(gridLayoutManager);
            recycle.setItemAnimator(new DefaultItemAnimator());
            recycle.setAdapter(c);
        }

        img_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_requested = true;
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(Song_list.this, Home.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        start_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Select_Songs.class);
                startActivity(intent);
                finish();
            }
        });
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad failed to load
                Log.e("Add", "Error..." + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The loading text stays up until a banner arrives; on error it remains visible.
                loading1.setVisibility(View.GONE);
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

    /**
     * Builds the folder path from the external storage root and the folder_name string, creates
     * that single folder level if it is absent, then scans it.
     */
    public void get_songlist() {
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.folder_name));
        if (!f.exists())
            f.mkdir();
        allsong = getsong(f);
    }

    /**
     * Walks root depth first, descending into each subfolder and collecting files whose names end
     * in .mp3, .wav, .m4a or .MP3, so other casings such as .Wav are not matched. If listFiles
     * returns null, as for a folder that cannot be read, the loop throws and the catch swallows
     * it. An empty list is then returned for that level.
     */
    public ArrayList<File> getsong(File root) {
        ArrayList<File> al = new ArrayList<>();
        try {
            File[] files = root.listFiles();
            for (File singlefile : files) {
                if (singlefile.isDirectory()) {
                    al.addAll(getsong(singlefile));
                } else {
                    if (singlefile.getName().endsWith(".mp3") || singlefile.getName().endsWith(".wav") || singlefile.getName().endsWith(".m4a") || singlefile.getName().endsWith(".MP3"))
                        al.add(singlefile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The call for the root folder runs last, so its result decides.
        empty_frame.setVisibility(al.size() == 0 ? View.VISIBLE : View.GONE);
        return al;
    }

    private void load_interstial() {
        interstitialAd = new InterstitialAd(this, "INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (back_requested) {
                    back_requested = false;
                    Intent intent = new Intent(Song_list.this, Home.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void onResume() {
        // check_Ad is cleared before the loaded check, so the ad is offered once per resume even
        // when it is not ready yet.
        if (check_Ad) {
            check_Ad = false;
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only through the finish below or the one in
        // the dismiss callback.
        back_requested = true;
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(new Intent(getApplicationContext(), Home.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Any pause, including one caused by starting another activity from this screen, arms the
        // interstitial for the next resume.
        check_Ad = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases both ad objects when the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }
}
