package unnamed

/** The billing vendor's side of a failed purchase call. */
class Billing {
    /** The vendor's response code and its debug message. */
    class Error(val code: Int, val message: String?)
}
