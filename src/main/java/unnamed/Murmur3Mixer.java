package unnamed;

public final class Murmur3Mixer {

  /** Mixes a single 32-bit block as in the Murmur3 hash. */
  public static int mixK1(int k1) {
    // Multiplying by a long and assigning back keeps the low 32 bits, which matches an int
    // multiply.
    k1 *= 0xcc9e2d51L;
    k1 = Integer.rotateLeft(k1, 15);
    k1 *= 0x1b873593;
    return k1;
  }
}
