package d.d.b.d.a.f;

/** Stand-in for the store's in-app update service, which cannot be had here: failure listener of a task. */
public interface b_2 {
    void a(Exception e);
}
