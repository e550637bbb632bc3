package unnamed

/**
 * This exception is thrown when a feature is not implemented.
 */
public class NotImplementedException public constructor(
    message: String = "An operation is not implemented."
) : Error(message)
