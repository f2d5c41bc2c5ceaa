// Stand-in for the consent SDK's request parameters and their builder.
package q3;

public class d_2 {
    public static class a_2 {
        public d_2 a() { return new d_2(); }
    }
}
