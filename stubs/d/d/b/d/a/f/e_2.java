package d.d.b.d.a.f;

/**
 * Stand-in for the store's in-app update service, which cannot be had here: a task that has already succeeded with its result, so each listener is told at once.
 */
public class e_2<T> {
    private final T result;

    public e_2(T result) {
        this.result = result;
    }

    public e_2<T> d(c_2<T> listener) {
        listener.onSuccess(result);
        return this;
    }

    public e_2<T> a(b_2 listener) {
        return this;
    }

    public e_2<T> b(a<T> listener) {
        listener.b(this);
        return this;
    }
}
