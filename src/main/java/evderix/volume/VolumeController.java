/*
 * Sets audio stream volumes from 0-100 percentages through an exponential curve, sending the float
 * level as a binder transaction to a service that the constructor obtains by reflection. The
 * constructor picks a curve, registers the headset receiver, fetches the binder and its interface
 * token, then caches the float volume of streams 0 to 5. setVolumePercent caps rises while a
 * headset is on and hands the curve value to applyVolume. applyVolume writes it and, when
 * mappingActive is false, also moves the AudioManager step index using the table from
 * saveVolumeMappings or loadVolumeMappings. getLevelPercent turns a stored float back into a
 * percentage.
 */
package evderix.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class VolumeController {
	
		private final String encodedClassName = "YW5kcm9pZC5vcy5TZXJ2aWNlTWFuYWdlcg==";
		private final String encodedMethodName = "Z2V0U2VydmljZQ==";
		private final String encodedArgument = "bWVkaWEuYXVkaW9fZmxpbmdlcg==";
		private IBinder binder = null;
		private String interfaceToken = null;
		AudioManager audioManager = null;
		float volumeLevel = 0f;
		/**
		 * One float per stream type 0 to 5, indexed by type and updated after each applyVolume.
		 */
		ArrayList<Float> streamVolumes = new ArrayList<Float>();
		/**
		 * For each stream, the float volume read at each step index 0 to max, filled by
		 * saveVolumeMappings or loadVolumeMappings.
		 */
		ArrayList<ArrayList<Float>> volumeMappings = new ArrayList();
		int curveIndex = 0;
		double []curveScales = {3.11, 4.6, 6.9} ;
		double []curveOffsets = {0.045d, 0.01d, 0.001d};
		/**
		 * Each factor is 1/scale (1/3.11 ≈ 0.32154), so getLevelPercent inverts the curve of
		 * setVolumePercent: for curve 0, 50% gives exp(1.555)·0.045 − 0.045 ≈ 0.168, and ln(1 +
		 * 0.168/0.045)·0.32154 ≈ 0.50.
		 */
		double []curveFactors = {0.3215433955192566, 0.21739129722118378, 0.14492753148078918};
		//defaults to the first curve
		double scale = curveScales[0]; 
		double offset = curveOffsets[0];
		double factor = curveFactors[0];
		/**
		 * 100 removes the headset cap and skips registering the receiver.
		 */
		int threshold = 50;
		boolean wiredHeadsetOn = false;
		Context context = null;
		boolean sleepOnChange = false;
		boolean mappingActive = false;
		BroadcastReceiver headsetReceiver;
		
		public VolumeController( Context con, int v, int t, boolean sleep, boolean mappings ){
			this.context = con;
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// Runs before threshold is assigned below, so the default 50 decides whether a
			// receiver is registered.
			this.registerHeadsetReceiver();
			//set the curve
			this.curveIndex = v;
			try{
				scale = curveScales[v]; 
				offset = curveOffsets[v];
				curveIndex = v;
				factor = curveFactors[v];
			}catch(IndexOutOfBoundsException e){
				//defaults
				scale = curveScales[0]; 
				offset = curveOffsets[0];
				// Any out-of-range index, negative included, falls back to curve 0; for example v
				// = 5 gives curve 0.
				curveIndex = 0;
				factor = curveFactors[0];
			}
			//threshold used while on headset or bluetooth
			this.threshold = t;
			//set sleep on volume change
			this.sleepOnChange = sleep;
			//set the mapping mode
			this.mappingActive = mappings;
			
			ClassLoader loader = con.getClassLoader();
			// The encoded strings are decoded to give a class name, a static method that takes one
			// String, and its argument.
			String className = new String(Base64.decode(encodedClassName));
			String methodName = new String(Base64.decode(encodedMethodName));
			String argument = new String(Base64.decode(encodedArgument));
			try {
				Class loadedClass = loader.loadClass(className);
				Method method = loadedClass.getMethod(methodName, String.class);
				// Any failure above leaves binder null; the null checks before each transact then
				// make every later call do nothing.
				binder = (IBinder)method.invoke(loadedClass, argument);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Must follow the binder lookup, since each transaction's data starts with this token.
			interfaceToken = readInterfaceToken();
			for( int i=0; i<6; i++ ){
				streamVolumes.add( readVolume(i) );
			}
		}
		
		
		
		public final void selectCurve(int index){
			try{
				scale = curveScales[index]; 
				offset = curveOffsets[index];
				curveIndex = index;
				factor = curveFactors[index];
			}catch(IndexOutOfBoundsException e){
				//defaults
				scale = curveScales[0]; 
				offset = curveOffsets[0];
				curveIndex = 0;
				factor = curveFactors[0];
			}
		}
		
		public final void setThreshold( int thresh ){
			threshold = thresh;
			registerHeadsetReceiver();
		}
		private void registerHeadsetReceiver(){
			if( threshold != 100 ){
				wiredHeadsetOn = audioManager.isWiredHeadsetOn();
				IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
				try{
					context.unregisterReceiver(headsetReceiver);
				}catch(Exception e){}
				headsetReceiver = new HeadsetReceiver(this);
				try{
					context.registerReceiver(headsetReceiver, filter);
				}catch(Exception e){}	
			}
		}
		
		private void applyVolume( int type, float vol ){
			// && binds tighter than ||, so for RING the check applies only in vibrate or silent
			// mode, but for NOTIFICATION and SYSTEM it applies in any ringer mode.
			if(((audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) || (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)) && type == AudioManager.STREAM_RING || type == AudioManager.STREAM_NOTIFICATION || type == AudioManager.STREAM_SYSTEM ){
				//if an outside force turned the sound off and we want to change then do so, otherwise leave it alone
				if( vol > 0f && readVolume(type) == 0f ){
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);	
				}
			}
			
			if( !mappingActive ){
				Float cur = streamVolumes.get(type);
				if( vol < cur ){
					//find the lowest bucket that > vol
					for( int i = volumeMappings.get(type).size()-1; i>=0; i-- ){
						if( vol < volumeMappings.get(type).get(i) && cur > volumeMappings.get(type).get(i) ){
							audioManager.setStreamVolume(type, i, 0	);
							if( sleepOnChange ) pause();
						}	
					}
				}else if( vol > cur ){
					int count = volumeMappings.get(type).size();
					//find the highest bucket that < vol
					for( int i = 0; i<count; i++ ){
						if( vol >= volumeMappings.get(type).get(i) && cur < volumeMappings.get(type).get(i) ){
							audioManager.setStreamVolume(type, i, 0	);
							if( sleepOnChange ) pause();
						}	
					}	
				}
				//set the stream to 0 when muting
				if( vol == 0f){
					audioManager.setStreamVolume(type, 0, 0	);
					if( sleepOnChange ) pause();
				}
			}
			// The float level is written through the binder whether or not the step index moved
			// above.
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			data.writeInterfaceToken(interfaceToken);
			data.writeInt(type);
			data.writeFloat(vol);
			try {
				if( binder != null ) binder.transact(IBinder.FIRST_CALL_TRANSACTION + 11, data, reply, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			data.recycle();
			reply.recycle();
			// Updated last, so the bucket comparisons on the next call start from this value.
			streamVolumes.set(type, vol);
		}
		
		private float readVolume( int type ){
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			
			data.writeInterfaceToken(interfaceToken);
			data.writeInt(type);
			try {
				if( binder != null ) binder.transact(IBinder.FIRST_CALL_TRANSACTION + 13, data, reply, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The reply's int is taken as the raw bits of a float.
			float volume = Float.intBitsToFloat(reply.readInt());
			data.recycle();
			reply.recycle();
			return volume;
		}
		//returns 0-100
		public final int getLevelPercent( int type ){
			Float source = readVolume(type);
			// The argument simplifies to 1 + source/offset; source 0 gives ln 1 = 0, and source 1
			// on curve 0 gives about 101 before the clamp to 100.
			Double log = Math.log((-offset - source) * (1d/offset) * -1);
			Integer level = (int)Math.rint(Double.valueOf(factor * log) * 100d);
			if( level < 0 ){
				level = 0;
			}else if( level > 100){
				level = 100;
			}
			return level;
		}
		
		private String readInterfaceToken(){
			String result = null;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			if( binder != null ){
				try {
					// The standard interface transaction, whose reply is the service's descriptor
					// string.
					binder.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0);
					result = reply.readString();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			data.recycle();
			reply.recycle();
			return result;
		}
		
		//expects int 0-100
		public final void setVolumePercent( int t, int v ){
			//don't allow the volume to go up more than the threshold value if the sound is on because of bt or headsets
			if( ( ( !audioManager.isBluetoothA2dpOn() && !wiredHeadsetOn )|| ( threshold == 100 ) || ( v <= threshold )) || ( v <= getLevelPercent(t) ) ){
					// At 100 the stream is set to 1 first; the curve value, about 0.964 on curve
					// 0, is then applied after it.
					if( v == 100 ){
						applyVolume(t,  1);
					}
					Double val = v / 100d;
					// exp(v/100·scale)·offset − offset, which gives 0 at v = 0.
					Double result2 = Math.exp(val * scale) * offset - offset;
					float result = result2.floatValue();
					if( result > 1 ){
						result = 1;
					}else if( result < 0 ){
						result = 0;
					}
					applyVolume(t, (result));
			}
		}
		

		public final void saveVolumeMappings( Context con ){
			// mappingActive is cleared for the duration and set back afterwards.
			boolean restoreActiveMode = false;
			if( mappingActive ){
				mappingActive = false;
				restoreActiveMode = true;
			}
			for( int i=0; i<6; i++ ){
				streamVolumes.set( i, readVolume(i) );
			}
			//clear mappings
			volumeMappings.clear();
			//read the value at every step of each stream
			int value = 0;
			int max = 0;
			for(int i=0; i<6; i++){
				//store the current value so we can set it back
				int orig = audioManager.getStreamVolume(i);
				ArrayList<Float> list = new ArrayList<Float>();
				//get the volume value 0->max and set it
				max = audioManager.getStreamMaxVolume(i);
				// Steps through every index 0 to max, recording max+1 float readings per stream.
				for(value=0; value<=max; value++){
					audioManager.setStreamVolume(i, value, 0);
					String percentLine = value + " : " + getLevelPercent(i);
					String volumeLine = value + " : " + readVolume(i);
					list.add(Float.valueOf(readVolume(i)));
				}
				volumeMappings.add(list);
				audioManager.setStreamVolume(i, orig, 0);
			}	
			int size = 0;
			for( ArrayList list : volumeMappings ){
				String line = size + " : " + list.toString();
				size++;
			}
			if( restoreActiveMode == true ){
				mappingActive = true;
			}
			// The table is saved under "volumes" in the "volume_levels" preferences, the same
			// place loadVolumeMappings reads from.
			SharedPreferences.Editor editor = con.getSharedPreferences("volume_levels", 0).edit();
			try {
				editor.putString("volumes", ObjectSerializer.serialize(volumeMappings));
			} catch (IOException e) {
				e.printStackTrace();
			}
			editor.commit();
			
		}
		//loads the stored volume mappings, returns false if none are stored
		public final boolean loadVolumeMappings( Context con ){
			boolean success = false;
			SharedPreferences prefs = con.getSharedPreferences("volume_levels", 0);
			//the volume mappings aren't set
			if( prefs.getString("volumes", null) == null ){
				Log.e("truef3", "error, failed to load mappings");
				success = false;
			}else{
				try {
					volumeMappings = (ArrayList<ArrayList<Float>>)ObjectSerializer.deserialize(prefs.getString("volumes", ObjectSerializer.serialize(new ArrayList<ArrayList<Float>>())));
				} catch (IOException e) {
					e.printStackTrace();
					return success;
				}
				success = true;
				int index = 0;
				for( ArrayList list : volumeMappings ){
					String line = index + " : " + list.toString();
					index++;
				}
			}	
			return success;
		}
	public final int getStepPercent( int stream ){
		// Takes the float at step index 1, so the mappings must be loaded and the stream must have
		// at least two steps; unlike getLevelPercent, this value is truncated, not rounded.
		Float step = volumeMappings.get(stream).get(1);
		Double log = Math.log((-offset - step) * (1d/offset) * -1);
		Integer level = (int)((factor * log) * 100d);
		if( level < 0 ){
			level = 0;
		}else if( level > 100){
			level = 100;
		}
		return level;
	}



	/**
	 * Blocks the calling thread for 30 ms after each step change when sleepOnChange is set.
	 */
	private static void pause(){
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public final void unregisterHeadsetReceiver(){
		try{
			context.unregisterReceiver(headsetReceiver);
		}catch(IllegalArgumentException e ){}
	}
	@Override
	protected final void finalize(){
		try{
			context.unregisterReceiver(headsetReceiver);
		}catch(IllegalArgumentException e ){}
	}
	/**
	 * Only changes the flags; cached volumes and mappings are left as they are.
	 */
	public final void setOptions( boolean sleep, boolean useMapping ){
		sleepOnChange = sleep;
		mappingActive = useMapping;
	}

}
