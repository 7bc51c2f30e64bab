/*
 * Chooses one DeviceLayer implementation for the running hardware and caches it in a static field.
 * The private constructor tests Build.DEVICE (Build.MODEL for one family) against each family's
 * codes in a fixed order and builds the first match. Most checks also load that family's native
 * library and return false if loading fails, so a listed device without its library falls through
 * to later checks. When nothing matches, load() tries the generic "unlock" library and falls back
 * to Device. getDeviceLayer(Context) must succeed once before the no-argument form, which only
 * returns the cached instance.
 */
package com.teltario.unlock.device;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.teltario.unlock.DeviceLayer;
import com.teltario.unlock.exception.IllegalDeviceException;

public class DeviceFactory {

	/**
	 * Assigned only in the constructor and never replaced once non-null, so the first successful
	 * detection holds for the life of the process.
	 */
	private static DeviceLayer mDeviceLayer;
	
	/**
	 * Called only for its side effect on mDeviceLayer; the factory object itself is discarded. The
	 * else-if chain stops at the first check that returns true, so later checks, and their library
	 * loads, never run.
	 */
	private DeviceFactory(Context context){
		if (isCardHu()) {
			mDeviceLayer = new CardHu(context);
		} else if (isTF700K()) {
			mDeviceLayer = new TF700K(context);
		} else if (isA66()) {
			mDeviceLayer = new A66(context);
		} else if (isA68()) {
			mDeviceLayer = new A68(context);
		} else if (isME302KL()) {
			mDeviceLayer = new ME302KL(context);
        } else if (isTF303K()) {
            mDeviceLayer = new TF303K(context);
		} else if (isA86()) {
			mDeviceLayer = new A86(context);
		} else if (isA11()) {
			mDeviceLayer = new A11(context);
		} else if (isA68M()) {
			mDeviceLayer = new A68M(context);
		} else if (isME175KG()) {
			mDeviceLayer = new ME175KG(context);
		} else if (isA500KL()) {
			mDeviceLayer = new A500KL(context);
		} else if (isMacallan()) {
			mDeviceLayer = new Macallan(context);
		} else if (isA500CG()) {
			mDeviceLayer = new A500CG(context);
		} else if (isbyt()) {
			mDeviceLayer = new byt(context, android.os.Build.MODEL);
		} else if (isA400CG()) {
			mDeviceLayer = new A400CG(context);
		} else if (isZE500CL()) {
			mDeviceLayer = new ZE500CL(context);
		} else if(isZE500KL()){
			mDeviceLayer = new ZE500KL(context);
		} else if (load()) {
			mDeviceLayer = new Device(context);
		}
	}
	
	/**
	 * Builds the instance on first use; when detection finds nothing it throws
	 * IllegalDeviceException, and because the field is still null the next call runs detection
	 * again.
	 */
	public static DeviceLayer getDeviceLayer(Context context) throws IllegalDeviceException{
		if(mDeviceLayer == null){
			new DeviceFactory(context);
			if(mDeviceLayer == null){
				throw new IllegalDeviceException();
			}
		}
		
		return mDeviceLayer;
	}

	/**
	 * Never runs detection: it throws IllegalDeviceException until a call with a Context has
	 * produced an instance.
	 */
	public static DeviceLayer getDeviceLayer() throws IllegalDeviceException{
		if(mDeviceLayer == null){
			throw new IllegalDeviceException();
		}
		
		return mDeviceLayer;
	}
	
