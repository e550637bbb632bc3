/*
 * Lets the user pick a launcher disguise; attaching shows every SecretDoor entry and selects the
 * stored type. Changing to a different type that has a launcher alias first shows a tutorial, then
 * a confirmation from the old alias to the new one. Only on confirmation does it store the type,
 * record it as a user property, update the selection and track the event.
 */
package unnamed

class SecretDoorPresenter(
  private val secretDoorSettings: SecretDoorPreferences,
  private val analytics: Analytics,
) : BasePresenter<AppDisguiseView>() {

  override fun attachView(view: AppDisguiseView) {
    super.attachView(view)
    view.showDisguises(SecretDoor.entries.toTypedArray())
    view.selectDoorType(secretDoorSettings.secretDoorType)
  }

  fun changeSecretDoor(secretDoorType: SecretDoorType, launcherName: String) {
    // Choosing the type that is already stored does nothing.
    if (secretDoorType != secretDoorSettings.secretDoorType) {

      // If the new type has no launcher alias, it returns before any prompt. A current type
      // without one (NONE) goes from the app's own launcher entry.
      val from = mapToLauncherAlias(secretDoorSettings.secretDoorType)
      val to = mapToLauncherAlias(secretDoorType) ?: return
      view?.showSecretDoorTutorial(secretDoorType) {
        view?.confirmDisguise(from, to) {
          secretDoorSettings.secretDoorType = secretDoorType
          UserPropertiesRecorder.recordSecretDoor(analytics, secretDoorSettings)
          view?.selectDoorType(secretDoorType)
          analytics.trackEvent(AnalyticsEvent2.settingsSecrectDoorOn, "type" to launcherName)
        }
      }
    }
  }

  private fun mapToLauncherAlias(secretDoorType: SecretDoorType): SecretDoor? {
    return when (secretDoorType) {
      SecretDoorType.SCANNER -> SecretDoor.KSCANNER
      SecretDoorType.CALCULATOR -> SecretDoor.KALCULATOR
      else -> null
    }
  }

}
