/*
 * Wraps the platform video view with seek limits and exception-catching calls. Callers widen the
 * allowed range with SetMaxSeek and SetMinSeek. seekTo checks a request against that range and the
 * duration but only records it; the real seek is made by the first getCurrentPosition call at
 * least 300 ms later. start is blocked while either suspend flag is set, and the getters return 0
 * or false when the base call throws.
 */
package com.ELRERIX.u3dplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

public class ObservableVideoView extends VideoView {

    public ObservableVideoView(Context context) {
        super(context);
    }

    public ObservableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int seekToPostionInMs = 0;
    public Boolean forbidSuppend = false;
    public Boolean bufferSuppend = false;
    public int maxPlayedPosInSec = 0;
    public int minPlayedPosInSec = 0;
    /**
     * Raises the limit by at most 20 s per call. With the limit at 30, 45 is accepted, but 60
     * returns false and leaves it at 30. A value at or below the limit returns true and changes
     * nothing.
     */
    public Boolean SetMaxSeek(int sec)
    {
        if (maxPlayedPosInSec < sec) {
            if (sec - maxPlayedPosInSec > 20) {
                MainActivity.Log("SetMaxSeek Error:" + maxPlayedPosInSec + "," + sec);
                return false;
            }
            maxPlayedPosInSec = sec;
            MainActivity.Log("SetMaxSeek Ok:" + maxPlayedPosInSec + "," + sec);
        }
        else
        {
            MainActivity.Log("SetMaxSeek Pass:" + maxPlayedPosInSec + "," + sec);
        }

        return true;
    }


    public void SetMinSeek(int sec)
    {
        // Keeps a two-second margin, so SetMinSeek(10) lets seeks down to 8 s through.
        minPlayedPosInSec = sec - 2;
    }

    @Override
    public void seekTo(int msec)
    {
        int dur = super.getDuration();
        Log.w("TimerTask.run", "seekTo:" + msec + "," + dur +"," + maxPlayedPosInSec);
        if (msec/1000 > maxPlayedPosInSec) {
            MainActivity.Log("seekTo Error:" + maxPlayedPosInSec + "," + msec);
        }
        else if (msec > dur) {
            MainActivity.Log("seekTo Error:" + dur + "," + msec);
        }
        else if (msec/1000 < minPlayedPosInSec){
            MainActivity.Log("seekTo Error:" + minPlayedPosInSec + "," + msec);
        }
        else
        {
            // the actual seek is deferred to getCurrentPosition()
            seekToPostionInMs = msec;
            // Each accepted call restarts the 300 ms wait, so a run of quick seeks ends in one
            // real seek to the last target.
            lastSeekTick = SystemClock.uptimeMillis();
            lastSeekPos = msec;
        }
    }
    long lastSeekTick = 0;
    int lastSeekPos = -1;
    @Override
    public int getCurrentPosition(){
        // While a seek is pending and younger than 300 ms, the requested position is reported
        // instead of the player's.
        if (lastSeekPos >= 0) {
            if (SystemClock.uptimeMillis() - lastSeekTick > 300) {
                try {
                    super.seekTo(lastSeekPos);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                lastSeekPos = -1;
            } else {
                return lastSeekPos;
            }
        }

        int currentPosition = 0;
        try {
            currentPosition = super.getCurrentPosition();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return currentPosition;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        try {
            duration = super.getDuration();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return duration;
    }

    @Override
    public void start(){
        if (!forbidSuppend && !bufferSuppend) {
            try {
                super.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPlaying()
    {
        boolean isPlaying = false;
        try {
            isPlaying = super.isPlaying();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isPlaying;
    }

    /**
     * seekToPostionInMs only changes on an accepted seek, so after a seek to 30000 ms with
     * playback at 12500 ms, this returns 30.
     */
    public int getCurrentLogicPositioninSec(){
        int cpInMs = getCurrentPosition();
        return Math.max(cpInMs/1000, seekToPostionInMs/1000);
    }
}
