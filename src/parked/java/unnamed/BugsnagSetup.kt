/*
 * Sets up background work from a config module: it keeps the module's config, builds a notifier
 * from it, and creates a future that is submitted at once to the background task service.
 */
package unnamed

import com.bugsnag.android.d

internal class BugsnagSetup(
    configModule: ConfigModule,
    storageModule: com.bugsnag.android.V,
    client: d,
    bgTaskService: TaskService,
    callbackState: BugsnagConfig
) : BackgroundTask(bgTaskService) {

  private val config: BugsnagCallbackConfig = configModule.config

  val notifier: com.bugsnag.android.E = com.bugsnag.android.E(config)

  /**
   * Declared after config, so config is already set when the future, which reads outer.config, is
   * created and submitted during construction.
   */
  val sessionTask: ThreadSafeFuture<com.bugsnag.android.P> =
      SessionTaskImpl(client, this, callbackState, storageModule, bgTaskService).also { task ->
        service.submitTask(taskType, task)
      }

  private class SessionTaskImpl(
      private val client: d,
      private val outer: BugsnagSetup,
      private val callbackState: BugsnagConfig,
      private val storageModule: com.bugsnag.android.V,
      private val bgTaskService: TaskService
  ) : ThreadSafeFuture<com.bugsnag.android.P>() {

    override fun compute(): com.bugsnag.android.P {
      client.j()
      return com.bugsnag.android.P(outer.config,
          callbackState,
          client,
          storageModule.f(),
          outer.config.logger,
          bgTaskService)
    }
  }
}
