/*
 * Holds a named byte array with a flag saying whether the data is complete.
 */
package unnamed;

public final class FileData {
    public byte[] data;
    public boolean complete;
    public String name;

    public FileData(String name, byte[] data, boolean complete) {
        this.complete = complete;
        this.data = data;
        this.name = name;
    }

    public FileData() {}
}
