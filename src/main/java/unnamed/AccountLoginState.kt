package unnamed

/** The account login states under the names other parts use (see LoginStage). */
typealias AccountLoginState = LoginStage

typealias LoginState = LoginStage
