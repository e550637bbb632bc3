/*
 * Builds two Bugsnag components on a background task service. Each is wrapped in a
 * ThreadSafeFuture and submitted as soon as this object is constructed. The second component
 * receives the first future, so it can depend on the first component's result.
 */
package unnamed

@Suppress("LeakingThis")
class BugsnagServices(f: ContextHolder, configModule: ConfigModule,
                      h: com.bugsnag.android.g, k: TaskService, i: BugsnagSetup, g: SystemServices2,
                      j: com.bugsnag.android.I, callbackState: BugsnagConfig): BackgroundTask(k) {
    private val configuration = configModule.config // 获取配置
    /**
     * The future reads configuration, so configuration must be assigned first. Submission happens
     * during construction, while this instance is still being built.
     */
    private val eventCapture = (object : ThreadSafeFuture<com.bugsnag.android.C?>() {
                override fun compute(): com.bugsnag.android.C? =
                        if (ErrorCategory.INTERNAL_ERRORS in configuration.enabledErrorCategories)
                            com.bugsnag.android.C(f.context,
                                    configuration.logger,
                                    configuration,
                                    g.storageManager,
                                    h.g(),
                                    h.h(),
                                    i.sessionTracker,
                                    j, k)
                        else null
            }).also { service.submit(taskType, it) } // 提交到后台任务
    /**
     * The future is public and built from eventCapture. It is submitted to the same service and
     * task type as eventCapture.
     */
    val sessionCapture = (object : ThreadSafeFuture<com.bugsnag.android.x>() {
                override fun compute(): com.bugsnag.android.x =
                        com.bugsnag.android.x(configuration, configuration.logger, j,
                                k, eventCapture, callbackState)
            }).also { service.submit(taskType, it) }
}
