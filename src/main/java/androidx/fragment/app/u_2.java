package androidx.fragment.app;

public final class u_2 {
}
