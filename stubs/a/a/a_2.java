package a.a;

/**
 * Stand-in for the obfuscated permission helper's request callback (package a.a, not served by
 * any registry): a() goes on with a permission request after a rationale.
 */
public interface a_2 {
	void a();
}
