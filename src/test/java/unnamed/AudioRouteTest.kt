/*
 * Robolectric tests that drive the audio-route channel through MainActivity's binary messenger, as
 * the Dart side calls it, and record in events each call the native side makes back. device builds
 * fake AudioDeviceInfo objects by writing their port fields through reflection. start fixes the
 * SDK level and the device lists, launches the activity, drains the main looper and empties
 * events, so each test sees only its own traffic. The tests cover listing and selection on API 35
 * and API 30, update batching and teardown.
 */
package unnamed

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Looper
import com.roomsyria.chat.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** The builder gives every device id 0 and an output type: id, address and direction are set here. */
internal fun device(type: Int, id: Int, address: String = "", input: Boolean = false): AudioDeviceInfo {
    val device = AudioDeviceInfoBuilder.newBuilder().setType(type).build()
    val port = ReflectionHelpers.getField<Any>(device, "mPort")
    if (input) {
        // Input devices store the internal input encoding of type in the port, taken from
        // AudioDeviceInfo's own conversion, so the device reads as an input.
        val internalType = ReflectionHelpers.callStaticMethod<Int>(
            AudioDeviceInfo::class.java, "convertDeviceTypeToInternalInputDevice", ClassParameter.from(Int::class.javaPrimitiveType, type),
        )
        ReflectionHelpers.setField(port, "mType", internalType)
    }
    // The id lives in the port's handle, not in the port; the tests match devices by this id as a
    // string.
    ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(port, "mHandle"), "mId", id)
    // Devices default to an empty address; only the two wired headsets share one.
    ReflectionHelpers.setField(port, "mAddress", address)
    return device
}

