package unnamed

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import com.roomsyria.chat.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: MainActivity under Robolectric on a device with a built-in mic,
 * earpiece and speaker, and this class as the Dart side. Left out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val audioManager = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val outputs = listOf(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 10), device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 11))
        shadowOf(audioManager).setInputDevices(listOf(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, 1, input = true)))
        shadowOf(audioManager).setOutputDevices(outputs)
        shadowOf(audioManager).setAvailableCommunicationDevices(outputs)
        val messenger = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger
        messenger.dartListener = { channel, method, arguments -> println("Dart side received $method on $channel: $arguments") }
        shadowOf(Looper.getMainLooper()).idle()
        val channel = "roomsyria/audio_devices"
        println("getDevices -> " + messenger.call(channel, "getDevices", null))
        println("setDevice output 11 -> " + messenger.call(channel, "setDevice", mapOf("kind" to "output", "id" to "11")))
        // Robolectric's audio manager does not report the change itself, as a device's would.
        shadowOf(audioManager).callOnCommunicationDeviceChangedListeners(audioManager.communicationDevice)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
