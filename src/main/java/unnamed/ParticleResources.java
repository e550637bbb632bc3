package unnamed;

/**
 * Resource ids (drawable), aliases of the generated R fields.
 */
public final class ParticleResources {
    public static final int fallbackParticle = R.drawable.fallback_particle;
}
