/*
 * Base screen that listens for socket broadcasts for as long as it exists and closes itself when
 * the device link drops. A receiver registered in onCreate and removed in onDestroy handles
 * SOCKER_RCV intents: an RcvStr payload is parsed as XML and its result code given to doAction,
 * and a HeartBeat payload counts as disconnect code 6. doAction finishes the screen on code 3 or
 * 6, with a disconnect toast only while the app is in the foreground. Subclasses must call through
 * to onCreate and onDestroy so registration stays paired.
 */
package com.example.truelike.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.example.truelike.util.Utils;
import com.example.truelike.view.xToast;
import com.mykj.zfxf.R;

import x1.Studio.Xml.ParseXml;

public abstract class BaseActivity extends Activity{
	
	public static final String SOCKER_RCV = "com.jia.Socket.ReceiveStr";
	/**
	 * True between onResume and onPause.
	 */
	public boolean isShow = false;
	public Context bcontext;
	public SocketReceiver receiver;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bcontext = this;
		IntentFilter filter = new IntentFilter();  
        filter.addAction(  SOCKER_RCV  );  
		receiver = new SocketReceiver( );  
        registerReceiver( receiver, filter );
	}
	 
	protected void onResume() {
		super.onResume();
		isShow = true;
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		isShow = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Runs on every stop; the screen is then finished if the display is off.
		Utils.reConnectBack(this);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		if (!isScreenOn) {
			finish();
		}
	}
	protected void onDestroy() {
		// Swallows the error unregisterReceiver throws if the receiver was never registered.
		try {
			unregisterReceiver( receiver ); 
		} catch (Exception e) {
		}	
		
		super.onDestroy();
	}
	public void doAction(int result){
		if ( result == 3 || result == 6 ) {
			if (Utils.isAppOnForeground(this)) {
				xToast.makeText(this, getResources().getString(R.string.disconnect)).show();
			}
			finish();
		}
	}
	public class SocketReceiver extends BroadcastReceiver  
	{  
	    @Override  
	    public void onReceive( Context context, Intent intent )  
	    {   
	        String action = intent.getAction();   
	        if( action.equals( SOCKER_RCV ))  
	        {    
	            String str = intent.getExtras().getString("action" );  
	    
	            if ( str.equals( "RcvStr" ) ) {  
	                String RcvStr = intent.getExtras().getString( "content" );  
	                Log.i("BaseAction", "From device:" + RcvStr ) ;  
	                ParseXml parsexml = new ParseXml();  
	                int result = parsexml.readStringXmlOut( RcvStr );  
	                doAction( result );
	            
	            } 
	            else if( str.equals( "HeartBeat" ) ) {                             				 
					Log.i("BaseAction", "Device disConnect......");  
					doAction( 6 );
	            }
	    	
	        }  
	    }  
	
	}
}
