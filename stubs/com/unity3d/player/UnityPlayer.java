// Stand-in for Unity's UnityPlayer: not Unity, a plain black view that only keeps whether the game runs.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The view the game renders into; here it renders nothing. */
public class UnityPlayer extends View {
    public boolean running = false;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }
}
