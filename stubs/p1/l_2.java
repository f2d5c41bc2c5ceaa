// Stand-in for the ads SDK's load error.
package p1;

public class l_2 extends b_2 {}
