/*
 * Ties an optional extra button, m_innerButton, to whether a standard media controller bar is
 * shown. hide makes the button invisible after the base hide. Both show variants make it visible
 * only once the base show returns, so when the base show throws, the exception is printed and the
 * button keeps its previous state.
 */
package com.ELRERIX.u3dplayer;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;

public class AutoHideMediaController extends MediaController {

    public ImageButton m_innerButton = null;

    public AutoHideMediaController(Context context) {
        super(context);
    }

    @Override
    public void hide(){
        super.hide();
        if (m_innerButton != null){
            m_innerButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show(){
        try {
            super.show();
            if (m_innerButton != null) {
                m_innerButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void show(int timeout){
        try {
            super.show(timeout);
            if (m_innerButton != null) {
                m_innerButton.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
