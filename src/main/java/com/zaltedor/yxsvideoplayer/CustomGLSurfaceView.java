/*
 * Starts one render thread when the surface first reports a size, and drives a SurfaceRenderer on
 * that thread. render creates an EGL display, an RGB 5-6-5 config and an OpenGL ES 2 context on
 * the holder's surface. It stores these in the renderer so SwapBuffers can present frames from
 * that thread, calls the three renderer callbacks in order, and tears the EGL objects down once
 * onDrawFrame returns. The renderer is captured when the thread starts, so setRenderer must be
 * called before the first surfaceChanged.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.Context;
import android.opengl.EGL14;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView that, once its surface exists, runs its renderer on a thread of its own with an
 * EGL context: onSurfaceCreated, onSurfaceChanged, then one onDrawFrame that plays the whole file
 * list.
 */
public class CustomGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    public static abstract class SurfaceRenderer
    {
        private EGL10 egl;
        private EGLDisplay display;
        private EGLSurface surface;

        public abstract void onSurfaceCreated(GL10 gl, EGLConfig config);
        public abstract void onSurfaceChanged(GL10 gl, int width, int height);
        public abstract void onDrawFrame(GL10 gl);
        public abstract void changePlayMode(int playMode);
        /** Tells the render thread that the player was asked to stop. */
        public abstract boolean isStopRequested();

        /** Swaps the EGL surface that the render thread draws on. */
        public boolean SwapBuffers()
        {
            // Returns false before render has set up EGL and after it has cleared egl, so a call
            // at those times presents nothing.
            return egl != null && egl.eglSwapBuffers(display, surface);
        }
    }

    private SurfaceRenderer renderer;
    private Thread renderThread;

    public CustomGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRenderer(SurfaceRenderer renderer)
    {
        this.renderer = renderer;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, final int width, final int height)
    {
        // The first size of the surface starts the renderer; later changes leave it running.
        if (renderer == null || renderThread != null)
        {
            return;
        }
        // Copied into a local so the thread keeps this renderer even if setRenderer later replaces
        // the field. renderThread is never cleared, so a view starts at most one render thread.
        final SurfaceRenderer surfaceRenderer = renderer;
        renderThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                render(surfaceRenderer, holder, width, height);
            }
        }, "VideoRenderer");
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    static void render(SurfaceRenderer renderer, SurfaceHolder holder, int width, int height)
    {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // The array receives the EGL major and minor version, which are not used.
        egl.eglInitialize(display, new int[2]);
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for one config with 5 red, 6 green and 5 blue bits. configs[0] is the match found,
        // and both the context and the surface use it.
        egl.eglChooseConfig(display, new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_NONE }, configs, 1, new int[1]);
        // The client-version attribute requests an OpenGL ES 2 context that shares no objects with
        // another context.
        EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT,
                new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE });
        EGLSurface surface = egl.eglCreateWindowSurface(display, configs[0], holder, null);
        // Making the context current on this thread is what lets the renderer's GL calls and
        // SwapBuffers work here.
        egl.eglMakeCurrent(display, surface, surface, context);
        renderer.egl = egl;
        renderer.display = display;
        renderer.surface = surface;

        GL10 gl = (GL10) context.getGL();
        renderer.onSurfaceCreated(gl, configs[0]);
        renderer.onSurfaceChanged(gl, width, height);
        // A stop requested while the surface was being set up skips playback and goes straight to
        // teardown.
        if (!renderer.isStopRequested())
        {
            renderer.onDrawFrame(gl);
        }

        // Cleared before teardown, so any SwapBuffers call from here on returns false instead of
        // using a destroyed surface.
        renderer.egl = null;
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }
}
