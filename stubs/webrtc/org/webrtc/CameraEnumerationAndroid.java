/*
 * Stand-in for libjingle's org.webrtc (io.pristine:libjingle): the real classes load the native
 * jingle_peerconnection_so library, which is built for Android only and cannot load on the JVM
 * this project runs on. Only the members the app uses are here.
 * There is no camera on this machine, so no device has a name.
 */
package org.webrtc;

public class CameraEnumerationAndroid {

    public static String getNameOfFrontFacingDevice() {
        return null;
    }

    public static String getNameOfBackFacingDevice() {
        return null;
    }
}
