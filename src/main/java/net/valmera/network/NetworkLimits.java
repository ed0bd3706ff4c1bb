/*
 * Collects shared upper bounds for string lengths, collection sizes and identifiers as constants.
 * The private constructor keeps the class from being instantiated.
 */
package net.valmera.network;

public final class NetworkLimits {
    public static final int MAX_STRING_LENGTH = 1_048_576;
    public static final int MAX_COLLECTION_SIZE = 100_000;
    /**
     * This evaluates to 262,144.
     */
    public static final int MAX_MANAGEMENT_ACTION_LENGTH = 256 * 1024;
    public static final int MAX_REGISTRY_ID_LENGTH = 512;
    public static final int MAX_NAME_LENGTH = 256;
    public static final int MAX_PROFILE_FIELD_LENGTH = 256;
    public static final int MAX_SCANNER_FIELD_LENGTH = 512;
    public static final int MAX_ACTION_ID_LENGTH = 64;

    private NetworkLimits() {
    }
}
