package unnamed;

/**
 * Resource ids (raw), aliases of the generated R fields.
 */
public final class RawResources {
    public static final int encryptionData = R.raw.encryption_data;
}
