package unnamed

/** The app disguise settings: the disguises to pick from, the tutorial and the launcher change. */
interface AppDisguiseView : BaseView {
    fun showDisguises(appDisguises: Array<SecretDoor>)
    fun selectDoorType(secretDoorType: SecretDoorType)
    fun showSecretDoorTutorial(secretDoorType: SecretDoorType, onDone: () -> Unit)
    fun confirmDisguise(beforeDisguise: SecretDoor?, afterDisguise: SecretDoor, onConfirmed: () -> Unit)
}
