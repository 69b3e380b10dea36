/*
 * ImageView that cycles through drawable resource ids. A thread started by start2 advances
 * frameIndex every 200 ms and calls postInvalidate, and onDraw then shows the current frame. The
 * loop ends once stop is called or the view leaves the window.
 */
package cn.lorvaria.market.image.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.lorvaria.market.util.AppLogger;

public class LoadingView extends ImageView  implements Runnable {

	private int[] frames;
	private int frameIndex;
	private boolean stopped;
	private int frameCount;
	
	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.frameIndex=0;
		// frameCount starts at 1 so the modulo in run cannot divide by zero before setFrames
		// supplies frames.
		this.frameCount=1;
		this.stopped=false;
		
	}

	
	public final void start2() {
		Thread thread = new Thread(this);
		thread.start();
	}
	
	public final void setFrames(int[] frames) {
		this.frames = frames;
		if(frames!=null && frames.length>0)
		{
			this.frameCount=frames.length;
		}
	}
	

	public final void stop() {
		stopped = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppLogger.log("LoadingView onDetachedFromWindow");
		stopped = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (frames != null) {
			if(frames.length>0)
				setImageResource(frames[frameIndex]);
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			// With three frames the index runs 1, 2, 0, 1, so the first frame shown after start is
			// index 1.
			frameIndex = ++frameIndex % frameCount;
			postInvalidate();
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		
		
	}
}
