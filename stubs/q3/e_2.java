// Stand-in for the consent SDK's form error.
package q3;

public class e_2 {}