	/**
	 * Matches seven codes by exact equality; the separate if statements only ever set ret to true,
	 * so their order does not matter. A match also needs the WVDrmUtils native library, loaded
	 * here before CardHu, whose getKey calls WVDrmUtils, is built.
	 */
	public static boolean isCardHu() {
		String modelNumber = android.os.Build.DEVICE;
		boolean ret = false;
		
		if (modelNumber.equals("TF201") || modelNumber.equals("TF700T") || modelNumber.equals("TF300T")) {
			ret = true;
		}
		if (modelNumber.equals("TF300TG")) {
			ret = true;
		}
		if (modelNumber.equals("TF300TL")) {
			ret = true;
		}
		if (modelNumber.equals("TF500T")){
			ret = true;
		}
		if (modelNumber.equals("ME570T")) {
			ret = true;
		}
		if (modelNumber.equals("P1801-T")) {
			ret = true;
		}
		if (modelNumber.equals("ME301T")){
			ret = true;
		}
		
        if(ret){
        	try{
        		System.loadLibrary("WVDrmUtils");
        	}catch(UnsatisfiedLinkError error){
        		Log.e("CheckHardwareVersion", "=== "+ error.getMessage() );
        		ret = false;
        	}
        }
		
		return ret;
	}

	public static boolean isTF700K() {

		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("TF700KL")) {
			retval = true;
		}

		if (retval) {
			try {
				System.loadLibrary("UnLockTF700K");
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
			}

		}

