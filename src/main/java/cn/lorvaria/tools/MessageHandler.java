/*
 * Handles messages on the thread of the Looper passed to the constructor. Only a HandlerMission
 * carried in Message.obj is run; any other message is ignored.
 */
package cn.lorvaria.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在指定线程的Looper上执行 Message.obj 中的任务
 */
public class MessageHandler extends Handler {

	public MessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof HandlerMission) {
			((HandlerMission) msg.obj).exec();
		}
	}

	/**
	 * 要在Looper线程上执行的任务
	 */
	public interface HandlerMission {
		void exec();
	}
}
