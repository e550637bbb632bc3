package com.galtetor.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.ViewGroup
import android.window.SplashScreen
import android.window.SplashScreenView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import java.io.File
import unnamed.DeviceCamera
import java.time.Duration

/**
 * The start (`mvn -B test -Pstart`): Robolectric is the host. It creates the manifest's Application, launches the
 * LAUNCHER entry of the merged manifest, follows each activity that the running code starts, and saves a PNG of
 * the screen it ends on under target/screens/, printing that activity's name. Not a test: only the start profile
 * runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // Frames come with the clock, one every 16 ms, as on a display (a splash held on screen redraws each frame).
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // Installed with its runtime permissions granted, as `adb install -g` does.
        val requested = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*requested!!)
        // The device's back camera.
        DeviceCamera.install()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no LAUNCHER entry in the manifest")
        var activity: Activity? = null
        while (intent != null) {
            // An activity-alias names its target in the manifest.
            val info = app.packageManager.getActivityInfo(intent.component!!, 0)
            val name = info.targetActivity ?: info.name
            val controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent)
            val splash = SystemSplashScreen(controller.get())
            ReflectionHelpers.setField(shadowOf(controller.get()), "splashScreen", splash)
            activity = controller.setup().get()
            intent = nextStarted(activity, splash)
            if (intent != null) controller.pause().stop()
        }
        val screen = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/screens/${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${activity.javaClass.name} -> $file")
    }

    /** Lets background threads finish and runs the main looper until the activity starts another, or 5 s pass quietly. */
    private fun nextStarted(activity: Activity, splash: SystemSplashScreen): Intent? {
        val looper = shadowOf(Looper.getMainLooper())
        val quietUntil = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < quietUntil) {
            looper.idleFor(Duration.ofMillis(16))
            splash.onFrame()
            // A task stack starts several at once: the last is on top.
            val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
            if (started.isNotEmpty()) return started.last()
            Thread.sleep(20)
        }
        return null
    }

    /**
     * The system's part of the splash screen, which the host leaves out: it keeps the exit listener that the activity
     * sets and, once the activity lets a frame draw, lays a splash view over the window and hands it to that listener.
     */
    private class SystemSplashScreen(private val activity: Activity) : SplashScreen {
        private var listener: SplashScreen.OnExitAnimationListener? = null

        override fun setOnExitAnimationListener(listener: SplashScreen.OnExitAnimationListener) {
            this.listener = listener
        }

        override fun clearOnExitAnimationListener() {
            listener = null
        }

        override fun setSplashScreenTheme(themeId: Int) {}

        fun onFrame() {
            val exit = listener ?: return
            // True while a pre-draw listener (the app's keep-on-screen condition) cancels the frame.
            if (activity.window.decorView.viewTreeObserver.dispatchOnPreDraw()) return
            listener = null
            val view = SplashScreenView(activity)
            (activity.window.decorView as ViewGroup).addView(view)
            exit.onSplashScreenExit(view)
        }
    }
}
