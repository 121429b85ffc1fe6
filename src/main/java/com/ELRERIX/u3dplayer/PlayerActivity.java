/*
 * Plays one video full-screen using settings held in MainActivity's static fields, and controls
 * where the viewer may seek, when codes must be typed and which callback URLs are requested.
 * onCreate wires the video view's listeners, parses the verification schedule and starts a
 * one-second Timer whose background task makes every network call and decides what happens next.
 * Anything that touches views goes back to the main thread as a numbered message to mHandler. The
 * static s_PlayerActivity, set in onCreate, lets those listeners, the timer and the handler reach
 * the current activity. Dialogs hand URLs over through m_verifyUrl and m_actionUrl, which the next
 * timer tick requests and then clears.
 */
package com.ELRERIX.u3dplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PlayerActivity extends Activity {
	ObservableVideoView m_videoPlayerView = null;
	ImageButton m_action = null;
	/**
	 * Bookmark URL built by the action dialog; the timer requests it on its next tick and sets it
	 * back to null.
	 */
	String m_actionUrl = null;
	ProgressDialog dialog = null;

	Timer timer = new Timer();

	/**
	 * Keys are Integer seconds, kept in insertion order; the timer only ever examines the first
	 * entry, so codes are asked in the order the schedule lists them.
	 */
	LinkedHashMap verifyCode = new LinkedHashMap();//代码和时间 <秒，代码>
	String currentCode = "";

	/**
	 * Counts playing ticks between marquee moves.
	 */
	int marqueeInfoHoldCount = 0;
	/**
	 * Logical position, in seconds, at which the last interval callback was sent.
	 */
	int internalCallbackHold = 0;

	/**
	 * Verify callback set after a correct code; the timer requests it once and nulls it.
	 */
	String m_verifyUrl = "";

	/**
	 * Whether the timer may still make its single jump to the start position; onRestart re-arms
	 * it.
	 */
	Boolean seekToStart = true;
	/**
	 * Raw player position in seconds, refreshed each playing tick; onRestart turns it into the new
	 * start position.
	 */
	int currentPlayPostion = 0;
	int maxPlayPostion = 0;
	/**
	 * Set once message 5 has loaded the source, so the timer never loads it twice.
	 */
	Boolean VideoInitd = false;
	int timerIndex = 0;
	/**
	 * Ticks on which the video was playing; the completion check compares it with the video
	 * length.
	 */
	int timerPlayingIndex = 0;

	// 当传感器感应到手机屏幕发生改变时，调用此方法
	final SensorEventListener myAccelerometerListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[0] is acceleration along the device's x axis in m/s²; readings between -3 and
			// 3 leave the orientation alone, so small tilts do not flip the screen.
			float y = event.values[0];
			if (y < -3) {
				s_PlayerActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
			if (y > 3) {
				s_PlayerActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	static PlayerActivity s_PlayerActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_PlayerActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_player);

		// 获取传感器管理服务
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Unregistered in onDestroy; otherwise the sensor service would keep calling this listener
		// after the activity closes.
		sm.registerListener(myAccelerometerListener,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		m_action = findViewById(R.id.action);
		// Stays hidden unless it is handed to the media controller below, which only happens when
		// a bookmark template is configured.
		m_action.setVisibility(View.INVISIBLE);
		
		m_action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	ShowActionCode();
            }
        });

		m_videoPlayerView = findViewById(R.id.videoPlayerView);

		m_videoPlayerView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// Message 4 collapses the ad image once the video is ready; the progress dialog is
				// nulled so onDestroy does not dismiss it again.
				mHandler.sendEmptyMessage(4);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		m_videoPlayerView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (MainActivity.s_complateCallback.length() > 5) {
					final String complateUrl = MainActivity.s_complateCallback;
					// Sent from a thread of its own, as Android refuses network calls on the main thread.
					new Thread(new Runnable() {
						public void run() {
							PlayerActivity.GetUrlContent(complateUrl);
						}
					}).start();
					// Cleared so the timer's own end-of-video check cannot request it a second
					// time.
					MainActivity.s_complateCallback = "";
				}
				s_PlayerActivity.finish();
			}
		});

		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener and send the completion callback.
		m_videoPlayerView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer player, int arg1, int arg2) {

				new AlertDialog.Builder(s_PlayerActivity)
						.setTitle("播放时遇到错误")
						.setMessage(
								String.format("", arg1, arg2))
						.setPositiveButton("",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										s_PlayerActivity.finish();
									}
								}).show();
				return true;
			}
		});


		AutoHideMediaController tempMediaController = new AutoHideMediaController(
				this);
		if (MainActivity.s_bookmarkAction != null && MainActivity.s_bookmarkAction.length() > 5)
			tempMediaController.m_innerButton = m_action;
		m_videoPlayerView.setMediaController(tempMediaController);
		// Without forward seeking into unplayed video, the cap starts at the configured start
		// second; otherwise it is 2^30-1 seconds, far beyond any video length.
		if (!MainActivity.s_canSeekAfterUnPlayed) {
			m_videoPlayerView.maxPlayedPosInSec = MainActivity.s_PlayDurationStart;
		} else {
			m_videoPlayerView.maxPlayedPosInSec = 1073741823;
		}
		if (!MainActivity.s_canSeekBeforeStart) {
			m_videoPlayerView
					.SetMinSeek(MainActivity.s_PlayDurationStart);
		}

		// Runs on the Timer's thread every second after a one-second delay, so blocking network
		// calls are allowed here; the if-else chain does exactly one of: close when there is no
		// URL, load the ad, start the video, or the playback checks.
		timer.schedule(new TimerTask() {
			public void run() {
				timerIndex++;
				try {
					// A null play URL, which onStop sets when a finishing player stops, makes the
					// handler close the activity.
					if (MainActivity.s_PlayUrl == null) {
						mHandler.sendEmptyMessage(6);
					} else if (MainActivity.s_AdsFile != null
							&& MainActivity.s_AdsFile.startsWith("http://")) {
						// The ad URL is cleared right after downloading so later ticks move on; a
						// failed download throws before the clear and is retried next tick, while
						// an undecodable image gives a null bitmap that message 3 ignores.
						byte[] imagedata = GetUrlBuffer(MainActivity.s_AdsFile);
						MainActivity.s_AdsFile = "";
						Bitmap imageBitmap = BitmapFactory.decodeByteArray(
								imagedata, 0, imagedata.length);

						Message message = new Message();
						message.obj = imageBitmap;
						message.what = 3;
						mHandler.sendMessage(message);
					} else if (timerIndex >= 3 && !VideoInitd) {
						mHandler.sendEmptyMessage(5);
					} else {

						// Sent here rather than in the dialog because network calls must stay off
						// the main thread; nulling limits it to one request per correct answer.
						if (m_verifyUrl != null) {
							PlayerActivity.GetUrlContent(m_verifyUrl);
							m_verifyUrl = null;
						}
						if (m_actionUrl != null) {
							MainActivity.Log("m_actionUrl" + m_actionUrl);
							
							PlayerActivity.GetUrlContent(m_actionUrl);
							m_actionUrl = null;							
						}

						if (m_videoPlayerView.isPlaying()) {
							timerPlayingIndex++;
							// posInSec is the view's logical position used by every range check
							// below, while currentPlayPostion keeps the raw player position for
							// onRestart.
							int posInSec = m_videoPlayerView
									.getCurrentLogicPositioninSec();
							int durationInMs = m_videoPlayerView.getDuration();
							currentPlayPostion = m_videoPlayerView
									.getCurrentPosition() / 1000;
							maxPlayPostion = Math.max(maxPlayPostion, posInSec);
							// With a start of 120, the first playing tick below second 118 calls
							// seekTo(120000) once; starts of 5 seconds or less are never jumped
							// to, but seekToStart is still cleared.
							if (posInSec < MainActivity.s_PlayDurationStart - 2
									&& seekToStart) {
								seekToStart = false;
								MainActivity.Log("seekTo:firstSeeked");
								if (MainActivity.s_PlayDurationStart > 5)
									m_videoPlayerView
											.seekTo(MainActivity.s_PlayDurationStart * 1000);
							} else if (!m_videoPlayerView.SetMaxSeek(posInSec)) {
								MainActivity.s_internalCallback = "";
								MainActivity.s_complateCallback = "";
								m_videoPlayerView.stopPlayback();
								mHandler.sendEmptyMessage(7);
							} else if (posInSec > MainActivity.s_PlayDurationEnd) {
								m_videoPlayerView.stopPlayback();
								s_PlayerActivity.finish();
								MainActivity
										.Log("posInSec > MainActivity.s_PlayDurationEnd");
							} else {

								// The count is preset to 65536 in onCreate, so the first playing
								// tick moves the marquee at once; after that it moves every 31
								// playing ticks, as the count climbs from 1 to 31.
								if (MainActivity.s_marqueeInfo.length() > 0) {
									marqueeInfoHoldCount++;
									if (marqueeInfoHoldCount > 30) {
										marqueeInfoHoldCount = 0;
										mHandler.sendEmptyMessage(2);
									}
								}

								// Codes are asked only once playback is within two seconds of the
								// start. If the first entry's time has passed, it is removed and
								// its code shown via message 1; the break leaves before the
								// iterator advances, so removing through the map does not trip the
								// iterator's concurrent-modification check. With entries 30 and
								// 90, the code for 30 appears at second 31 and the one for 90 at
								// second 91.
								if (verifyCode.size() > 0
										&& posInSec > MainActivity.s_PlayDurationStart - 2) {
									for (Iterator ior = verifyCode.entrySet()
											.iterator(); ior.hasNext();) {
										Map.Entry entry = (Map.Entry) ior
												.next();
										if (posInSec > Integer.parseInt(entry
												.getKey().toString())) {
											verifyCode.remove(entry.getKey());
											currentCode = entry.getValue().toString();
											mHandler.sendEmptyMessage(1);
										}
										break;
									}
								}
								
								if (durationInMs > 0 && posInSec > 0
										&& MainActivity.s_internalCallbackSec > 0) {
									// With an interval of 10, callbacks go out at seconds 11, 22,
									// 33 and so on; the position is passed through EncodeArgument
									// into the template's format placeholder.
									if (posInSec - internalCallbackHold > MainActivity.s_internalCallbackSec) {
										internalCallbackHold = posInSec;

										if (MainActivity.s_internalCallback.length() > 5)
											PlayerActivity
													.GetUrlContent(String
															.format(MainActivity.s_internalCallback,
																	EncodeArgument(""
																			+ posInSec)));

										// For a 600000 ms video and an interval of 10, the
										// threshold is 0.99*600-10 = 584, so this check starts
										// after second 584.
										if (MainActivity.s_complateCallback
												.length() > 5
												&& posInSec > (0.99 * durationInMs / 1000.0 - MainActivity.s_internalCallbackSec)) {
											// For 600 seconds from start 0, the callback is sent
											// only if 5*ticks+30 reaches 600, that is after at
											// least 114 playing ticks; with fewer, message 9 shows
											// a dialog whose only button closes the player and the
											// callback string is left as it is.
											if (durationInMs / 1000
													- MainActivity.s_PlayDurationStart > 5
													* timerPlayingIndex
													+ 30) {
												mHandler.sendEmptyMessage(9);
											} else {
												PlayerActivity
														.GetUrlContent(MainActivity.s_complateCallback);
												// Sent once: neither a later interval nor the completion sends it again.
												MainActivity.s_complateCallback = "";
											}
										}
									}

								}
							}
						}
					}
				} catch (Exception ex) {
					// Exceptions are printed and swallowed because an uncaught one would end the
					// Timer thread and stop every later tick.
					ex.printStackTrace();
				}
			}
		}, 1000, 1000);

		verifyCode.clear();
		if (MainActivity.s_verifyCode != null
				&& MainActivity.s_verifyCode.length() > 0) {
			try {
				// Expects a JSON array of objects with "code" and "time"; times outside the
				// start-to-end range are skipped, and a JSONException stops parsing but keeps
				// entries already added.
				JSONArray jsonObjs = (JSONArray) new JSONTokener(
						MainActivity.s_verifyCode).nextValue();
				for (int i = 0; i < jsonObjs.length(); i++) {
					JSONObject jsonObj = (JSONObject) jsonObjs.get(i);
					String code = jsonObj.getString("code");
					int time = jsonObj.getInt("time");
					if (time < MainActivity.s_PlayDurationStart
							|| time > MainActivity.s_PlayDurationEnd) {
						// 不在需要播放的范围内，不添加
					} else {
						verifyCode.put(time, code);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		TextView tv = findViewById(R.id.marqueeInfo);
		tv.setText(MainActivity.s_marqueeInfo);
		tv.setTextSize(12);

		ImageView iv = findViewById(R.id.AdsFile);
		// With an ad file shorter than five characters, the ad image is hidden and a progress
		// dialog covers the wait until onPrepared.
		if (MainActivity.s_AdsFile.length() < 5) {
			iv.setVisibility(View.INVISIBLE);
			dialog = ProgressDialog.show(this, "", "即将开始播放");
		}

		// 设置字幕移动的间隔
		marqueeInfoHoldCount = 65536;

		 Display display = getWindowManager().getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);		

		 // Sizes the window to the full display and turns off dimming behind it.
		 WindowManager.LayoutParams attrs = getWindow().getAttributes();
		 attrs.height = size.y;
		 attrs.width = size.x;
		 
		 attrs.dimAmount = 0f;
		 
		 getWindow().setAttributes(attrs);		 
		 
	}

	/**
	 * XORs the UTF-8 bytes with the key bytes, cycling over the key (with a 3-byte key, byte 4
	 * uses key byte 4%3 = 1), skips that step when the key has no bytes, then Base64-encodes
	 * without line breaks and deletes every '+' and '/'. An unsupported encoding returns the
	 * exception message instead.
	 */
	public static String EncodeArgument(String intxt) {
		byte[] pricode;
		try {
			pricode = "".getBytes("UTF-8");
		
	        byte[] content = intxt.getBytes("UTF-8");  
	        
	        for(int i = 0;i < content.length && pricode.length > 0;++i){  
	        	 int index = i % pricode.length;
	        	 byte a = pricode[index ];
	            content[i] ^= a;  
	        }  
	        intxt = Base64.encodeToString(content, Base64.NO_WRAP);
	        intxt = intxt.replace("+", "");
	        intxt = intxt.replace("/", "");
			
		} catch (UnsupportedEncodingException e) {
			intxt = e.getMessage();
		}  
        
		return intxt;
		
	}

	/**
	 * POST 发送数据到服务器
	 * 
	 * @param url
	 * @return rtnstr
	 */

	public static String PostUrlContent(String url) {
		String rtnstr = "";
		try {
			int spos = url.indexOf("?");
			if (spos >= 1) {
				String suburl = url.substring(0, spos);

				URL PostUrl = new URL(suburl);

				HttpURLConnection httpConnection = (HttpURLConnection) PostUrl
						.openConnection();

				httpConnection.setConnectTimeout(5000);
				httpConnection.setDoOutput(true);
				suburl = url.substring(spos + 1);
				// The body bytes use the platform default charset.
				byte[] bypes = suburl.getBytes();

				httpConnection.getOutputStream().write(bypes);

				httpConnection.getOutputStream().flush();
				httpConnection.getOutputStream().close();

				int index;
				byte[] buffer = new byte[1024];
				InputStream bufferInput = httpConnection.getInputStream();

				while ((index = bufferInput.read(buffer, 0, 1024)) != -1) {
					rtnstr += new String(buffer, 0, index);
				}
				bufferInput.close();
			}
		} catch (Exception ex) {

			MainActivity.Log("PostUrlContent:" + ex.getMessage());
			
			// On failure the caller gets the exception's message instead of a response body.
			rtnstr = ex.getMessage();
		}
		return rtnstr;
	}

	/**
	 * A malformed URL throws MalformedURLException, which is an IOException.
	 */
	public static byte[] GetUrlBuffer(String url) throws IOException {
		URL u = new URL(url);
		return GetUrlBuffer(u);
	}

	/**
	 * Plain GET with 10-second connect and read timeouts; the whole body is buffered in memory,
	 * and an error status makes getInputStream throw before anything is read.
	 */
	public static byte[] GetUrlBuffer(URL url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setConnectTimeout(10 * 1000);
		con.setReadTimeout(10 * 1000);
		con.setRequestMethod("GET");
		con.setRequestProperty("accept", "*/*");
		// The stream is closed in finally so a read failure does not leave it open.
		InputStream is = con.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				data.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}
		MainActivity.Log("GetUrlBuffer:" + url.toString());

		return data.toByteArray();
	}
	/**
	 * Decodes the body as UTF-8 and lets any IOException reach the caller.
	 */
	public static String GetUrlContent(URL url) throws IOException {
		byte[] buf = GetUrlBuffer(url);
		return buf == null ? "" : new String(buf, "utf-8");
	}


	/**
	 * Never throws: a failure is logged and "error" is returned; the timer ignores the result.
	 */
	public static String GetUrlContent(String url) {
		String rtnstr = "";
		try {
			byte[] buf = GetUrlBuffer(url);
			rtnstr = buf == null ? "" : new String(buf, "utf-8");
		} catch (Exception ex) {
			MainActivity.Log("GetUrlContent:" + ex.getMessage());
			rtnstr = "error";
		}
		return rtnstr;

	}
	

	void ShowVerifyCode() {
        // forbidSuppend stays true until the right code is entered.
        m_videoPlayerView.forbidSuppend = true;
        final EditText inputServer = new EditText(this);
        inputServer.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("" + currentCode).setIcon(
            android.R.drawable.ic_dialog_info).setView(inputServer);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Consuming back, together with disabling outside touches, leaves the button as
                // the only way out.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }  else {
                    return false;
                } 
            }
        }); 
        builder.setPositiveButton("",
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inputtext = inputServer.getText().toString();
                    // The comparison ignores case; a wrong entry opens a fresh dialog, so the
                    // video stays paused until a match.
                    if (!inputtext.equalsIgnoreCase(currentCode))
                        ShowVerifyCode();
                    else {
                    	m_videoPlayerView.forbidSuppend = false;
                    	m_videoPlayerView.start();	
                    	// Handed to the timer, which sends it off the main thread on its next
                    	// tick.
                    	m_verifyUrl = MainActivity.s_verifyCallback;
                    }

                }
            });
        AlertDialog window = builder.create();
        window.show();
        window.setCanceledOnTouchOutside(false);  

        inputServer.requestFocus();
    }

	
	void ShowActionCode() {
		// Playback stays paused while the dialog is open; neither button resumes it.
		m_videoPlayerView.pause();

        final EditText inputServer = new EditText(this);
        inputServer.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("").setIcon(
            android.R.drawable.ic_dialog_info).setView(inputServer);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }  else {
                    return false;
                } 
            }
        }); 
        builder.setPositiveButton("",
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String inputtext = inputServer.getText().toString();
                    // A local read at click time, separate from the field the timer updates.
                    int currentPlayPostion = m_videoPlayerView
							.getCurrentPosition() / 1000;
                    // The template's two placeholders get the encoded position and the encoded
                    // text, in that order.
                    m_actionUrl = String.format(MainActivity.s_bookmarkAction, EncodeArgument("" + currentPlayPostion), EncodeArgument(inputtext));
                }
            });
        
        builder.setNegativeButton("",
        	    new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	        }
        	    });        
        AlertDialog window = builder.create();
        window.show();
        window.setCanceledOnTouchOutside(false);

        inputServer.setText("");
        inputServer.selectAll();
        inputServer.requestFocus();
    }
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; the
	 * timer posts here because views may only be touched on that thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 6: {// 定时器消息
					s_PlayerActivity.finish();
					MainActivity.Log("SendMsg:6");
				}
					break;
				case 1: {// 暂停播放
					m_videoPlayerView.pause();
					ShowVerifyCode();
				}
					break;
				case 5: {// 正常播放
					// Anything containing "://" is parsed as a URI; otherwise it is treated as a
					// file path.
					if (MainActivity.s_PlayUrl.contains("://"))
						m_videoPlayerView.setVideoURI(Uri
								.parse(MainActivity.s_PlayUrl));
					else
						m_videoPlayerView.setVideoPath(MainActivity.s_PlayUrl);
					m_videoPlayerView.requestFocus();
					m_videoPlayerView.start();
					VideoInitd = true;
				}
					break;
				case 9: {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							s_PlayerActivity);
					builder.setTitle("").setMessage("")
							.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK)
										return true;
									else
										return false;
								}
							})
							.setPositiveButton("",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											s_PlayerActivity.finish();
										}
									});
					AlertDialog window = builder.create();

					window.show();
					window.setCanceledOnTouchOutside(false); // 不点击外部activity消失
				}
					break;
				case 7: {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							s_PlayerActivity);
					builder.setTitle("").setMessage("")
							.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK)
										return true;
									else
										return false;
								}
							}).setPositiveButton("",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											s_PlayerActivity.finish();
										}
									});
					AlertDialog window = builder.create();

					window.show();
					window.setCanceledOnTouchOutside(false); // 不点击外部activity消失
				}
					break;
				case 3:
					if (msg.obj != null) {
						ImageView imageView = s_PlayerActivity
								.findViewById(R.id.AdsFile);
						imageView.setImageBitmap((Bitmap) msg.obj);// 显示图片
					}
					break;
				case 4: {
					ImageView imageView = s_PlayerActivity
							.findViewById(R.id.AdsFile);
					imageView.setVisibility(View.INVISIBLE);
					ViewGroup.LayoutParams laParams = imageView
							.getLayoutParams();
					// Shrinking to 1x1 keeps the invisible image from taking layout space.
					laParams.width = 1;
					laParams.height = 1;
					imageView.setLayoutParams(laParams);
				}
					break;
				case 2: {
					TextView tv = s_PlayerActivity
							.findViewById(R.id.marqueeInfo);
					// Random offsets keep the text inside the video view: x lies between 0 and
					// viewWidth minus textWidth.
					tv.setX((float) Math.random()
							* (m_videoPlayerView.getWidth() - tv.getWidth()));
					tv.setY((float) Math.random()
							* (m_videoPlayerView.getHeight() - tv.getHeight()));
				}

					break;
				default:
					super.handleMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {

		// 取消方向监听
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sm.unregisterListener(myAccelerometerListener);

		// Dismissing avoids leaking the dialog's window after the activity is gone.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (timer != null) {
			// Cancelling stops further ticks; the field is nulled so this block runs only once.
			timer.cancel();
			timer.purge(); // 清除所有已经标记为取消的定时任务。
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
		MainActivity.Log("seekTo:onRestart:"
				+ MainActivity.s_PlayDurationStart + ","
				+ m_videoPlayerView.maxPlayedPosInSec);
		// If playback stopped at second 250, the start becomes 250 and seekToStart is re-armed, so
		// the next playing tick below second 248 jumps back to 250.
		MainActivity.s_PlayDurationStart = currentPlayPostion;
		m_videoPlayerView.seekToPostionInMs = 0;
		seekToStart = true;

	}

	protected void onStop() {
		super.onStop();
		// Playback is stopped whenever the activity leaves the screen; onRestart arranges the
		// resume point.
		m_videoPlayerView.stopPlayback();
		// Only a closing player clears the URL; else the timer would finish a player that is only hidden.
		if (isFinishing())
			MainActivity.s_PlayUrl = null;
		MainActivity.Log("onStop");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is not passed to super.onKeyDown; it opens a non-cancelable confirmation instead,
		// and the method returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("").setMessage("是否要退出播放?")
					.setCancelable(false)
					.setPositiveButton("", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,int which) {

							s_PlayerActivity.finish();

						}
					}).setNegativeButton("",

					new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			AlertDialog alert = alertBuilder.create();
			alert.show();
		} else


			flag = super.onKeyDown(keyCode, event);

		return flag;
	}
}
