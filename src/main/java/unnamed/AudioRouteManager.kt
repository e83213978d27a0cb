/*
 * Exposes the device's audio inputs and outputs over a method channel and lets the caller switch
 * the call output. On API 31 and later it reports communication devices through
 * CommunicationDeviceController. On older releases it works out the active output from the
 * speakerphone state, the call mode and the connected devices, and switches only by toggling the
 * speakerphone. setRoute remembers the speakerphone state it first overrode, so an empty id can
 * put it back. Route changes call changed(), which merges them into one pending run of
 * updateRunnable on the main thread; dispose unregisters and detaches what construction set up.
 */
package unnamed

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.roomsyria.chat.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * إدارة مُدخلات/مُخرجات الصوت عبر قناة المنصة.
 */
class AudioRouteManager(
    activity: MainActivity,
    binaryMessenger: BinaryMessenger,
) {
    /**
     * Obtained once from the activity; legacy queries and every speakerphone change go through
     * this instance.
     */
    @JvmField
    val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    @JvmField
    val channel = MethodChannel(
        binaryMessenger,
        "roomsyria/audio_devices",
    )
    @JvmField
    var disposed = false

    /** حالة مكبّر الصوت قبل أول تبديل من التطبيق. */
    @JvmField
    var savedSpeakerphone: Boolean? = null

    /** آخر حالة لمكبّر الصوت ضبطها التطبيق. */
    @JvmField
    var appliedSpeakerphone: Boolean? = null

    /**
     * Bound to the main looper, so device callbacks registered with it and the merged update both
     * run on the main thread.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val updateRunnable = MergedRunnable(5, this)
    @JvmField
    val deviceCallback = AudioDevicesCallback(this)

    /** تفعيل التوجيه الآمن في الإصدارات الحديثة (API 31+). `null`:يبقى المسار القديم. */
    @JvmField
    val communicationHelper: CommunicationDeviceController? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Is handed changed, so any update it triggers through that reference shares the same
            // single pending post as setRoute.
            CommunicationDeviceController(activity, audioManager, this::changed)
        } else {
            null
        }

    /**
     * Runs after every property initializer above, so deviceCallback, handler and
     * communicationHelper already exist when they are registered here.
     */
    init {
        audioManager.registerAudioDeviceCallback(deviceCallback, handler)
        channel.setMethodCallHandler(MergedCallHandler(4, this))
    }

    /** يجدول تحديثًا واحدًا على الخيط الرئيسي. */
    fun changed() {
        // Dropping any pending post first turns a burst of calls into one run of updateRunnable;
        // three changes within one main-thread turn post it once.
        handler.removeCallbacks(updateRunnable)
        handler.post(updateRunnable)
    }

    fun dispose() {
        disposed = true
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        // On API 31+ the helper's listener is removed, and the communication device is cleared
        // only when helper.flag is true; older releases restore the speakerphone through setRoute
        // with an empty id instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val helper = communicationHelper
            if (helper != null) {
                val manager = helper.primary as AudioManager
                manager.removeOnCommunicationDeviceChangedListener(helper.secondary as CommunicationDeviceListener)
                if (helper.flag) {
                    manager.clearCommunicationDevice()
                }
            }
        } else {
            // setRoute ends by calling changed(), which posts updateRunnable; the removeCallbacks
            // below must come after this call to cancel that post.
            setRoute("output", "")
        }
        handler.removeCallbacks(updateRunnable)
        // Clearing the handler last stops further method calls from reaching this object.
        channel.setMethodCallHandler(null)
    }

    /**
     * Sorts outputs into a speaker, an earpiece and one external route, giving -1 wherever a type
     * is missing or ambiguous. External means the wired, USB, hearing-aid and line types, unless
     * Bluetooth SCO is on; in that case the single SCO output is used instead. externalConnected
     * is true when SCO is on or any external device exists, even if externalId is -1.
     */
    fun resolveRoutes(list: List<AudioDeviceInfo>): OutputRoutes {
        val external = list.filter { it.type in HEADPHONE_TYPES }
        val bluetoothScoOn = audioManager.isBluetoothScoOn
        val externalId = if (bluetoothScoOn) {
            findUniqueDeviceId(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, list)
        } else {
            // Two wired headsets make singleOrNull return null, so externalId is -1 while
            // externalConnected below is still true.
            external.singleOrNull()?.id ?: NONE
        }
        return OutputRoutes(
            findUniqueDeviceId(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, list),
            findUniqueDeviceId(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, list),
            externalId,
            bluetoothScoOn || external.isNotEmpty(),
            audioManager.isSpeakerphoneOn,
        )
    }

    /** معرّف فارغ يعيد مكبّر الصوت إلى حالته قبل التبديل. */
    fun setRoute(kind: String, id: String) {
        // An empty id ends the override, and both fields are cleared either way. The saved state
        // is restored only if the speakerphone still matches what this class last set. Example:
        // saved false and applied true, speakerphone now true, gives false; if something else
        // already turned it off, it is left alone.
        if (id.isEmpty()) {
            val saved = savedSpeakerphone
            if (saved != null && audioManager.isSpeakerphoneOn == appliedSpeakerphone) {
                audioManager.isSpeakerphoneOn = saved
            }
            savedSpeakerphone = null
            appliedSpeakerphone = null
        } else {
            // Only outputs can be chosen; any other kind reports a failure through Failures.fail
            // and returns without touching the speakerphone or calling changed().
            if (kind != "output") {
                Failures.fail("\u064a\u062e\u062a\u0627\u0631 \u0627\u0644\u0646\u0638\u0627\u0645 \u0627\u0644\u0645\u064a\u0643\u0631\u0648\u0641\u0648\u0646 \u0639\u0644\u0649 \u0647\u0630\u0627 \u0627\u0644\u0625\u0635\u062f\u0627\u0631")
                return
            }
            // Routes are recomputed from every current output, without the isIgnored filter that
            // describeDevices applies.
            val routes = resolveRoutes(audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).toList())
            // An id that is not a number becomes NONE.
            val deviceId = id.toIntOrNull() ?: NONE
            // A rejected id reports a failure and returns early, leaving the speakerphone and
            // saved state unchanged.
            if (!routes.canSelect(deviceId)) {
                Failures.fail("\u0647\u0630\u0627 \u0627\u0644\u0645\u0633\u0627\u0631 \u064a\u062f\u064a\u0631\u0647 \u0646\u0638\u0627\u0645 \u0623\u0646\u062f\u0631\u0648\u064a\u062f")
                return
            }
            // Any accepted id other than the speaker turns the speakerphone off: with speakerId 2
            // and earpieceId 3, id "2" gives true and id "3" gives false.
            val speakerOn = deviceId == routes.speakerId
            // The pre-override state is captured only on the first switch, so after repeated
            // switches the original value is still the one restored.
            if (savedSpeakerphone == null) {
                savedSpeakerphone = audioManager.isSpeakerphoneOn
            }
            audioManager.isSpeakerphoneOn = speakerOn
            appliedSpeakerphone = speakerOn
        }
        // Both branches end here, scheduling one run of updateRunnable.
        changed()
    }

    /**
     * Builds the description map: the input and output lists, the selected ids as strings or null,
     * and whether each side can be selected. Both branches leave out inputs that
     * AudioDeviceInfos.isIgnored rejects.
     */
    fun describeDevices(): Map<String, Any?> {
        val inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS).filter { !AudioDeviceInfos.isIgnored(it) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val helper = communicationHelper
            if (helper != null) {
                val manager = helper.primary as AudioManager
                val outputs = manager.availableCommunicationDevices
                val current = manager.communicationDevice
                // Each input is paired with the communication device that findMatchingDevice
                // returns for it, or null; an input is described as selectable exactly when it has
                // a pair.
                val pairedOutputs = inputs.associateWith {
                    CommunicationDeviceController.findMatchingDevice(it, ArrayList(inputs), outputs, current)
                }
                val selectedInput = if (current != null) {
                    // The selected input is the one whose pair is the current communication
                    // device; if none or several match, it is null.
                    pairedOutputs.entries.singleOrNull { it.value?.id == current.id }?.key
                } else {
                    null
                }
                return mapOf(
                    "inputs" to inputs.map { AudioDeviceInfos.describe(pairedOutputs[it] != null, it) },
                    "outputs" to outputs.map { AudioDeviceInfos.describe(true, it) },
                    "outputId" to current?.id?.toString(),
                    "inputId" to selectedInput?.id?.toString(),
                    "coupled" to true,
                    "inputSelectable" to pairedOutputs.values.any { it != null },
                    "outputSelectable" to outputs.isNotEmpty(),
                    "note" to "\u064a\u0631\u0628\u0637 \u0623\u0646\u062f\u0631\u0648\u064a\u062f \u0645\u064a\u0643\u0631\u0648\u0641\u0648\u0646 \u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0629 \u0628\u0633\u0645\u0627\u0639\u062a\u0647\u0627. \u0627\u062e\u062a\u064a\u0627\u0631 \u0623\u062d\u062f\u0647\u0645\u0627 \u064a\u063a\u064a\u0651\u0631 \u0645\u0633\u0627\u0631 \u0627\u0644\u0635\u0648\u062a \u0644\u0644\u0627\u062b\u0646\u064a\u0646.",
                )
            }
        }
        val outputs = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).filter { !AudioDeviceInfos.isIgnored(it) }
        val routes = resolveRoutes(outputs)
        val speakerId = routes.speakerId
        val inCall = audioManager.mode == AudioManager.MODE_IN_COMMUNICATION
        val externalConnected = routes.externalConnected
        val speakerOn = routes.speakerphoneOn
        // في الإصدارات القديمة يُستنتج المخرج الحالي من حالة مكبّر الصوت ووضع المكالمة.
        val activeId: Int = if (!speakerOn || externalConnected) {
            // Speakerphone on with nothing external means the speaker; otherwise, outside
            // communication mode, nothing is active. In a call with nothing external the earpiece
            // is active, falling back to the speaker when there is no unique earpiece. An external
            // device with the speakerphone off gives externalId, and with it on gives NONE.
            // Example: MODE_IN_COMMUNICATION, one wired headset with id 9, speakerphone off, gives
            // activeId 9.
            if (inCall) {
                if (!externalConnected) {
                    if (!speakerOn) {
                        val earpieceId = routes.earpieceId
                        if (earpieceId == NONE) speakerId else earpieceId
                    } else {
                        speakerId
                    }
                } else if (!speakerOn) {
                    routes.externalId
                } else {
                    NONE
                }
            } else {
                NONE
            }
        } else {
            speakerId
        }
        // Null when activeId is NONE or is not among the filtered outputs, which maps to no input
        // below.
        val activeType = outputs.firstOrNull { it.id == activeId }?.type
        // المايكروفون المقابل للمخرج الحالي.
        val inputType: Int? = when (activeType) {
            // Built-in outputs pair with the built-in mic; headset, USB and SCO outputs pair with
            // an input of the same type.
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> AudioDeviceInfo.TYPE_BUILTIN_MIC
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> activeType
            else -> null
        }
        // An input is selected only when exactly one input has the mapped type.
        val selectedInput = inputs.singleOrNull { inputType != null && it.type == inputType }
        // Here inputs are never selectable; whether canSelect accepts the speaker id decides both
        // outputSelectable and which note text is sent.
        return mapOf(
            "inputs" to inputs.map { AudioDeviceInfos.describe(false, it) },
            "outputs" to outputs.map { AudioDeviceInfos.describe(routes.canSelect(it.id), it) },
            "inputId" to selectedInput?.id?.toString(),
            "outputId" to (if (activeId == NONE) null else activeId.toString()),
            "coupled" to true,
            "inputSelectable" to false,
            "outputSelectable" to routes.canSelect(speakerId),
            "note" to (
                if (routes.canSelect(speakerId)) {
                    "\u064a\u0645\u0643\u0646 \u0627\u0644\u062a\u0628\u062f\u064a\u0644 \u0628\u064a\u0646 \u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u0623\u0630\u0646 \u0648\u0645\u0643\u0628\u0631 \u0627\u0644\u0635\u0648\u062a. \u064a\u062d\u062f\u062f \u0627\u0644\u0646\u0638\u0627\u0645 \u0645\u064a\u0643\u0631\u0648\u0641\u0648\u0646 \u0627\u0644\u0645\u0643\u0627\u0644\u0645\u0629."
                } else {
                    "\u064a\u062f\u064a\u0631 \u0623\u0646\u062f\u0631\u0648\u064a\u062f \u0647\u0630\u0627 \u0627\u0644\u0645\u0633\u0627\u0631. \u064a\u0645\u0643\u0646 \u062a\u063a\u064a\u064a\u0631 \u0627\u0644\u0633\u0645\u0627\u0639\u0629 \u0627\u0644\u062e\u0627\u0631\u062c\u064a\u0629 \u0645\u0646 \u0625\u0639\u062f\u0627\u062f\u0627\u062a \u0627\u0644\u0646\u0638\u0627\u0645."
                }
                ),
        )
    }

    companion object {
        /**
         * Means no device; as an outputId it is sent as null, never as -1.
         */
        private const val NONE = -1

        /** أنواع المخارج الخارجية: السلكية وUSB ومعينات السمع والخط التناظري. */
        private val HEADPHONE_TYPES = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_USB_ACCESSORY,
            AudioDeviceInfo.TYPE_HEARING_AID,
            AudioDeviceInfo.TYPE_LINE_ANALOG,
        )

        /** معرّف الجهاز الوحيد من هذا النوع، أو -1 إن لم يوجد أو تعدد. */
        @JvmStatic
        fun findUniqueDeviceId(type: Int, list: List<AudioDeviceInfo>): Int =
            list.filter { it.type == type }.singleOrNull()?.id ?: NONE
    }
}