/** The audio-route channel, driven through MainActivity and its messenger as the Dart side would. */
@RunWith(RobolectricTestRunner::class)
class AudioRouteTest {
    /**
     * The application's AudioManager, whose shadow start fills and MainActivity then reads.
     */
    private val audioManager = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Inputs use ids 1 and 2 and outputs 10 to 12, so an asserted id list shows which side each
     * device came from.
     */
    private val mic = device(AudioDeviceInfo.TYPE_BUILTIN_MIC, 1, input = true)
    private val headsetMic = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 2, "jack", input = true)
    private val earpiece = device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, 10)
    private val speaker = device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, 11)
    private val headset = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, 12, "jack")
    /**
     * Method and arguments of each call the native side makes to the Dart listener, in arrival
     * order.
     */
    private val events = ArrayList<Any?>()

    @After
    fun restoreSdk() {
        // SDK_INT is static, so a test that lowered it would leak that level into later tests
        // without this reset.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }

    /** Starts MainActivity on the given SDK level; its messenger is the Dart side's. */
    private fun start(sdk: Int = 35): Pair<org.robolectric.android.controller.ActivityController<MainActivity>, BinaryMessenger> {
        // Set before the activity is built, so everything MainActivity creates and each later call
        // sees this level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        val shadow = shadowOf(audioManager)
        shadow.setInputDevices(listOf(mic, headsetMic))
        shadow.setOutputDevices(listOf(earpiece, speaker))
        // The headset is only an available communication device, not an output: on API 35 the
        // outputs list it as 12, and on API 30 it is missing until a test adds it as an output.
        shadow.setAvailableCommunicationDevices(listOf(earpiece, speaker, headset))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val messenger = controller.get().flutterEngine!!.dartExecutor.binaryMessenger
        messenger.dartListener = { _, method, arguments -> events.add(method to arguments) }
        // Startup traffic is drained and discarded, so each test counts only the events it causes.
        idle()
        events.clear()
        return controller to messenger
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The getDevices reply as a map holding inputs, outputs, inputId, outputId and note.
     */
    private fun BinaryMessenger.devices() = call(CHANNEL, "getDevices", null).value as Map<*, *>

    private fun BinaryMessenger.select(kind: String, id: String) = call(CHANNEL, "setDevice", mapOf("kind" to kind, "id" to id))

    /**
     * Reduces a device list to (id, selectable) pairs, the two fields the assertions check.
     */
    private fun ids(list: Any?) = (list as List<*>).map { (it as Map<*, *>)["id"] to it["selectable"] }

    @Test
    fun listsCommunicationDevicesWithPairedInputs() {
        // Set before start, so the first listing already reports the speaker as current.
        audioManager.setCommunicationDevice(speaker)
        val devices = start().second.devices()
        assertEquals(listOf("1" to true, "2" to true), ids(devices["inputs"]))
        assertEquals(listOf("10" to true, "11" to true, "12" to true), ids(devices["outputs"]))
        assertEquals("11", devices["outputId"])
        // The built-in mic pairs with the current built-in output.
        assertEquals("1", devices["inputId"])
        // Only the presence of a note string is checked, not its text.
        assertTrue(devices["note"] is String)
    }

    @Test
    fun selectsCommunicationDeviceByOutputOrPairedInput() {
        val messenger = start().second
        // A device set elsewhere is not cleared by an empty id.
        audioManager.setCommunicationDevice(earpiece)
        messenger.select("output", "")
        assertEquals(earpiece, audioManager.communicationDevice)
        // A null error means the call succeeded.
        assertNull(messenger.select("output", "11").error)
        assertEquals(speaker, audioManager.communicationDevice)
        // An id that matches no device is not an error and leaves the device unchanged.
        assertNull(messenger.select("output", "x").error)
        assertEquals(speaker, audioManager.communicationDevice)
        // The headset mic pairs with the headset output of the same address.
        messenger.select("input", "2")
        assertEquals(headset, audioManager.communicationDevice)
        assertEquals("2", messenger.devices()["inputId"])
        // Unlike the earlier empty id, this one clears the device, which the channel itself set.
        messenger.select("output", "")
        assertNull(audioManager.communicationDevice)
        // An unknown method gets a not-implemented reply.
        assertFalse(messenger.call(CHANNEL, "unknown", null).implemented)
    }

    @Test
    fun listsSpeakerAndEarpieceBeforeApi31() {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        val messenger = start(30).second
        var devices = messenger.devices()
        assertEquals(listOf("10" to true, "11" to true), ids(devices["outputs"]))
        // Before API 31 inputs are listed, but none can be chosen.
        assertEquals(listOf("1" to false, "2" to false), ids(devices["inputs"]))
        // With speakerphone off, the earpiece (10) is the current output; turning it on makes the
        // speaker (11) current.
        assertEquals("10", devices["outputId"])
        assertEquals("1", devices["inputId"])
        audioManager.isSpeakerphoneOn = true
        devices = messenger.devices()
        assertEquals("11", devices["outputId"])
        // A connected headset leaves the route to the system.
        shadowOf(audioManager).addOutputDevice(headset, false)
        devices = messenger.devices()
        // With an external output connected, every output turns unselectable, the speaker and
        // earpiece included, and outputSelectable is false.
        assertEquals(listOf("10" to false, "11" to false, "12" to false), ids(devices["outputs"]))
        assertEquals(false, devices["outputSelectable"])
    }

    @Test
    fun switchesSpeakerAndRestoresItBeforeApi31() {
        // Speakerphone starts on, so the test can check that it is put back.
        audioManager.isSpeakerphoneOn = true
        val messenger = start(30).second
        // Choosing the earpiece turns speakerphone off.
        messenger.select("output", "10")
        assertFalse(audioManager.isSpeakerphoneOn)
        messenger.select("output", "11")
        messenger.select("output", "10")
        // The empty id restores the state found before the first selection (on), not the last
        // choice, the earpiece, which had it off.
        messenger.select("output", "")
        assertTrue(audioManager.isSpeakerphoneOn)
        // Choosing an input is refused before API 31 with an error, whose text is compared
        // exactly.
        assertEquals(
            "\u064a\u062e\u062a\u0627\u0631 \u0627\u0644\u0646\u0638\u0627\u0645 \u0627\u0644\u0645\u064a\u0643\u0631\u0648\u0641\u0648\u0646 \u0639\u0644\u0649 \u0647\u0630\u0627 \u0627\u0644\u0625\u0635\u062f\u0627\u0631",
            messenger.select("input", "1").error,
        )
        // The headset (12), which this route cannot choose, is refused with an error too.
        assertEquals(
            "\u0647\u0630\u0627 \u0627\u0644\u0645\u0633\u0627\u0631 \u064a\u062f\u064a\u0631\u0647 \u0646\u0638\u0627\u0645 \u0623\u0646\u062f\u0631\u0648\u064a\u062f",
            messenger.select("output", "12").error,
        )
        // Neither refusal touched speakerphone, which stays as restored.
        assertTrue(audioManager.isSpeakerphoneOn)
    }

    @Test
    fun deviceChangesGiveOneEventEach() {
        start()
        // A burst of device changes collapses into one pending update.
        shadowOf(audioManager).addInputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET, 3, input = true), true)
        shadowOf(audioManager).addOutputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET, 13), true)
        idle()
        // Two changes made before the looper runs give a single devicesChanged event.
        assertEquals(1, events.size)
        val (method, devices) = events[0] as Pair<*, *>
        assertEquals("devicesChanged", method)
        // The event carries the full input list, with the new USB input 3 after 1 and 2.
        assertEquals(listOf("1", "2", "3"), ids((devices as Map<*, *>)["inputs"]).map { it.first })
        // A communication device change also schedules an update, giving a second event.
        shadowOf(audioManager).callOnCommunicationDeviceChangedListeners(speaker)
        idle()
        assertEquals(2, events.size)
    }

    @Test
    fun teardownClearsDeviceAndStopsEvents() {
        val (controller, messenger) = start()
        messenger.select("output", "11")
        // Destroying the activity clears the communication device that the test set through the
        // channel.
        controller.pause().stop().destroy()
        assertNull(audioManager.communicationDevice)
        shadowOf(audioManager).addInputDevice(device(AudioDeviceInfo.TYPE_USB_HEADSET, 3, input = true), true)
        // A device change after teardown must produce no event.
        idle()
        assertTrue(events.isEmpty())
        // With the handler gone, getDevices is no longer implemented.
        assertFalse(messenger.call(CHANNEL, "getDevices", null).implemented)
    }

    companion object {
        /**
         * The channel name that the activity's manager serves.
         */
        const val CHANNEL = "roomsyria/audio_devices"
    }
}
