package unnamed

class SecretDoorPresenter(
  private val secretDoorSettings: SecretDoorSettings,
  private val analytics: Analytics,
) : BasePresenter<AppDisguiseView>() {

  override fun attachView(view: AppDisguiseView) {
    super.attachView(view)
    view.setOptions(SecretDoor.entries.toTypedArray())
    view.showSecretDoor(secretDoorSettings.secretDoorType)
  }

  fun changeSecretDoor(secretDoorType: SecretDoorType, launcherName: String) {
    // Choosing the current type does nothing.
    if (secretDoorType != secretDoorSettings.secretDoorType) {

      // If either the current or the new type has no launcher alias, it returns before any prompt.
      val from = mapToLauncherAlias(secretDoorSettings.secretDoorType) ?: return
      val to = mapToLauncherAlias(secretDoorType) ?: return
      // The setting is saved only after both confirmations. The event carries launcherName, not
      // the type.
      view?.confirmSecretDoorChange(secretDoorType) {
        view?.confirmLauncherChange(from, to) {
          secretDoorSettings.setSecretDoorType(secretDoorType)
          UserPropertiesRecorder.recordSecretDoor(analytics, secretDoorSettings)
          view?.showSecretDoor(secretDoorType)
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
