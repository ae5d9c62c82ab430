package registry;

/**
 * Carries one mutable integer id.
 */
public final class Token {
    public int id;
}
