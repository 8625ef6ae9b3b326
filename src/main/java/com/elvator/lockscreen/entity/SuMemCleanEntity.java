/*
 * Cleans memory through an ISystemOptionService that the constructor binds asynchronously, and
 * falls back to MemCleanEntity's freeMem until the connection is up. A click posts a task to
 * htHandler, and that task runs freeMem. With the service connected, freeMem samples available
 * memory and the running process count, calls clean(), samples both again and speaks the
 * difference. Visibility follows the preference of MemCleanEntity's key, and dispose unbinds the
 * connection.
 */
package com.elvator.lockscreen.entity;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.common.systemop.ISystemOptionService;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;

import java.util.List;
import java.util.Locale;

/**
 * Memory cleaning through the bound SystemOptionService. While it is not connected, freeMem
 * falls back to MemCleanEntity.
 */
public class SuMemCleanEntity extends MemCleanEntity {
	/**
	 * Set and cleared only by the connection callbacks, and null selects the superclass cleaning
	 * path.
	 */
	private ISystemOptionService systemOption = null;  
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			systemOption = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			systemOption = ISystemOptionService.Stub.asInterface(service);
		}
	};

	public SuMemCleanEntity() {
		displayText = context.getString(R.string.elvator_clean_memeory);
		Intent intent = new Intent("com.elvator.SystemOptionService");

		// Binding is asynchronous. systemOption stays null until onServiceConnected runs, so clicks before
		// then use the superclass cleaning.
		if(systemOption == null) {
            try {
                intent.setPackage("com.elvator.dmoption");
                // A failed bind is ignored, which leaves systemOption null so every clean uses the
                // fallback.
                context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
            }catch (Exception e) {
            }
		}
	}

	@Override
	public void dispose() {
		try {
			// unbindService throws IllegalArgumentException when the connection was never
			// registered, for example after a failed bind, and that exception is ignored so the
			// superclass dispose still runs.
			context.unbindService(conn);
		} catch (IllegalArgumentException e) {}
		super.dispose();
	}

	/**
	 * Both thresholds are strict: 3145728 bytes gives "3.0 兆", exactly 1048576 gives "1024.0 K"
	 * and 500 gives "500 字节". The default locale picks the decimal separator.
	 */
	private String convertHumanReadable(long memorySize)
    {
        String retString = "";
        if( memorySize > 1024*1024 )
        {
        	retString = String.format(Locale.getDefault(), "%.1f 兆", memorySize/1024.0f/1024.0f);
        }
        else if( memorySize > 1024 )
        {
        	retString = String.format(Locale.getDefault(), "%.1f K", memorySize/1024.0f);
        }
        else
        {
        	retString = String.valueOf(memorySize) + " 字节";
        }
        return retString;
    }
	
	@Override
	public void OnItemClicked(Context lockScreenContext) {
		// freeMem runs on htHandler's thread, not directly in the click callback.
		htHandler.post(task);
	}


	@Override
	protected void freeMem()
	{
		if(systemOption != null)
		{
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			MemoryInfo mi = new MemoryInfo();
			mActivityManager.getMemoryInfo(mi);
			long memSize1 = mi.availMem;
			List<RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
			// A null process list counts as zero processes.
			int procCount1 = procList != null ? procList.size() : 0;
			try {
				// A failing clean call is only logged, and the before and after measurements are
				// still compared.
				systemOption.clean();
			} catch (Exception e) {
				e.printStackTrace();
			}
			procList = mActivityManager.getRunningAppProcesses();
			int procCount2 = procList != null ? procList.size() : 0;
			mActivityManager.getMemoryInfo(mi);
			long memSize2 = mi.availMem;
			long release = memSize2-memSize1;
			// Zero or negative growth in available memory is reported as nothing to release,
			// whatever the process counts show.
			if (release <= 0) {
				SpeechHelper.getInstance().speak("没有需要释放的内存");
			}
			else {
				int cleaned = procCount1-procCount2;
				SpeechHelper.getInstance().speak("成功清理了"+cleaned+"个程序一共释放了"+convertHumanReadable(release));
			}
		}
		else
		{
			super.freeMem();
		}
	}	
	
	Runnable task = new Runnable(){
		public void run() {
			freeMem();
		}
	};
	
	@Override
	public boolean isVisiable() {
		boolean bShow = true;
		// Finds the EntityKey whose effect class is MemCleanEntity and shows this entry only if
		// that key's int preference is above 0. If no key matches, the entry is shown.
		for(EntityKey k :EntityKey.values()) {
			if(k.getEffectClass().equals(MemCleanEntity.class)) {
				bShow = preference.getInt(k.getSkey(), k.getDefaultValue())>0;
				break;
			}
		}

		return bShow;
	}
	
	@Override
	public boolean isPasswordProteced() {
		return false;
	}
}
