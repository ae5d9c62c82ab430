/*
 * Receives a token in order to release it.
 */
package registry;

public interface Sink {
    void release(Token token);
}
