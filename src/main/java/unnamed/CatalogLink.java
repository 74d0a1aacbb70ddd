/*
 * Holds one named catalog link and the URL it points to.
 */
package unnamed;

public final class CatalogLink {

    public String url;

    public String name;

    public CatalogLink(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
