package unnamed

/** The same type as [ImageSource]: an item that can be imported. */
typealias Photo = ImageSource
