package d.d.b.d.a.a;

/** Stand-in for the store's in-app update service, which cannot be had here: the update info; q() is the availability (1: none, 2: available). */
public class a {
    private final int availability;

    public a(int availability) {
        this.availability = availability;
    }

    public int q() {
        return availability;
    }
}
