/*
 * Walks through the app's start once and prints each step instead of asserting, so only a crash
 * fails it.
 */
package com.milatra.auction

import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.widget.TextView
import com.milatra.alive_push.LivePushActivity
import com.milatra.alive_push.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start (README): launches MainActivity from the manifest's launcher under Robolectric,
 * then plays Dart's part on `live_push` and prints what the app answers and sends.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val dart = Dart()
        println("launched ${dart.activity.javaClass.name}")
        println("getPlatformVersion -> ${dart.call("getPlatformVersion")}")
        var screen: Intent? = null
        // Two goPush calls are made, and screen keeps the last intent, so the live screen below
        // opens for id 43 with orientation 2.
        for (arguments in listOf(
            mapOf("url" to "rtmp://push.example/live/42", "specialId" to "42", "style" to "1", "orientation" to 0),
            mapOf("url" to "rtmp://push.example/live/43", "specialId" to "43", "style" to "3", "orientation" to 2)
        )) {
            println("goPush $arguments -> ${dart.call("goPush", arguments)}")
            screen = shadowOf(dart.activity).nextStartedActivity
            val extras = screen.extras!!
            // Keys are sorted because a Bundle's key order is not fixed.
            println("  started ${screen.component!!.className} " + extras.keySet().sorted().map { "$it=${extras.get(it)}" })
        }
        // An unknown method, printed to show the not-implemented answer.
        println("goLive -> ${dart.call("goLive")}")

        val live = Robolectric.buildActivity(LivePushActivity::class.java, screen).setup().get()
        val holder = shadowOf(live.findViewById<SurfaceView>(R.id.surfaceView)).fakeSurfaceHolder
        // Robolectric never creates the surface, so its callbacks are fired by hand as the system
        // would.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        val push = live.findViewById<TextView>(R.id.tvPush)
        push.performClick()
        // Runs the queued main-looper work so that the label and the status sent to Dart are
        // settled before printing.
        shadowOf(Looper.getMainLooper()).idle()
        println("push button pressed, it reads ${push.text}")
        dart.heard.forEach { println("Dart received: $it") }
    }
}
