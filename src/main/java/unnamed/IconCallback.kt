package unnamed

/** Callback that receives a [ContentCategory] icon. */
interface IconCallback {

    /**
     * Receives the new icon as a ContentCategory value.
     */
    fun onIconChanged(icon: ContentCategory)

}
