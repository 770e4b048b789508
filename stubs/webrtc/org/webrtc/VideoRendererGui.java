/*
 * Stand-in for libjingle's org.webrtc (io.pristine:libjingle): the real classes load the native
 * jingle_peerconnection_so library, which is built for Android only and cannot load on the JVM
 * this project runs on. Only the members the app uses are here.
 * It draws nothing: the view gets no GL renderer and the renderers it makes ignore every frame.
 */
package org.webrtc;

import android.opengl.GLSurfaceView;

public class VideoRendererGui {

    private static class NoRenderer implements VideoRenderer.Callbacks {
    }

    public static void setView(GLSurfaceView surface, Runnable eglContextReadyCallback) {
    }

    public static VideoRenderer.Callbacks create(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
        return new NoRenderer();
    }

    public static void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
    }
}
