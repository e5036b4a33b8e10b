/*
 * Robolectric checks of the plugin's live_push channel as Dart sees it, each through a fresh Dart
 * helper that launches the app. They cover the platform version answer and goPush starting
 * LivePushActivity with three string extras and an int orientation. They also check that an
 * unknown method answers not implemented and starts nothing, and that sendMessage reaches Dart as
 * a status call with the text under msg.
 */
package com.milatra.auction

import android.os.Build
import com.milatra.alive_push.AlivePushPlugin
import com.milatra.alive_push.LivePushActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val dart = Dart()

    @Test
    fun launchingTheAppRegistersThePlugin() {
        assertEquals("Android ${Build.VERSION.RELEASE}", dart.call("getPlatformVersion"))
    }

    @Test
    fun goPushOpensTheLiveScreenWithItsExtras() {
        val arguments = mapOf("url" to "rtmp://push.test/live/7", "specialId" to "7", "style" to "2", "orientation" to 2)
        // goPush answers with its own name.
        assertEquals("goPush", dart.call("goPush", arguments))
        val intent = shadowOf(dart.activity).nextStartedActivity
        assertEquals(LivePushActivity::class.java.name, intent.component!!.className)
        assertEquals("rtmp://push.test/live/7", intent.getStringExtra("url"))
        assertEquals("7", intent.getStringExtra("specialId"))
        assertEquals("2", intent.getStringExtra("style"))
        assertEquals(2, intent.getIntExtra("orientation", -1))
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        assertEquals(Dart.NOT_IMPLEMENTED, dart.call("goLive"))
        // Null means no activity was started.
        assertNull(shadowOf(dart.activity).nextStartedActivity)
    }

    @Test
    fun sendMessageReachesDartAsStatus() {
        AlivePushPlugin.sendMessage("{\"code\": 1}")
        assertEquals(listOf("status {msg={\"code\": 1}}"), dart.heard)
    }
}
