/*
 * Runs a full-screen landscape capture screen that either takes a JPEG photo or records MPEG-4
 * video into the path in MainActivity.s_CameraURL. MainActivity.m_Video chooses the mode and
 * s_CameraTitle gives the title. The surface callbacks store the holder that StartCamera needs, so
 * the record button's first press, which opens the camera or recorder, has to come after the
 * surface exists. Later presses either take a picture, handled by mPicture, or toggle recording,
 * with mStartedFlg tracking the pending shot or the running recording. When the surface is
 * destroyed, the recorder and camera are released.
 */
package com.ELRERIX.u3dplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraWindow extends Activity implements SurfaceHolder.Callback {

    public CameraWindow() {
        super();
    }

    private final static String TAG = "MainActivity";

    private Button mBtnStartStop;
    private Button mBtnDone;
    private SurfaceView mSurfaceview;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private SurfaceHolder mSurfaceHolder;
    /**
     * In photo mode this is true from takePicture until the picture callback runs; in video mode
     * it is true while the recorder is running.
     */
    private boolean mStartedFlg = false;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置横屏显示
        getWindow().setFormat(PixelFormat.TRANSLUCENT);//让窗口半透明
        setContentView(R.layout.activity_camera_window);
        setTitle(MainActivity.s_CameraTitle);
        mSurfaceview = findViewById(R.id.surfaceview);
        mBtnStartStop = findViewById(R.id.Record);
        mBtnDone = findViewById(R.id.DONE);
        mBtnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CameraWindow.this.finish();
            }
        });

        mBtnStartStop.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Neither object exists before the first press, so that press only opens the
                // device. StartCamera creates the recorder in video mode or the camera in photo
                // mode, never both, so later presses go to the branches below.
                if (mCamera == null && mRecorder == null) {
                    StartCamera();
                } else if (!MainActivity.m_Video) {
                    //拍照
                    if (!mStartedFlg) {
                        // Setting the flag and disabling the button before takePicture stops a
                        // second shot from being requested until mPicture restores both.
                        mStartedFlg = true;
                        mBtnStartStop.setEnabled(false);
                        mCamera.takePicture(null, null, mPicture); // 拍照
                    }
                } else {
                    if (!mStartedFlg) {
                        // If prepare or start throws, the flag stays false and the button keeps
                        // its label, so the next press tries to start again.
                        try {
                            mRecorder.prepare();// 预期准备
                            mRecorder.start();// 开始录制
                            mBtnDone.setVisibility(View.INVISIBLE);
                            mBtnStartStop.setText("停止");
                            mStartedFlg = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mStartedFlg) {
                        try {
                            // The flag is cleared before stop, so even if stop or reset throws,
                            // the next press takes the start branch.
                            mStartedFlg = false;
                            mRecorder.stop();
                            mRecorder.reset(); // You can reuse the object by going back to setAudioSource() step
                            mBtnStartStop.setText("开始");
                            mBtnDone.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        SurfaceHolder holder = mSurfaceview.getHolder();// 取得holder
        holder.addCallback(this); // holder加入回调接口
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// setType必须设置，要不出错.
        mBtnStartStop.setText("开始");

        //获取屏幕大小
        WindowManager m=getWindowManager();
        Display d=m.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        //调整屏幕尺寸
        params.height = (int)(point.y * 1.0f);
        // The window is sized to the whole display read above; for a 1920 by 1080 display, the
        // factor 1.0 gives exactly 1920 wide and 1080 high.
        params.width = (int)(point.x * 1.0f);
        getWindow().setAttributes(params);//设置屏幕尺寸
    }

    /**
     * Reads mSurfaceHolder, which only the surface callbacks set, so it relies on surfaceCreated
     * having run; with no holder, getSurface or setPreviewDisplay is reached with null.
     */
    void StartCamera()
    {
        if (MainActivity.m_Video) {
            mBtnStartStop.setText("录像");
            mRecorder = new MediaRecorder();// 创建mediarecorder对象
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // 设置输出格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 设置音频编码方式
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 设置视频编码方式
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setVideoSize(320, 240);// 设置分辨率
            mRecorder.setVideoFrameRate(15);// 这项设置影响录制的速度，并且该项设置最好在设置编码格式之后，否则帧率不正确
            mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            // A null path, or one of five characters or fewer, is ignored, so the recorder is left
            // with no output file.
            if (MainActivity.s_CameraURL != null && MainActivity.s_CameraURL.length() > 5) {
                mRecorder.setOutputFile(MainActivity.s_CameraURL);
            }
        } else {
            mBtnStartStop.setText("拍照");
            // Camera.open with no argument opens the first back-facing camera.
            mCamera = Camera.open();// 打开摄像头
            Parameters parameters = mCamera.getParameters(); // 获取各项默认参数
            parameters.setPictureFormat(ImageFormat.JPEG);   //设置拍摄的照片格式为JPEG
            Log.i(TAG, "pic is jpeg");
            parameters.setPreviewSize(320, 240); // 设置预览照片的大小
            Log.i(TAG, "pic pingmu fenbianlv");
            parameters.setPictureSize(640, 480); // 设置保存的图片尺寸
            Log.i(TAG, "pic tupian fenbianlv");
            mCamera.setParameters(parameters);
            try {
                // A failure to attach the preview is only printed; startPreview still runs.
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();// 预览
        }
    }

    //在surface的大小发生改变时激发
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Kept for StartCamera; the size and format passed here are not used.
        mSurfaceHolder = holder;
        Log.d(TAG, "surfaceChanged 1");
    }

    //在surface创建时激发
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        Log.d(TAG, "surfaceChanged 2");
    }

    //在surface销毁时激发
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both devices are released here and their fields nulled, and the holder is cleared, so
        // nothing keeps using a surface that is gone.
        mSurfaceview = null;
        mSurfaceHolder = null;
        if (mRecorder != null){
            mRecorder.release();
            mRecorder = null;
            Log.d(TAG, "surfaceDestroyed release mRecorder");
        }

        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    //拍照回调，把照片写入s_CameraURL
    private PictureCallback mPicture = new PictureCallback(){

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The flag, button and preview (which a shot stops) are restored before the write, so a
            // failed write still allows another shot. Done appears only after a successful write.
            mStartedFlg = false;
            mBtnStartStop.setEnabled(true);
            camera.startPreview();
            // The picture replaces any existing file at s_CameraURL; a null path makes the File
            // constructor throw a NullPointerException, which the catches below do not handle.
            File pictureFile = new File(MainActivity.s_CameraURL);
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // The inner finally closes the stream whether or not write succeeds, and a failure
                // still reaches the IOException catch.
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
                mBtnDone.setVisibility(View.VISIBLE);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }
    };

}
