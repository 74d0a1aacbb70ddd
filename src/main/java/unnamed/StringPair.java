/*
 * A mutable key and value pair, each copied as a new String.
 */
package unnamed;

public final class StringPair {
	public String key;
	public String value;

	public StringPair(String key,
					  String value) {
		this.key = new String(key);
		this.value = new String(value);
	}
}
