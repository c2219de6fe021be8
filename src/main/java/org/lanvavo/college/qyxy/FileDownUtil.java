/*
 * Binds the download service on demand and forwards download requests to its binder. While no
 * binder is held, addTask, addTasks, startTask and stopTask each queue a runnable that repeats the
 * same call and ask for a bind. When the connection arrives, the queue is replayed in order and
 * then a local broadcast announces the bind. One shared instance is kept in a static field;
 * destroy unbinds, stops the service and clears that instance, so the next getInstance builds a
 * new one.
 */
package org.lanvavo.college.qyxy;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.entity.QyxyFile;

import xtom.frame.util.Logger;

/**
 * 文件下载服务的绑定与任务分发
 */
public class FileDownUtil{
    private String nowaudioSource;

	/**
	 * Set only in onServiceConnected and cleared on disconnect or unbind; each forwarding method
	 * branches on whether it is null.
	 */
	private FilesDownService.MyBinder mRecordAudioBinder;
	/**
	 * Application context, so the bind does not depend on the activity that first asked for the
	 * instance; destroy sets it to null.
	 */
	private Context mContext;
	private static  FileDownUtil mAudioRecordUtil;

	/** The calls made before the service was bound, in the order they came. */
	private List<Runnable> dowhenbind = new ArrayList<Runnable>();

	private boolean server_started = false;

	private int bind_flag = 0;


	/**
	 * Creates the shared instance on the first call only; later calls ignore their context
	 * argument.
	 */
	public static FileDownUtil getInstance(Context context) {
		if (mAudioRecordUtil == null) {
			mAudioRecordUtil = new FileDownUtil(context);
		}
		return mAudioRecordUtil;
	}

	public FileDownUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	private FileProgressListener fileProgressListener;

	/**
	 * Each call issues a fresh bindService with BIND_AUTO_CREATE, which creates the service if
	 * needed; the queuing methods call it once per queued action.
	 */
	public void startService(Context context){

        Intent bindIntent = new Intent(context, FilesDownService.class);
        context.bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
		Logger.debug("FileDownUtil", "bindService");
		server_started = true;
	}

	/***
	 * 解绑并停止下载服务
	 */
	public void destroy() {
		// Any exception from unbinding, for example when no bind is active, is ignored so the
		// static instance below is still cleared.
		if (mContext != null){
			try{
				bind_flag = 0;
				unbindService();
				mContext = null;
			}catch (Exception ex){
			}
		}
		mAudioRecordUtil = null;
	}

	/**
	 * Unbinds before stopping, and drops the binder so later calls queue again instead of using
	 * the old one.
	 */
	private void unbindService(){
		if (bind_flag ==0 && mContext != null){
		    mContext.unbindService(conn);
		    Intent i = new Intent(mContext,FilesDownService.class);
            mContext.stopService(i);
			mRecordAudioBinder = null;
		}
	}

	private ServiceConnection conn  = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Replay the pending actions only after the binder is set, because each branch checks
			// the binder again. The broadcast is sent last, so receivers find hasBinder() already
			// true.
			mRecordAudioBinder = (FilesDownService.MyBinder) service;
			mRecordAudioBinder.getService();
			doWhenServiceBind();
			//发出binder通知
			sendBroadcast();
			Logger.debug("FileDownUtil", "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mRecordAudioBinder = null;
		}
	};

    /**
     * The list is emptied before the replay, so a later reconnect does not run the same actions twice.
     */
    public void doWhenServiceBind(){
		List<Runnable> pending = dowhenbind;
		dowhenbind = new ArrayList<Runnable>();
		for (Runnable action : pending){
			action.run();
		}
	}

	/**
	 * Forwards straight to the binder when bound. Otherwise it queues a runnable that calls
	 * addTask again; at replay the binder is set, so that second call takes the first branch. The
	 * result is false on both branches.
	 */
	public boolean addTask(final QyxyFile qyxyFile){

		if (mRecordAudioBinder != null){
			mRecordAudioBinder.addDownTask(qyxyFile);
		}else if (mRecordAudioBinder == null){
			dowhenbind.add(new Runnable() {
				@Override
				public void run() {
					addTask(qyxyFile);
				}
			});
			startService(mContext);
		}
		return false;
	}

	public boolean addTasks(final List<QyxyFile> qyxyFiles){

		if (mRecordAudioBinder != null){
			mRecordAudioBinder.addDownTasks(qyxyFiles);
		}else if (mRecordAudioBinder == null){
			dowhenbind.add(new Runnable() {
				@Override
				public void run() {
					addTasks(qyxyFiles);
				}
			});
			startService(mContext);
		}
		return false;
	}

	public boolean startTask(final DownloadTask taskc){

		if (mRecordAudioBinder != null){
			mRecordAudioBinder.startDownTask(taskc);
		}else if (mRecordAudioBinder == null){
			dowhenbind.add(new Runnable() {
				@Override
				public void run() {
					startTask(taskc);
				}
			});
			startService(mContext);
		}
		return false;
	}

	public boolean stopTask(final DownloadTask taskc){
		if (mRecordAudioBinder != null){
			mRecordAudioBinder.stopDownTask(taskc);
		}else if (mRecordAudioBinder == null){
			dowhenbind.add(new Runnable() {
				@Override
				public void run() {
					stopTask(taskc);
				}
			});
			startService(mContext);
		}
		return false;
	}

	/**
	 * Unlike the methods above, this does nothing while unbound; the call is not queued for later.
	 */
	public void attatchTask(DownloadTask taskc){
		if (mRecordAudioBinder != null){
			mRecordAudioBinder.attatchTask(taskc);
		}
	}

	/**
	 * The listener is kept here as well; when no binder exists yet, it reaches the service only if
	 * this is called again after binding.
	 */
	public void setFileProgressListener(FileProgressListener fpl){
		fileProgressListener = fpl;
        if (mRecordAudioBinder != null){
            mRecordAudioBinder.setFileProgressListener(fileProgressListener);
        }
	}

	public boolean hasBinder(){
		return mRecordAudioBinder != null;
	}

	/**
	 * Looks through at most 100 running services and matches the fully qualified class name
	 * exactly; false if none match.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(100);
		if (infos.size() > 0) {
			for (ActivityManager.RunningServiceInfo info : infos) {
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 发送服务已绑定的本地广播
	 */
	private void sendBroadcast() {
		// Receivers registered for this action learn that hasBinder() is now true.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.FilesDownService.bind");
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Called by the service's shared download listener for each throttled progress update and at
	 * the end of each task.
	 */
	public interface FileProgressListener{

		void onprogress(DownloadTask task, long currentOffset, SpeedCalculator info);

		void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator info);
	}
}
