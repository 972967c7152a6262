package d.d.b.d.a.f;

/** Stand-in for the store's in-app update service, which cannot be had here: completion listener of a task. */
public interface a<T> {
    void b(e_2<T> task);
}
