package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.hardware.camera2.params.StreamConfiguration
import android.hardware.camera2.params.StreamConfigurationDuration
import android.hardware.camera2.params.StreamConfigurationMap
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.Range
import android.util.Rational
import android.util.Size
import android.util.SizeF
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.FileDataSource
import androidx.media3.extractor.DefaultExtractorInput
import androidx.media3.extractor.DiscardingTrackOutput
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.mp4.Mp4Extractor
import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.muxer.BufferInfo
import androidx.media3.muxer.Mp4Muxer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowGLSurfaceView
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The device's camera, a plain stand-in for the host: Robolectric's camera2 shadows given one back camera ([install]) whose
 * capture sessions deliver frames (a plain grey picture on every target surface, a capture result with 3A settled) and
 * whose still captures are a small plain JPEG; with it the parts of the device a camera app needs that Robolectric leaves
 * out: a surface view's surface from the display, an encoder that takes its input from a surface (ShadowDeviceMuxer
 * is the muxer) and a media retriever that reads a real MP4 file ([ShadowRetriever]; [clip] makes one). The same back
 * camera answers the old camera API ([ShadowLegacyCamera]). Its shadows are registered in robolectric.properties.
 */
object DeviceCamera {
    const val ID = "0"
    private val SIZES = listOf(Size(1280, 720), Size(640, 480), Size(320, 240))
    private const val FRAME_NANOS = 33_333_333L
    /** The timestamps of the frames written to each image reader and not yet acquired. */
    private val timestamps = java.util.WeakHashMap<ImageReader, ArrayDeque<Long>>()

