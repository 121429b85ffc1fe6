/*
 * Extends Unity's player activity and opens the app's other screens on request. Each launcher
 * method stores its arguments in public static fields, not in the Intent, which only gets a name
 * extra, and then starts the matching activity. SelectFile opens MediaSelecter, ShowUrl opens
 * WebWindow, ShowCamera opens CameraWindow, and PlayUrl opens PlayerActivity after turning its
 * callback interval into two seek flags.
 */
package com.ELRERIX.u3dplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    public MainActivity() {
        super();
    }

    /**
     * A compile-time false constant; only when it is true does onCreate show a local layout and
     * start a sample playback.
     */
    public final static Boolean debug = false;
    public static Boolean useDialog = false;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static Activity s_CurrentActivity = null;
    public static int s_SDKVersion = 0;
    public static String s_CameraURL = null;
    public static String s_CameraTitle = "摄像机";
    /**
     * CameraWindow reads this through unboxing, so it must not be null when that screen opens;
     * true records video and false takes a photo.
     */
    public static Boolean m_Video = true;
    public static String s_SelectedFiles = "";
    public static String s_fileMimeType = "";
    public static String s_URL = null;
    public static String s_Title = "浏览器";
    public static String s_PlayUrl = "";
    public static String s_AdsFile = "";
    public static int s_PlayDurationStart = 0;
    public static int s_PlayDurationEnd = 0;
    public static Boolean s_canSeekBeforeStart = true;
    public static Boolean s_canSeekAfterUnPlayed = false;
    public static String s_internalCallback = null;
    public static String s_complateCallback = null;
    public static String s_verifyCallback = null;
    public static String s_bookmarkAction = null;
    public static String s_marqueeInfo = null;
    public static String s_verifyCode = null;
    public static int s_internalCallbackSec = 10;

    public static void Log(String msg){
        android.util.Log.i("com.unity3d.player.UnityPlayer.Log" ,  msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both statics are set before the base onCreate, so they already hold values while it
        // runs.
        s_CurrentActivity = this;
        s_SDKVersion = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);

        if (debug) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_main);

            String videoUrl1 = "http://203.0.113.10:10080/media/2016_episode0_0_1280_720.mp4/media.m3u8";
            String internalCallback = "http://203.0.113.10/EduWeb/appSavePlayerPoint.htm?authKey=AUTH_KEY_PLACEHOLDER&lectureId=AwgEAw==&pos=%s";
            String completeCallback = "http://203.0.113.10/EduWeb/appFinishPlayerPoint.htm?authKey=AUTH_KEY_PLACEHOLDER&lectureId=AwgEAw==";
            String marqueeInfo = "user5550100";
            String verifyCode = "";
            String bookmarkAction = "http://203.0.113.10/EduWeb/appCreateStudyBookmark.htm?authKey=AUTH_KEY_PLACEHOLDER&lectureId=AwgEAw==&frameStart=%s&title=%s";
            int internalCallbackSec = 10000000;
            String verifyCallback = "http://203.0.113.10/EduWeb/appSavePlayerVerify.htm?authKey=AUTH_KEY_PLACEHOLDER&lectureId=AwgEAw==";
            String ads = "http://203.0.113.10/EduWeb/front/images/defaultImg/defaultStreamAds.jpg";
            // Its interval of 10000000 is above 100000, so this sample playback sets both seek
            // flags to true.
            PlayUrl(ads, videoUrl1, 378, 1007, internalCallback, completeCallback, verifyCallback, bookmarkAction, marqueeInfo, verifyCode, internalCallbackSec);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void SelectFile(String mimeType)
    {
        // Cleared first so a selection from an earlier call is not left in the field.
        s_SelectedFiles = "";
        s_fileMimeType = mimeType;
        Intent myintent = new Intent(MainActivity.this, MediaSelecter.class);
        myintent.putExtra("name","文件选择");

        startActivity(myintent);
    }

    public void ShowUrl(String title, String url)
    {
        s_URL = url;
        s_Title = title;
        Intent myintent = new Intent(MainActivity.this, WebWindow.class);
        myintent.putExtra("name","浏览器");
        startActivity(myintent);
    }

    public void ShowCamera(String title, String url, Boolean video)
    {
        s_CameraTitle = title;
        s_CameraURL = url;
        m_Video = video;
        Intent myintent = new Intent(MainActivity.this, CameraWindow.class);
        myintent.putExtra("name","摄像机");
        startActivity(myintent);
    }

    /**
     * internalSec sets the two seek flags. Above 100000, both are true. At 0 or below, both are
     * false. In between, only s_canSeekBeforeStart is true.
     */
    public void PlayUrl(String adsFile, String url, int start, int end, String internalCallback, String complateCallback, String verifyCallback, String bookmarkAction, String marqueeInfo, String verifyCode, int internalSec)
    {
        try {
            if (internalSec > 100000) {
                s_canSeekAfterUnPlayed = true;
                s_canSeekBeforeStart = true;
            } else if (internalSec <= 0) {
                s_canSeekAfterUnPlayed = false;
                s_canSeekBeforeStart = false;
                // With both flags false on SDK levels below 19, the window is shifted to begin at
                // zero: start 378 and end 1007 become start 0 and end 629.
                if (s_SDKVersion < 19) {
                    end = end - start;
                    start = 0;
                }
            } else {
                s_canSeekAfterUnPlayed = false;
                s_canSeekBeforeStart = true;
            }
            s_AdsFile = adsFile;
            s_internalCallback = internalCallback;
            s_complateCallback = complateCallback;
            s_verifyCallback = verifyCallback;
            // The marquee text gets one space on each side, so the text abc is stored as ' abc '.
            s_marqueeInfo = " " + marqueeInfo + " ";
            s_verifyCode = verifyCode;
            s_internalCallbackSec = internalSec;
            s_bookmarkAction = bookmarkAction;

            s_PlayDurationStart = start;
            s_PlayDurationEnd = end;
            s_PlayUrl = url;
            Intent myintent = new Intent(MainActivity.this, PlayerActivity.class);
            myintent.putExtra("name", "播放器");

            startActivity(myintent);
        }
        catch (Exception ex) {
            // Any failure, including one from startActivity, is only logged, and the player does
            // not open.
            android.util.Log.e("PlayUrl", ex.getMessage());
        }
    }
}
