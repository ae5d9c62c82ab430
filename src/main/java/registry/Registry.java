/*
 * Keeps a sink and a map of tokens by integer id; holder refers to the registry itself.
 */
package registry;

import java.util.HashMap;

public final class Registry {
    public final Registry holder = this;
    public Sink sink;
    public final HashMap<Integer, Token> tokens = new HashMap<>();
}
