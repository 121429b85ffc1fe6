// Stand-in for Unity's UnityPlayerActivity: not Unity, only the part that MainActivity extends.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/** The game's activity: creates the Unity player, shows it and pauses and resumes it with itself. */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }
}
