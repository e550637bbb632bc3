/*
 * Prunes account records. One function deactivates other applications' active registrations for a
 * package on this device, and the other removes repeated emails under one pin.
 */
package unnamed

fun ContextAccount.clearPackageSelection(packageName: String) {
    val currentRecordLocus = unsyncedRecord
    recordsObservable.ofType(AppRegistration::class.java)
        .blockingIterable()
        .filter {
            it.deviceId == currentRecordLocus.deviceId &&
                    it.applicationId != currentRecordLocus.applicationId &&
                    it.packageName == packageName &&
                    it.active
        }
        .forEach {
            it.active = false
        }
}

fun ContextAccount.removeDuplicatePins(pin: String) {
    val pins = getEmailRecords(false, pin)
    val existingPins: HashSet<String> = HashSet(pins.size)
    pins.forEach {
        // HashSet.add returns false for an email already seen, so the first record per email stays
        // and every later one is removed.
        if (!existingPins.add(it.email)) {
            removeRecord(it)
        }
    }
}
