package unnamed;

import java.util.Hashtable;

/** Receives the parts of a document that XmlParser reads. */
public interface XmlHandler {
	public void reset() throws Exception;

	public void startElement(String name, Hashtable attributes) throws Exception;

	public void characters(String text) throws Exception;

	public void endElement(String name) throws Exception;

	/** Called at the end of the document. */
	public void dispose() throws Exception;
}