    /** Adds the back camera to the device, with the characteristics CameraX reads. */
    fun install() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val c = shadowOf(characteristics)
        c.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        c.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_UNKNOWN)
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 640, 480))
        c.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, Size(640, 480))
        c.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(4.8f, 3.6f))
        c.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(4.0f))
        c.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 0f)
        c.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false)
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AE_MODE_ON))
        c.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF))
        c.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AWB_MODE_AUTO))
        c.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30)))
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(0, 0))
        c.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 1))
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 0)
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 0)
        c.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0)
        c.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        c.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 4f))
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, streams())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(ID, characteristics)
        ShadowCamera.addCameraInfo(ID.toInt(), Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        // The device's encoders for what the camera records: AVC video from a surface; AAC for the recording profile's sound.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.encoder").setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                    profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh; level = MediaCodecInfo.CodecProfileLevel.AVCLevel4 }))
                .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()).build())
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.aac.encoder").setIsEncoder(true)
            .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1))
                .setProfileLevels(arrayOf(MediaCodecInfo.CodecProfileLevel().apply {
                    profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC }))
                .build()).build())
    }

    /** Each size for preview (implementation-defined), YUV and JPEG outputs, at 30 frames a second. */
    private fun streams(): StreamConfigurationMap {
        // The HAL's formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (PRIVATE), YCbCr_420_888.
        val formats = intArrayOf(0x21, 0x22, 0x23)
        val configs = formats.flatMap { f -> SIZES.map { StreamConfiguration(f, it.width, it.height, false) } }.toTypedArray()
        val durations = formats.flatMap { f -> SIZES.map { StreamConfigurationDuration(f, it.width, it.height, FRAME_NANOS) } }.toTypedArray()
        val stalls = formats.flatMap { f -> SIZES.map { StreamConfigurationDuration(f, it.width, it.height, 0L) } }.toTypedArray()
        return StreamConfigurationMap(configs, durations, stalls, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, false)
    }

    /** A plain grey picture of [width] by [height] as a JPEG. */
    fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    /** A clip of [millis] as a camera records it, a real MP4 file's bytes: one 320x240 AVC track of key frames, ten a second. */
    fun clip(millis: Long): ByteArray {
        val file = File.createTempFile("clip", ".mp4")
        FileOutputStream(file).use { out ->
            val muxer = Mp4Muxer.Builder(out).build()
            // The stream's parameter sets (baseline profile, 320x240); each frame is one key slice.
            val track = muxer.addTrack(Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264).setWidth(320).setHeight(240)
                .setInitializationData(listOf(byteArrayOf(0, 0, 0, 1, 0x67, 0x42, 0xc0.toByte(), 0x0d, 0xda.toByte(), 0x05, 0x07, 0xe4.toByte()),
                    byteArrayOf(0, 0, 0, 1, 0x68, 0xce.toByte(), 0x3c, 0x80.toByte()))).build())
            for (timeUs in 0 until millis * 1000 step 100_000) {
                val frame = byteArrayOf(0, 0, 0, 1, 0x65, 0x88.toByte(), 0x80.toByte(), 0)
                muxer.writeSampleData(track, ByteBuffer.wrap(frame), BufferInfo(timeUs, frame.size, C.BUFFER_FLAG_KEY_FRAME))
            }
            muxer.close()
        }
        return file.readBytes().also { file.delete() }
    }

    /**
     * The device's media retriever: Robolectric's, which, given nothing for a file that is a real MP4, reads the file as a
     * device does (with media3's MP4 extractor): its video track's size and rotation and its length.
     */
    @Implements(MediaMetadataRetriever::class)
    class ShadowRetriever : ShadowMediaMetadataRetriever() {
        override fun setDataSource(dataSource: DataSource) {
            super.setDataSource(dataSource)
            if (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null) return
            val name = ReflectionHelpers.getField<String>(dataSource, "dataSource")
            val file = File(if (name.startsWith("file:")) Uri.parse(name).path ?: return else name)
            if (file.isFile) runCatching { read(file) }.getOrNull()?.forEach { (key, value) -> addMetadata(dataSource, key, value) }
        }

        /** The metadata of the MP4 [file], or null if it is none. */
        private fun read(file: File): Map<Int, String>? {
            var video: Format? = null
            var durationUs: Long? = null
            val extractor = Mp4Extractor(SubtitleParser.Factory.UNSUPPORTED, 0)
            extractor.init(object : ExtractorOutput {
                override fun track(id: Int, type: Int): TrackOutput = object : TrackOutput by DiscardingTrackOutput() {
                    override fun format(format: Format) {
                        if (type == C.TRACK_TYPE_VIDEO) video = format
                    }
                }

                override fun endTracks() {}

                override fun seekMap(seekMap: SeekMap) {
                    durationUs = seekMap.durationUs
                }
            })
            val source = FileDataSource()
            val position = PositionHolder()
            var result = Extractor.RESULT_SEEK
            var input: DefaultExtractorInput? = null
            try {
                while (durationUs == null && result != Extractor.RESULT_END_OF_INPUT) {
                    if (result == Extractor.RESULT_SEEK) {
                        source.close()
                        source.open(DataSpec.Builder().setUri(Uri.fromFile(file)).setPosition(position.position).build())
                        input = DefaultExtractorInput(source, position.position, C.LENGTH_UNSET.toLong())
                        if (position.position == 0L && !extractor.sniff(input)) return null
                        input.resetPeekPosition()
                    }
                    result = extractor.read(input!!, position)
                }
            } finally {
                source.close()
            }
            val format = video ?: return null
            return mapOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO to "yes",
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "${format.width}",
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "${format.height}",
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "${format.rotationDegrees}",
                MediaMetadataRetriever.METADATA_KEY_DURATION to "${(durationUs ?: return null) / 1000}")
        }
    }

    /** A capture session of the camera: it answers each request with a frame on its target surfaces and a result. */
    @Implements(CameraCaptureSessionImpl::class, isInAndroidSdk = false)
    class ShadowSession : ShadowCameraCaptureSessionImpl() {
        @RealObject
        private lateinit var session: CameraCaptureSessionImpl
        private var repeating: ScheduledFuture<*>? = null

        @Implementation
        override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor,
                                               callback: CameraCaptureSession.CaptureCallback): Int {
            val sequence = sequences.incrementAndGet().toInt()
            stopRepeating()
            repeating = frames.scheduleAtFixedRate({ frame(request, executor, callback, sequence) }, 0, 33, TimeUnit.MILLISECONDS)
                .also { streams.add(it) }
            return sequence
        }

        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: android.os.Handler?): Int =
            setSingleRepeatingRequest(request, handler?.let { h -> Executor { h.post(it) } } ?: Executor { it.run() },
                callback ?: object : CameraCaptureSession.CaptureCallback() {})

        @Implementation
        override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int =
            captureBurstRequests(listOf(request), executor, callback)

        @Implementation
        protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor,
                                           callback: CameraCaptureSession.CaptureCallback): Int {
            val sequence = sequences.incrementAndGet().toInt()
            frames.execute {
                var last = 0L
                for (request in requests) last = frame(request, executor, callback, sequence)
                executor.execute { callback.onCaptureSequenceCompleted(session, sequence, last) }
            }
            return sequence
        }

        @Implementation
        protected fun stopRepeating() {
            repeating?.let { it.cancel(false); streams.remove(it) }
            repeating = null
        }

        @Implementation
        protected fun abortCaptures() = stopRepeating()

        @Implementation
        override fun close() {
            stopRepeating()
            super.close()
        }

        /** Draws one frame on the request's surfaces and reports it; returns its frame number. */
        private fun frame(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback, sequence: Int): Long {
            val number = frameNumbers.incrementAndGet()
            // Frames are timed on the monotonic clock, as the encoders' clock.
            val timestamp = System.nanoTime()
            executor.execute { callback.onCaptureStarted(session, request, timestamp, number) }
            @Suppress("UNCHECKED_CAST")
            val targets = ReflectionHelpers.callInstanceMethod<Collection<Surface>>(request, "getTargets")
            for (surface in targets) runCatching {
                // An image reader's next image carries the frame's timestamp, which its capture result also gives.
                if (surface.javaClass.name == "org.robolectric.shadows.ShadowImageReader\$FakeSurface") {
                    val reader = ReflectionHelpers.getField<ImageReader>(ReflectionHelpers.getField<Any>(surface, "this\$0"), "imageReader")
                    synchronized(timestamps) { timestamps.getOrPut(reader) { ArrayDeque() }.add(timestamp) }
                }
                ShadowEncoder.forSurface(surface)?.let { it.encode(timestamp / 1000); return@runCatching }
                val canvas = surface.lockCanvas(null)
                canvas.drawColor(Color.GRAY)
                surface.unlockCanvasAndPost(canvas)
            }.onFailure { Log.w("DeviceCamera", "Frame not drawn on $surface", it) }
            val result = result(request, timestamp, number, sequence)
            executor.execute { callback.onCaptureCompleted(session, request, result) }
            return number
        }

        private fun result(request: CaptureRequest, timestamp: Long, number: Long, sequence: Int): TotalCaptureResult {
            val afTriggered = request.get(CaptureRequest.CONTROL_AF_TRIGGER) == CameraMetadata.CONTROL_AF_TRIGGER_START
            val result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                .set(CaptureResult.CONTROL_AE_MODE, request.get(CaptureRequest.CONTROL_AE_MODE) ?: CameraMetadata.CONTROL_AE_MODE_ON)
                .set(CaptureResult.CONTROL_AF_MODE, request.get(CaptureRequest.CONTROL_AF_MODE) ?: CameraMetadata.CONTROL_AF_MODE_OFF)
                .set(CaptureResult.CONTROL_AWB_MODE, request.get(CaptureRequest.CONTROL_AWB_MODE) ?: CameraMetadata.CONTROL_AWB_MODE_AUTO)
                .set(CaptureResult.CONTROL_AE_STATE,
                    if (request.get(CaptureRequest.CONTROL_AE_LOCK) == true) CameraMetadata.CONTROL_AE_STATE_LOCKED else CameraMetadata.CONTROL_AE_STATE_CONVERGED)
                .set(CaptureResult.CONTROL_AF_STATE,
                    if (afTriggered) CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED else CameraMetadata.CONTROL_AF_STATE_INACTIVE)
                .set(CaptureResult.CONTROL_AWB_STATE,
                    if (request.get(CaptureRequest.CONTROL_AWB_LOCK) == true) CameraMetadata.CONTROL_AWB_STATE_LOCKED else CameraMetadata.CONTROL_AWB_STATE_CONVERGED)
                .set(CaptureResult.FLASH_STATE, CameraMetadata.FLASH_STATE_UNAVAILABLE)
                .setSequenceId(sequence)
                .build()
            ReflectionHelpers.setField(result, "mRequest", request)
            ReflectionHelpers.setField(result, "mFrameNumber", number)
            return result
        }

        companion object {
            private val sequences = AtomicLong()
            private val frameNumbers = AtomicLong()
            private val frames: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { Thread(it, "camera").apply { isDaemon = true } }
            private val streams = java.util.concurrent.CopyOnWriteArrayList<ScheduledFuture<*>>()

            /** Between tests: the frames of sessions that stayed open stop. */
            @JvmStatic
            @Resetter
            fun stopStreams() {
                streams.forEach { it.cancel(false) }
                streams.clear()
            }
        }
    }

    /** An image of an image reader the camera wrote to: a JPEG reader's one plane holds the plain picture's bytes. */
    @Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
    class ShadowImage : ShadowImageReader.ShadowSurfaceImage() {
        @RealObject
        private lateinit var image: Any

        override fun setTimeStamp(timestamp: Long) {
            val reader = ReflectionHelpers.getField<ImageReader>(image, "this\$0")
            super.setTimeStamp(synchronized(timestamps) { timestamps[reader]?.removeFirstOrNull() } ?: timestamp)
        }

        @Implementation
        protected fun nativeCreatePlanes(numPlanes: Int, hardwareBufferFormat: Int, usage: Long): Any {
            val reader = ReflectionHelpers.getField<ImageReader>(image, "this\$0")
            val planeClass = Class.forName("android.media.ImageReader\$SurfaceImage\$SurfacePlane")
            fun plane(rowStride: Int, pixelStride: Int, buffer: ByteBuffer) = ReflectionHelpers.callConstructor(planeClass,
                ClassParameter.from(image.javaClass, image), ClassParameter.from(Int::class.javaPrimitiveType, rowStride),
                ClassParameter.from(Int::class.javaPrimitiveType, pixelStride), ClassParameter.from(ByteBuffer::class.java, buffer))
            val w = reader.width
            val h = reader.height
            val planes = when (reader.imageFormat) {
                ImageFormat.JPEG -> listOf(plane(0, 0, ByteBuffer.wrap(jpeg(w, h))))
                ImageFormat.YUV_420_888 -> listOf(plane(w, 1, ByteBuffer.allocateDirect(w * h)),
                    plane(w, 2, ByteBuffer.allocateDirect(w * h / 2)), plane(w, 2, ByteBuffer.allocateDirect(w * h / 2)))
                else -> emptyList()
            }
            val array = java.lang.reflect.Array.newInstance(planeClass, planes.size)
            planes.forEachIndexed { i, p -> java.lang.reflect.Array.set(array, i, p) }
            return array
        }
    }

    /**
     * The back camera through the old camera API, on Robolectric's camera shadow: its focus settles at once and its
     * picture is a plain JPEG of the picture size set; as on a device, the callbacks come on the looper of the thread
     * that opened the camera (the main one if that thread has none) and the preview stops once the picture is taken.
     */
    @Implements(Camera::class)
    class ShadowLegacyCamera : ShadowCamera() {
        @RealObject
        private lateinit var camera: Camera
        private val events = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        private var focusing: Camera.AutoFocusCallback? = null

        @Implementation
        override fun autoFocus(callback: Camera.AutoFocusCallback?) {
            focusing = callback
            events.post { focusing?.let { focusing = null; it.onAutoFocus(true, camera) } }
        }

        @Implementation
        override fun cancelAutoFocus() {
            focusing = null
        }

        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            val size = parameters.pictureSize
            val picture = jpeg(size.width, size.height)
            stopPreview()
            events.post {
                shutter?.onShutter()
                raw?.onPictureTaken(null, camera)
                jpeg?.onPictureTaken(picture, camera)
            }
        }
    }

    /**
     * The display's part for a surface view: once the view is in a window it gets a surface (made as the display makes
     * one, of the size the view asks for or its own) and its holder's callbacks hear of it, as on a device.
     */
    @Implements(SurfaceView::class)
    open class ShadowDisplaySurfaceView : ShadowSurfaceView() {
        @RealObject
        private lateinit var view: SurfaceView
        private val holder = Holder()

        @Implementation
        override fun getHolder(): SurfaceHolder = holder

        override fun getFakeSurfaceHolder(): FakeSurfaceHolder = holder

        @Implementation
        override fun onAttachedToWindow() {
            holder.create(view.width, view.height)
        }

        private class Holder : FakeSurfaceHolder() {
            private var surface: Surface? = null
            private var size: Size? = null

            fun create(width: Int, height: Int) {
                if (surface != null) return
                surface = Surface(SurfaceTexture(false))
                getCallbacks().toList().forEach { it.surfaceCreated(this) }
                val (w, h) = size?.let { it.width to it.height } ?: (width to height)
                emitSurfaceChanged(PixelFormat.RGBA_8888, w, h)
            }

            override fun getSurface(): Surface? = surface

            override fun setFixedSize(width: Int, height: Int) {
                size = Size(width, height)
                if (surface != null) emitSurfaceChanged(PixelFormat.RGBA_8888, width, height)
            }

            override fun getSurfaceFrame(): Rect = size?.let { Rect(0, 0, it.width, it.height) } ?: Rect()
        }
    }

    /**
     * A GL surface view as Robolectric's own shadow keeps it (its GL thread is ended at each reset), under the surface
     * view's shadow above. The host has no GL to draw with, so its renderer gets no surface.
     */
    @Implements(GLSurfaceView::class)
    class ShadowDisplayGLSurfaceView : ShadowDisplaySurfaceView() {
        @RealObject
        private lateinit var glView: GLSurfaceView

        @Implementation
        protected fun __constructor__(context: Context) = track()

        @Implementation
        protected fun __constructor__(context: Context, attrs: AttributeSet?) = track()

        private fun track() {
            ReflectionHelpers.getStaticField<ConcurrentLinkedQueue<WeakReference<GLSurfaceView>>>(ShadowGLSurfaceView::class.java,
                "surfaceViews").add(WeakReference(glView))
        }

        @Implementation
        protected fun onPause() {}

        @Implementation
        protected fun onResume() {}

        @Implementation
        override fun onAttachedToWindow() {}

        companion object {
            @JvmStatic
            @Resetter
            fun endGlThreads() = ShadowGLSurfaceView.reset()
        }
    }

    /**
     * An encoder of the device: Robolectric's codec, which also takes its input from a surface. Each frame the camera
     * draws on that surface becomes one encoded sample (a key frame) with the frame's time; the end of the input stream
     * ends its output.
     */
    @Implements(MediaCodec::class)
    class ShadowEncoder : ShadowMediaCodec() {
        @Implementation
        protected fun native_setInputSurface(surface: Surface) {
            surfaces[surface] = this
        }

        @Implementation
        protected fun createInputSurface(): Surface = Surface(SurfaceTexture(false)).also { native_setInputSurface(it) }

        @Volatile
        private var lastTimeUs = 0L

        @Implementation
        protected fun signalEndOfInputStream() = encode(lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)

        /** Encodes one frame drawn on the input surface at [timeUs]. */
        fun encode(timeUs: Long, flags: Int = MediaCodec.BUFFER_FLAG_KEY_FRAME) {
            // With its input on a surface the codec's own input buffers carry the frames.
            val pending = ReflectionHelpers.getField<MutableList<Int>>(this, "inputBuffersPendingQueuing")
            val index = synchronized(pending) { pending.firstOrNull() } ?: return
            lastTimeUs = timeUs
            val sample = if (flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) ByteArray(0) else byteArrayOf(0, 0, 0, 1, 0x65, 0)
            getBuffer(true, index).apply { clear(); put(sample) }
            native_queueInputBuffer(index, 0, sample.size, timeUs, flags)
        }

        companion object {
            private val surfaces = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Surface, ShadowEncoder>())

            fun forSurface(surface: Surface): ShadowEncoder? = surfaces[surface]

            @JvmStatic
            @Implementation
            protected fun native_createPersistentInputSurface(): Surface =
                ReflectionHelpers.callConstructor(Class.forName("android.media.MediaCodec\$PersistentSurface") as Class<Surface>)

            @JvmStatic
            @Implementation
            protected fun native_releasePersistentInputSurface(surface: Surface) {}
        }
    }
}
