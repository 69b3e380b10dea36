package com.lorvaria.marketminiserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.lorvaria.market.R;
import cn.lorvaria.market.WelcomePage;

import java.io.IOException;

public class DaemonServiceServer extends Service implements IntentLauncher
{
	public static Intent welcomeIntent ;
	public static Context appContext = null;
	public Bundle appInfo;
	@Override
	public final void startWelcomeActivity(Intent intent, Context ctx)
	{
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appInfo = new Bundle();
		appInfo.putString("ac", ServerImpl.requestParams.get("ac"));
		appInfo.putString("ip", ServerImpl.requestParams.get("ip"));
		appInfo.putString("name", ServerImpl.requestParams.get("name"));
		appInfo.putString("id", ServerImpl.requestParams.get("id"));
		appInfo.putString("shorttitle", ServerImpl.requestParams.get("shorttitle"));
		appInfo.putString("imgurl", ServerImpl.requestParams.get("imgurl"));
		appInfo.putString("version", ServerImpl.requestParams.get("version"));
		appInfo.putString("size", ServerImpl.requestParams.get("size"));
		appInfo.putString("grade", ServerImpl.requestParams.get("grade"));
		appInfo.putString("classid", ServerImpl.requestParams.get("classid"));
		appInfo.putString("token", ServerImpl.requestParams.get("token"));
		appInfo.putString("packagename", ServerImpl.requestParams.get("packagename"));
		appInfo.putString("versionCode", ServerImpl.requestParams.get("versionCode"));
		intent.putExtras(appInfo);
		ctx.startActivity(intent);
	}	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try{
			ServerHolder.server = (Server) ServerImpl.class.newInstance();//运行服务端
			try {
				ServerHolder.server.start();
			} catch (IOException e) {
				Log.d("DaemonServiceServer", "Couldn't start server:\n" + e);
			}
			Log.d("DaemonServiceServer", "Server started, Hit Enter to stop.\n");
		} catch (Exception e){
			e.printStackTrace();
		}
		this.welcomeIntent = new Intent(this, WelcomePage.class);
		this.appContext = this;
		Log.d("DaemonServiceServer", "onCreate() executed");
	}
	@Override
	public void onDestroy(){
		stopForeground(true /* removeNotification */);
		// Start the service again so it keeps running
		Intent intent = new Intent(this, DaemonServiceServer.class);
		startService(intent);
		Log.d("DaemonServiceServer", "Server service restarted.\n");
		Log.d("DaemonServiceServer", "onDestroy() executed");
	}
	@Override  
	public void onStart(Intent intent, int startId) {  
		IntentFilter filter = new IntentFilter("android.restart");  
		filter.setPriority(Integer.MAX_VALUE);  
		BroadcastReceiver r = new myReceiver();  
		registerReceiver(r, filter);  
		super.onStart(intent, startId);  
	}  
	protected class myReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			Intent i = new Intent(context, DaemonServiceServer.class);  
			context.startService(i);  
		}
	}
	@Override                  
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("DaemonServiceServer", "onStartCommand() executed");
		Log.d("DaemonServiceServer", "onStartCommand() executed");
		Notification n = new Notification(R.drawable.ic_launcher, getString(R.string.service_notface), System.currentTimeMillis());	
		Intent notificationIntent = new Intent(this, WelcomePage.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		n.setLatestEventInfo(this, "\u793a\u4f8b\u5546\u5e97", "\u4e3a\u60a8\u63d0\u4f9b\u6d77\u91cf\u6e38\u620f\u4fe1\u606f", contentIntent );
		startForeground(273, n);
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;

	}
}
