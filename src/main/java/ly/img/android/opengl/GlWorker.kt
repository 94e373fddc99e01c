/*
 * Runs queued Runnables on a low-priority background thread that owns its own EGL context, which
 * shares objects with a render context and is bound to a 1x1 pbuffer surface. Work may be queued
 * with execute() before init(); it waits in the queue, and needGlWorkerInit is raised to show that
 * init is still pending. The first init() starts the thread, which waits for the context, makes it
 * current, and then polls the queue until kill(). When it exits, the thread unbinds and destroys
 * its surface and context.
 */
package ly.img.android.opengl

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

open class GlWorker : Thread() {

    /**
     * Volatile because init() writes it on the caller's thread, while the worker and execute()
     * read it.
     */
    @Volatile
    private var glInitDone = false

    /**
     * A lock-free queue lets any thread call execute() while the worker polls; tasks run in FIFO
     * order.
     */
    private val queue = ConcurrentLinkedQueue<Runnable>()
    @Volatile
    private var isWorkerAlive: Boolean = false

    private var egl: EGL10? = null
    private var display: EGLDisplay? = null
    private var localSurface: EGLSurface? = null

    private var eglConfig: EGLConfig? = null
    private var textureContext: EGLContext? = null

    @Volatile
    private var mustGetContext = true

    companion object {
        private const val EGL_TEXTURE_FORMAT = 12416
        private const val EGL_NO_TEXTURE = 12380
        private const val EGL_TEXTURE_TARGET = 12417
        private const val EGL_CONTEXT_CLIENT_VERSION = 12440

        /**
         * The 1x1 pbuffer exists only so that the context can be made current; it has no texture
         * binding.
         */
        private val P_BUFFER_ATTRIBUTES = intArrayOf(EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1, EGL_TEXTURE_TARGET, EGL_NO_TEXTURE, EGL_TEXTURE_FORMAT, EGL_NO_TEXTURE, EGL10.EGL_NONE)

        /**
         * Only ever set to true in this class, never cleared here.
         */
        @JvmField
        val needGlWorkerInit = AtomicBoolean(false)
    }

    /**
     * A null runnable is ignored and does not raise the flag.
     */
    fun execute(runnable: Runnable?) {
        if (runnable != null) {
            queue.add(runnable)
            if (!glInitDone) {
                needGlWorkerInit.set(true)
            }
        }
    }

    @Synchronized
    fun init(egl: EGL10, renderContext: EGLContext, display: EGLDisplay, version: Int) {
        // The old context is kept so that a re-init can destroy it on the worker thread, where it
        // is current.
        val oldContext = textureContext
        this.egl = egl
        this.display = display
        eglConfig = ConfigChooser(false, version).chooseConfig(egl, display)
        // renderContext is passed as the share context, so objects are shared between the two
        // contexts.
        textureContext = egl.eglCreateContext(display, eglConfig, renderContext,
                intArrayOf(EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE))
        glInitDone = true
        // A Thread may be started only once, so a repeated init() has the running worker make the
        // new context current and release the old one. A killed worker is not started again.
        if (state == Thread.State.NEW) {
            isWorkerAlive = true
            start()
        } else if (oldContext != null) {
            // This task runs after any tasks queued earlier, and it binds the new context before
            // the old one is destroyed.
            execute(Runnable {
                val oldSurface = localSurface
                eglMakeCurrent()
                release(oldSurface, oldContext)
            })
        }
    }

    private fun eglMakeCurrent() {
        egl?.apply {
            // Each call creates a fresh pbuffer and overwrites localSurface, so callers must
            // capture the old surface first.
            localSurface = eglCreatePbufferSurface(this@GlWorker.display, eglConfig, P_BUFFER_ATTRIBUTES)
            eglMakeCurrent(this@GlWorker.display, localSurface, localSurface, textureContext)
        }
    }

    private fun release(surface: EGLSurface?, context: EGLContext?) {
        egl?.apply {
            eglDestroySurface(this@GlWorker.display, surface)
            eglDestroyContext(this@GlWorker.display, context)
        }
    }

    protected fun finalize() {
        kill()
    }

    fun kill() {
        isWorkerAlive = false
    }

    override fun run() {
        super.run()
        priority = MIN_PRIORITY

        if (mustGetContext) {
            mustGetContext = false

            // Busy-wait until init() has provided the EGL context
            while (!glInitDone && isWorkerAlive) {
                needGlWorkerInit.set(true)
            }
            eglMakeCurrent()
        }

        while (isWorkerAlive) {
            // run() returns Unit, which is non-null, so the 1 ms sleep happens only when poll()
            // finds the queue empty.
            queue.poll()?.run() ?: Thread.sleep(1)
        }
        // Once killed, the worker leaves its context and releases it with its pbuffer.
        egl?.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
        release(localSurface, textureContext)
    }


}