		return retval;
	}

	public static boolean isA66() {

		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("PadFone")) {
			retval = true;
		}

		if (retval) {
			try {
				System.loadLibrary("A66");
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
			}

		}

		return retval;
	}

	public static boolean isA68() {

		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("A68")) {
			retval = true;
		}

		if (retval) {
			try {
				System.loadLibrary("A68");
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
			}

		}

		return retval;
	}

	/**
	 * Like isTF303K and isMacallan, this loads no native library, so a code match alone selects
	 * the class.
	 */
	public static boolean isME302KL() {

		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("ME302KL")) {
			retval = true;
		}

		return retval;
	}

	public static boolean isTF303K() {
        boolean retval = false;
        String modelNumber = android.os.Build.DEVICE;

        if (modelNumber.equals("K01B") || modelNumber.equals("K01E_1") || modelNumber.equals("K01E_2")) {
			retval = true;
		}

		return retval;
	}

	public static boolean isA86() {
		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("ASUS-A86")) {
			retval = true;
		}

		if (retval) {
			try {
				// The generic "unlock" library is shared by isA86, isA11, isA68M, isME175KG,
				// isA500KL, isZE500KL and load(), so each of these only tests whether that one
				// library is present.
				System.loadLibrary("unlock");
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
			}

		}

		return retval;
	}

	public static boolean isA11() {
		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		// Here the load sits inside the match and retval becomes true only after it succeeds; the
		// result is the same as the two-step form above.
		if (modelNumber.equals("ASUS-T00C")) {
			try {
				System.loadLibrary("unlock");
				Log.e("CheckHardwareVersion", "get unlock Library");
				retval = true;
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
			}

		}
		return retval;

	}

	public static boolean isA68M() {

		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("ASUS-T008")) {
			try {
				System.loadLibrary("unlock");
				Log.e("CheckHardwareVersion", "get unlock Library");
				retval = true;
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
				Log.e("CheckHardwareVersion", "The modelNumber is "
						+ modelNumber);
			}
		}
		return retval;
	}
	
	public static boolean isME175KG() {

		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("ASUS-K00S")) {
			try {
				System.loadLibrary("unlock");
				Log.e("CheckHardwareVersion", "get unlock Library");
				retval = true;
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
				Log.e("CheckHardwareVersion", "The modelNumber is "
						+ modelNumber);
			}

		}

		return retval;
	}
	
	public static boolean isA500KL() {

		boolean retval = false;

		String modelNumber = android.os.Build.DEVICE;

		if (modelNumber.equals("ASUS_T00P")) {
			try {
				System.loadLibrary("unlock");
				Log.e("CheckHardwareVersion", "get unlock Library");
				retval = true;
			} catch (UnsatisfiedLinkError e) {
				retval = false;
				Log.e("CheckHardwareVersion", "error loading libraries.");
				Log.e("CheckHardwareVersion", "The modelNumber is "
						+ modelNumber);
			}
		}
		return retval;
	}
	
	/**
	 * Unlike its neighbours this is an instance method, so only the constructor can call it; it
	 * matches two codes and loads nothing.
	 */
	private boolean isMacallan(){
        String modelNumber = android.os.Build.DEVICE;
        return (modelNumber.equals("K00C") || modelNumber.equals("P1802-T")) ? true : false;
    }
	
	private static boolean isA500CG(){
        String modelNumber = android.os.Build.DEVICE;
        boolean ret = false;
        if( modelNumber.equals("ASUS_T00F") || modelNumber.equals("ASUS_T00G") ||
        	modelNumber.equals("ASUS_T00J") || modelNumber.equals("ASUS_T00K") || modelNumber.equals("ASUS_Z002")){
        	ret = true;
        }
        
        if(ret){
        	try{
        		System.loadLibrary("A500CG");
        	}catch(UnsatisfiedLinkError error){
        		Log.e("CheckHardwareVersion", "=== "+ error.getMessage() );
        		ret = false;
        	}
        }
		return ret;
	}
	
	/**
	 * Compares Build.MODEL instead of Build.DEVICE; the same MODEL value is passed to the byt
	 * constructor.
	 */
	private static boolean isbyt(){
        String modelNumber = android.os.Build.MODEL;
        boolean ret = false;
        if( modelNumber.equals("K010") || modelNumber.equals("K011") || modelNumber.equals("K013")){
        	ret = true;
        }
        
        if(ret){
        	try{
        		System.loadLibrary("byt");
				Log.e("CheckHardwareVersion", "get Library");
        	}catch(UnsatisfiedLinkError error){
        		Log.e("CheckHardwareVersion", "error loading libraries.");
				Log.e("CheckHardwareVersion", "The modelNumber is " + modelNumber);
        		ret = false;
        	}
        }
		return ret;
	}
	
	/**
	 * These are the same two codes for which UnLockFlagAndReboot.fromHexString decodes character
	 * pairs instead of using BigInteger.
	 */
	private static boolean isA400CG(){
        String modelNumber = android.os.Build.DEVICE;
        boolean ret = false;
        if( modelNumber.equals("ASUS_T00I") || modelNumber.equals("ASUS_T00Q") ){
        	ret = true;
        }
        
        if(ret){
        	try{
        		System.loadLibrary("bsp8f");
        	}catch(UnsatisfiedLinkError error){
        		Log.e("CheckHardwareVersion", "=== "+ error.getMessage() );
        		ret = false;
        	}
        }
        return ret;
	}
	
	private static boolean isZE500CL(){
        String modelNumber = android.os.Build.DEVICE;
        boolean ret = false;
        if( modelNumber.equals("ASUS_Z00D") ){
        	ret = true;
        }
        
        if(ret){
        	try{
        		System.loadLibrary("ZE500CL");
        	}catch(UnsatisfiedLinkError error){
        		Log.e("CheckHardwareVersion", "=== "+ error.getMessage() );
        		ret = false;
        	}
        }
        return ret;
	}

	private static boolean isZE500KL(){
        String modelNumber = android.os.Build.DEVICE;
        boolean ret = false;
        // A prefix match: any DEVICE value that begins with either code qualifies, including one
        // with extra characters after "ASUS_Z00E".
        if( modelNumber.startsWith("ASUS_Z00E") ){
        	ret = true;
        }
        
        if( modelNumber.startsWith("ASUS_Z00RD") ){
        	ret = true;
        }
        
        if(ret){
        	try{
        		System.loadLibrary("unlock");
        	}catch(UnsatisfiedLinkError error){
        		Log.e("CheckHardwareVersion", "=== "+ error.getMessage() );
        		ret = false;
        	}
        }
        return ret;
	}

	/**
	 * Fallback for unlisted devices: it succeeds whenever the generic library loads, whatever the
	 * device code.
	 */
	private boolean load(){
		boolean ret = true;
		
		try{
			System.loadLibrary("unlock");
		}catch(UnsatisfiedLinkError error){
			Log.e("CheckHardwareVersion", "=== "+ error.getMessage() );
			ret = false;
		}
		
		return ret;
	}
}
