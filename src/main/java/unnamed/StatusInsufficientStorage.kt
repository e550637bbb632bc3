package unnamed

/** Status while the download waits for more free storage (or for the account to allow syncing). */
object StatusInsufficientStorage : AbstractBase2()
