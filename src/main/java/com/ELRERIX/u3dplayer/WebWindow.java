/*
 * Shows the page at MainActivity.s_URL full screen in a WebView with JavaScript on, under a title
 * taken from MainActivity.s_Title. When the page asks for full-screen media, xWebChromeClient
 * hides the WebView, turns the activity to landscape and shows the media view in the video_view
 * container, then reverses all of this on hide. The static s_webview and s_current let the inner
 * client and the back button reach the live view and activity. onPause loads an empty URL and sets
 * m_paused, so a later onResume loads s_URL again.
 */
package com.ELRERIX.u3dplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class WebWindow extends Activity {

	/**
	 * Set only when s_URL is long enough, so it can stay null; onPause and onResume check for null
	 * before use.
	 */
	static WebView s_webview = null;
	
	/**
	 * Assigned first in onCreate; the back button and the chrome client use it to finish or resize
	 * the current activity.
	 */
	static Activity s_current = null;
	
	boolean m_paused = false;
	
	
	/**
	 * Holds at most one custom view at a time inside the container given to the constructor.
	 */
	public class xWebChromeClient extends WebChromeClient
	{
		private View xCustomView;
	    private WebChromeClient.CustomViewCallback xCustomViewCallback;
	    private FrameLayout videoview;
	    
        public xWebChromeClient(FrameLayout container)
        {
	        videoview = container;
        }

        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
        	WebWindow.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	
        	s_webview.setVisibility(View.GONE);
        	
	        // The orientation change and the hidden WebView above happen even when a view is
	        // already shown; the new view is then dismissed through its callback and not added.
	        if (this.xCustomView != null)
	        {
	            callback.onCustomViewHidden();	            
	            return;
	        }
	        videoview.addView(view);
	        this.xCustomView = view;
	        // Kept so onHideCustomView can tell the WebView its full-screen view is gone.
	        this.xCustomViewCallback = callback;	        
	        videoview.setVisibility(View.VISIBLE);
	        
	        // 调整画面的显示
	    	WindowManager m = getWindowManager();        
	        Display d = m.getDefaultDisplay();  
	        Point  size = new Point();
	        d.getSize(size);
	                
	        WindowManager.LayoutParams p = getWindow().getAttributes();  
	  
	        // The 1.f factor keeps the window at the full display size, e.g. a 1080x1920 display
	        // gives width 1080 and height 1920.
	        p.height = (int) (size.y * 1.f);  
	        p.width  = (int) (size.x * 1.f);  
	        
	        s_current.getWindow().setAttributes(p); 
	        
        }

        
        public void onHideCustomView()
        {
        	// With no custom view shown, a call does nothing, so a second hide is ignored.
        	if (this.xCustomView == null) return;
        	
        	WebWindow.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
        		        	
            this.xCustomView.setVisibility(View.GONE);
            this.videoview.removeView(this.xCustomView);
            videoview.setVisibility(View.GONE);
            this.xCustomView = null;
            // Called after the view is removed, so the WebView learns the full-screen view is
            // closed.
            this.xCustomViewCallback.onCustomViewHidden();
            
            s_webview.setVisibility(View.VISIBLE);
            
        	// 调整画面的显示
	    	WindowManager m = getWindowManager();        
	        Display d = m.getDefaultDisplay();  
	        Point  size = new Point();
	        d.getSize(size);
	                
	        WindowManager.LayoutParams p = getWindow().getAttributes();  
	  
	        p.height = (int) (size.y * 1.f);  
	        p.width  = (int) (size.x * 1.f);  
	        
	        s_current.getWindow().setAttributes(p); 
        }
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		s_current = this;
		
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the title bar cannot be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_web_window);
	
		// A URL of three characters or fewer leaves the WebView unset and unloaded.
		if ( MainActivity.s_URL !=null && MainActivity.s_URL.length()>3 )
		{
			s_webview = findViewById(R.id.webView);    
	        WebSettings webSettings = s_webview.getSettings();  
	        webSettings.setJavaScriptEnabled(true);                
	        
	        s_webview.setWebChromeClient(new xWebChromeClient( findViewById(R.id.video_view)));
	  
	        s_webview.loadUrl(MainActivity.s_URL);  
		}
        
        TextView title = findViewById(R.id.title);
        title.setText(MainActivity.s_Title);
        
        TextView back = findViewById(R.id.back);
        title.setText(MainActivity.s_Title);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					// Any exception from finish is ignored.
					s_current.finish();
				}
				catch(Exception ee)
				{
					
				}
			}
		});
        
        
    	// 调整画面的显示
    	WindowManager m = getWindowManager();        
        Display d = m.getDefaultDisplay();  
        Point  size = new Point();
        d.getSize(size);
                
        WindowManager.LayoutParams p = getWindow().getAttributes();  
  
        p.height = (int) (size.y * 1.f);  
        p.width  = (int) (size.x * 1.f);  
        
        getWindow().setAttributes(p);        
        
	}

	@Override
	protected void onPause()
	{
		try
		{
			// The page is swapped for an empty URL while the activity is paused.
			if ( s_webview!=null )
				s_webview.loadUrl("");
		}
		catch(Exception ee)
		{
			
		}
		// Read by onResume to know that the page was emptied.
		m_paused = true;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The page that onPause emptied is loaded again; the first resume follows onCreate's load.
		if ( m_paused && s_webview!=null )
			s_webview.loadUrl(MainActivity.s_URL);
	}
}
