/*
 * Holds a Context and an optional HermeticFileOverrides, exposes them through the FlagsContext
 * getters, and defines equality and hashing over both values.
 */
package unnamed;

import android.content.Context;

public final class FlagsContextImpl extends FlagsContext {

  public final Context context;
  public final HermeticFileOverrides hermeticFileOverrides;

  public FlagsContextImpl(Context context, HermeticFileOverrides hermeticFileOverrides) {
    this.context = context;
    this.hermeticFileOverrides = hermeticFileOverrides;
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public HermeticFileOverrides getHermeticFileOverrides() {
    return hermeticFileOverrides;
  }

  @Override
  public String toString() {
    return "FlagsContext{"
        + "context=" + context.toString() + ", "
        + "hermeticFileOverrides=" + hermeticFileOverrides
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any FlagsContext through its getters, not only this class, so another implementation
    // with equal context and overrides counts as equal.
    if (o instanceof FlagsContext) {
      FlagsContext that = (FlagsContext) o;
      // context must be non-null, because equals, hashCode and toString all call methods on it;
      // overrides may be null, and two null overrides count as equal.
      return this.context.equals(that.getContext())
          && ((this.hermeticFileOverrides == null)
          ? (that.getHermeticFileOverrides() == null)
          : this.hermeticFileOverrides.equals(that.getHermeticFileOverrides()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the two field hashes with the multiplier 1000003 so that equal objects hash alike; a
    // null overrides contributes 0.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.context.hashCode();
    h$ *= 1000003;
    h$ ^= (this.hermeticFileOverrides == null) ? 0 : this.hermeticFileOverrides.hashCode();
    return h$;
  }

}
