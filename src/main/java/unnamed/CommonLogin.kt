package unnamed

/** The common-login client that lock screens and the account service name CommonLogin. */
typealias CommonLogin = CommonLoginSync
