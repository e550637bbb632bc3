/*
 * A CodeVerifier whose send and verify calls always fail with IllegalStateException; isVerified
 * reports a settable flag that starts false.
 */
package unnamed

import io.reactivex.Completable

class StubCodeVerifier : CodeVerifier {
    override fun sendEmailCode(email: String): Completable = Completable.error(IllegalStateException())

    override fun verifyCode(code: String): Completable = Completable.error(IllegalStateException())

    override fun isVerified(): Boolean = verified

    var verified: Boolean = false
}
