/*
 * Stand-in for the EGL config chooser of img.ly's photo editor SDK (ly.img.android), which no
 * registry serves. GlWorker calls it to pick an RGBA8888 config for an OpenGL ES context.
 */
package ly.img.android.opengl

import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

class ConfigChooser(private val withDepthBuffer: Boolean, private val glVersion: Int) : GLSurfaceView.EGLConfigChooser {

    override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig? {
        val renderableType = if (glVersion >= 3) EGL_OPENGL_ES3_BIT else EGL_OPENGL_ES2_BIT
        val attributes = intArrayOf(
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, if (withDepthBuffer) 16 else 0,
                EGL10.EGL_RENDERABLE_TYPE, renderableType,
                EGL10.EGL_NONE)
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        return if (egl.eglChooseConfig(display, attributes, configs, 1, count) && count[0] > 0) configs[0] else null
    }

    companion object {
        private const val EGL_OPENGL_ES2_BIT = 4
        private const val EGL_OPENGL_ES3_BIT = 64
    }
}
