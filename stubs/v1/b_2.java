// Stand-in for the ads SDK's initialisation status.
package v1;

public class b_2 {}
