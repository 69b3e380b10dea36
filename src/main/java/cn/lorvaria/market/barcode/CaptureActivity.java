/*
 * Scans QR codes from the camera preview and acts on the decoded text. onResume either opens the
 * camera at once, if the preview surface already exists, or registers for surface callbacks so
 * surfaceCreated opens it; initCamera opens the shared CameraManager and creates a DecodeThread,
 * which is also the Handler returned by getHandler. handleDecode receives each result, beeps and
 * vibrates, then offers a dialog: texts matching the PC-assistant connection address yield an IP
 * for connecting, other URLs can be opened. onPause quits the decode thread and closes the camera,
 * and onDestroy stops the inactivity timer.
 */
package cn.lorvaria.market.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.lorvaria.market.R;
import cn.lorvaria.market.barcode.camera.CameraManager;
import cn.lorvaria.market.barcode.decoding.DecodeThread;
import cn.lorvaria.market.barcode.decoding.InactivityTimer;
import cn.lorvaria.market.barcode.view.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * True between surfaceCreated and surfaceDestroyed; decides whether onResume can open the
     * camera immediately.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean vibrate;
    private ViewfinderView viewfinder;
    private DecodeThread decodeThread;
    private Vector<BarcodeFormat> decodeFormats;
    private String resultText;
    private String characterSet;
    ServerSocket serverSocket = null;
    private final int port=5051;
    String connectedIp;
    public static Socket socket;
    public static Socket altSocket;
    public static Boolean ready=true;
    public static Boolean active=true;
    
    private final MediaPlayer.OnCompletionListener completionListener=new BeepCompletionListener(this);
    
    private boolean playBeep;

	/**
	 * If opening the camera throws, it returns without a decode thread, so no frames are decoded.
	 * The thread is created once and reused until onPause nulls it.
	 */
	private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().open(holder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (decodeThread == null) {
            decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        }
    }
    public final ViewfinderView getViewfinder() {
        return viewfinder;
    }
    /**
     * Text that is not a valid URL makes new URL throw; it is only logged and no dialog appears.
     */
    public final void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        viewfinder.showResultBitmap(barcode);
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
        resultText=rawResult.getText();
		try {
			URL u = new URL(resultText);
			if(resultText.contains("http://pcassistant.appshop.example/api/connection/ip/")){
				int startIndex = resultText.lastIndexOf("/");
				connectedIp = resultText.substring(startIndex+1);
				AlertDialog openUrlDialog = new AlertDialog.Builder(CaptureActivity.this)
		    	.setTitle("二维码扫描结果").setMessage("点击确定连接").setPositiveButton("确定", new ConnectClickListener(this))
		    	.show();
			}else{
				AlertDialog openUrlDialog = new AlertDialog.Builder(CaptureActivity.this)
		    	.setTitle("二维码扫描结果").setMessage("是否打开网址：" + resultText).setPositiveButton("确定", new OpenUrlClickListener(this,u))
		    	.setNegativeButton("取消", new CancelClickListener(this)).show();
			}
		} catch (MalformedURLException e) {
			Log.i("wifitest", e.toString());
		}
    }
    public final Handler getHandler() {
        return decodeThread;
    }
    public final void drawViewfinder() {
        viewfinder.refresh();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        CameraManager.init(getApplication());
        viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        CameraManager.get().close();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Null formats and character set are passed to the next DecodeThread created by
        // initCamera.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Beeping is only allowed in normal ringer mode; silent or vibrate mode turns it off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // The player is created once and kept across resumes; if loading or preparing the sound
        // fails it stays null and handleDecode skips the beep.
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                // Plays the beep at 10% volume on both channels.
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException ioe) {
                beepPlayer = null;
            }
        }
        vibrate = true;

    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice when the surface is created again while already
        // flagged.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface before opening the
        // camera.
        hasSurface = false;
    }

}
