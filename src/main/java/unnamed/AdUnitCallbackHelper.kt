@file:JvmName("AdUnitCallbackHelper")

package unnamed

import com.ironsource.k2
import com.ironsource.r1

// No-op.
fun noOpAdCallback(callback: k2?) = Unit

// No-op.
fun setAdUnitCallback(callback: k2?, adUnitCallback: r1) {
}
