/*
 * Exposes a native getCurrentMs, after MDSSessionJNI has loaded the library.
 */
package com.selberix.mds.jni;

public class MDSUtilsJNI {    
	static {
		MDSSessionJNI.loadLibrary();
	}	
    public static native int getCurrentMs();
}
