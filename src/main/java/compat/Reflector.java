package compat;

import java.lang.reflect.Method;

/**
 * Two static slots for reflected methods, both null until assigned.
 */
public final class Reflector {
    public static Method hookMethod;
    public static Method fallbackMethod;
}
