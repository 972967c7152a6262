package d.d.b.d.a.f;

/** Stand-in for the store's in-app update service, which cannot be had here: success listener of a task. */
public interface c_2<T> {
    void onSuccess(T result);
}
