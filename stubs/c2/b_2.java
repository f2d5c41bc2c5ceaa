// Stand-in for the ads SDK's rewarded ad load callback.
package c2;

public interface b_2 {
    void a(p1.l_2 loadAdError);

    void b(Object ad);
}
