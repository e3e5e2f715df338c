/*
 * Starts the main panel activity in a new task after boot, but only when the reloadAssets
 * preference is stored as true. When the screen turns on, it logs the intent's name extra.
 */
package com.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvitec.solvitec.XpanelActivity;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs =  context.getSharedPreferences("com.Xpanel_Pro.prefs", Context.MODE_PRIVATE);		
		boolean reloadAssets = prefs.getBoolean("reloadAssets", false);	                          
		
		// Both conditions must hold, so with the flag never stored (default false) a boot does
		// nothing.
		if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && reloadAssets){   
			Intent i = new Intent(context, XpanelActivity.class); 
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			context.startActivity(i); 			
		}
		
		if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){   
			String name = intent.getStringExtra("name"); 
			Log.e("Recevier1", "接收到:" + name);			
		}		
	}
}
