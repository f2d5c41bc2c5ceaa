// Stand-in for the ads SDK's full-screen content callback: b() on dismissal, c(error) on a failure to show.
package p1;

public abstract class k_2 {
    public void b() {}

    public void c(b_2 adError) {}
}
