package unnamed

import java.io.IOException

/**
 * App details plus session state. The four state fields are nullable and can still be set after
 * construction.
 */
class AppStateInfo : com.bugsnag.android.a {

    /**
     * Each may be null and is passed on as it is when written.
     */
    var duration: Number?
    var durationInForeground: Number?
    var inForeground: Boolean?
    var isLaunching: Boolean?

    /**
     * @param binaryArch the binaryArch of the app
     * @param buildUuid the buildUUID of the app
     * @param codeBundleId the codeBundleId of the app
     * @param id the id of the app
     * @param releaseStage the releaseStage of the app
     * @param type the type of the app
     * @param version the version of the app
     * @param versionCode the versionCode of the app
     * @param duration the length of the session
     * @param durationInForeground the length of time the user has spent in the foreground in the session
     * @param inForeground whether the user is interacting with the app
     * @param isLaunching whether the app is laucnhing or not
     */
    constructor(
        binaryArch: String?,
        id: String?,
        releaseStage: String?,
        version: String?,
        codeBundleId: String?,
        buildUuid: ValueHolder2<String>?,
        type: String?,
        versionCode: Number?,
        duration: Number?,
        durationInForeground: Number?,
        inForeground: Boolean?,
        isLaunching: Boolean?
    ) : super(
        binaryArch, id, releaseStage, version,
        codeBundleId, buildUuid, type, versionCode
    ) {
        this.duration = duration
        this.durationInForeground = durationInForeground
        this.inForeground = inForeground
        this.isLaunching = isLaunching
    }

    /**
     * The base class step runs first, then each state field is written under its own property name
     * in a fixed order.
     */
    @Throws(IOException::class)
    override fun i(writer: com.bugsnag.android.D) {
        super.i(writer)
        writer.j("duration").p0(duration)
        writer.j("durationInForeground").p0(durationInForeground)
        writer.j("inForeground").a0(inForeground)
        writer.j("isLaunching").a0(isLaunching)
    }

    /**
     * Produces an AppStateInfo
     *
     * @param config BugsnagCallbackConfig
     * @param binaryArch the binaryArch of the app
     * @param id the id of the app
     * @param releaseStage the releaseStage of the app
     * @param version the version of the app
     * @param codeBundleId the codeBundleId of the app
     * @param duration the length of the session
     * @param durationInForeground the length of time the user has spent in the foreground in the session
     * @param inForeground whether the user is interacting with the app
     * @param isLaunching whether the app is laucnhing or not
     */
    constructor(
        config: BugsnagCallbackConfig,
        binaryArch: String?,
        id: String?,
        releaseStage: String?,
        version: String?,
        codeBundleId: String?,
        duration: Number?,
        durationInForeground: Number?,
        inForeground: Boolean?,
        isLaunching: Boolean?
    ) : this(
        binaryArch, id, releaseStage, version, codeBundleId,
        config.buildUuid,
        config.appType, config.versionCode, duration,
        durationInForeground, inForeground, isLaunching
    )
}
