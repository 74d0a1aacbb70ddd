package unnamed;

public final class StringPair2 {

    public String value;

    public String key;

    public StringPair2(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
