// Stand-in for the ads SDK's ad error.
package p1;

public class b_2 {}
