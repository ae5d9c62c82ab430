/*
 * One process-wide table of string settings. Hashtable synchronizes each call and rejects null
 * keys and values.
 */
package app.webview2;

import java.util.Hashtable;

public final class ConfigStore {
    public static final Hashtable<String, String> settings = new Hashtable<>();
}
