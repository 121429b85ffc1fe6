/*
 * Plays an HLS playlist through a cached copy. setVideoURI only records the address and starts a
 * timer that calls DoTimer each second. The first tick runs LoadPlaylist, which fills parallel
 * lists of segment durations and names, writes media.m3u8 and media2.m3u8 into the cache folder,
 * and leaves the view suspended. Later ticks advance two counters, and once enough ticks have
 * passed, Buffered loads media2.m3u8 and starts playback. start is overridden to do nothing, so
 * outside calls to it have no effect.
 */
package com.ELRERIX.u3dplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class M3U8Player extends ObservableVideoView {
    /**
     * Set from the external cache directory in both constructors; the playlists go into its
     * M3U8CachePath subfolder.
     */
    public String CachePath = "";
    public M3U8Player(Context context) {
        super(context);
        CachePath = context.getExternalCacheDir().getPath();
    }

    public M3U8Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        CachePath = context.getExternalCacheDir().getPath();
    }

    Timer timer = new Timer();
    ArrayList<Double> timeList = new ArrayList<Double>();
    ArrayList<String> fileList = new ArrayList<String>();
    String orgineUrl = "";
    String urlPath = "";
    String Folder = "M3U8CachePath";
    int DownloadingIndex = -1;
    int DownloadedIndex = -1;
    /**
     * Runs on the timer's thread once per second. While fileList is empty, each tick just reloads
     * the playlist, so a failed load is retried on the next tick.
     */
    public void DoTimer() throws InterruptedException, IOException {
        if (fileList.size() == 0){
            LoadPlaylist();
            return;
        }

        // Finds the playing segment by summing durations until the total passes the position. With
        // durations 10, 10, 10 and a position of 15 s, the totals 10 then 20 give index 1.
        int cpInSec = super.getCurrentPosition()/1000;
        double total = 0.0;
        int playingIndex = 0;
        for (int i = 0; i < timeList.size(); i++) {
            total = total + timeList.get(i);
            if (cpInSec < total)
                break;
            playingIndex++;
        }

        if (playingIndex == DownloadingIndex || playingIndex >= DownloadedIndex) {
            Buffering();
        }

        // The counters move one step per tick until DownloadingIndex reaches the segment count
        // minus 30. With 100 segments, that is 71 ticks, from -1 to 70. With fewer than 30
        // segments, Buffered is reached on the first tick after loading.
        if (DownloadingIndex < fileList.size() - 30) {
            DownloadingIndex ++ ;
            DownloadedIndex ++ ;
        }
        else {
            Buffered();
        }
    }

    /**
     * Acts only while suspended. It clears the flag first so ObservableVideoView.start, reached
     * through super.start, is not blocked. It then loads media2.m3u8 with the base setVideoURI,
     * which skips this class's timer setup.
     */
    void Buffered(){
        if (bufferSuppend) {
            bufferSuppend = false;
            File baseDir = new File(CachePath);
            File dir = new File(baseDir, Folder);
            File file = new File(dir, "media2.m3u8");
            super.setVideoURI(Uri.fromFile(file));
            super.start();
        }
    }

    void Buffering(){
        if (!bufferSuppend) {
            bufferSuppend = true;
            super.pause();
        }
    }

    void LoadPlaylist()
    {
        try
        {
            // Read Http
            fileList.clear();
            timeList.clear();
            byte[] buf = PlayerActivity.GetUrlBuffer(this.orgineUrl);
            String str = new String(buf,"utf-8");
            // Each section after a '#' that holds a comma and '.ts' is an entry. For
            // 'EXTINF:10.0,' followed by 'seg1.ts' on the next line, the text after the colon
            // splits into 10.0, an empty value and seg1.ts, so the name is the third value.
            String[] lines = str.split("#");
            int last = this.orgineUrl.lastIndexOf("/") + 1;
            urlPath = this.orgineUrl.substring(0, last);
            for (int i = 0; i < lines.length; i++) {
                if(lines[i].contains(",") && lines[i].contains(".ts")) {
                    int findPos = lines[i].indexOf(':');
                    if (findPos > 0) {
                        String time = lines[i].substring(findPos+1);
                        String[] values = time.split(",|\r|\n");
                        timeList.add(Double.parseDouble(values[0]));
                        if (values.length == 3) {
                            fileList.add(values[2]);
                        }
                        else {
                            fileList.add(values[1]);
                        }
                    }
                }
            }
            File baseDir = new File(CachePath);
            File dir = new File(baseDir, Folder);
            File file = new File(dir, "media.m3u8");
            // Overwrites media.m3u8 with the raw playlist bytes, creating the cache folder first.
            dir.mkdirs();
            FileOutputStream fout = new FileOutputStream(file.getPath(), false);
            try {
                fout.write(buf);
            } finally {
                fout.close();
            }
            // media2.m3u8 is the same playlist with urlPath before each segment name, so the
            // cached copy loads its segments from the server.
            StringBuilder cached = new StringBuilder();
            for (String line : str.split("\n")) {
                cached.append(fileList.contains(line.trim()) ? urlPath + line : line).append("\n");
            }
            fout = new FileOutputStream(new File(dir, "media2.m3u8").getPath(), false);
            try {
                fout.write(cached.toString().getBytes("utf-8"));
            } finally {
                fout.close();
            }
            bufferSuppend = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start(){
    }

    @Override
    public void setVideoURI(Uri videoUrl){
        // A new call replaces the polling of the previous one.
        timer.cancel();
        timer = new Timer();
        orgineUrl = videoUrl.toString();
        // 1秒后开始，每秒执行一次
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    DoTimer();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDetachedFromWindow(){
        // The polling ends with the view.
        timer.cancel();
        super.onDetachedFromWindow();
    }
}
