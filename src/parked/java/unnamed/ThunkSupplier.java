/*
 * Zero-argument Kotlin function that returns MutableProperty3Accessor.wrapSetter for the stored
 * accessor, computing it again on each invoke.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/** Simple wrapper class over an {@see MutableProperty3Accessor}. */
public class ThunkSupplier implements Function0 {

  public final MutableProperty3Accessor presenter;

  public ThunkSupplier(MutableProperty3Accessor presenter) {
    this.presenter = presenter;
  }

  @Override
  public Object invoke() {
    return MutableProperty3Accessor.wrapSetter(presenter);
  }
}
