/*
 * Records a presence event for a JID with its resource stripped, its creation time, an optional
 * message, a pending flag and a timeout. Equality and hashing use only the JID and the pending
 * flag, so pending and non-pending events for one JID are distinct.
 */
package unnamed;

public final class PresenceEvent
{
	public String jid;
	
	public long timestamp;
	
	public Message message;
	
	public boolean pending = false;
	
	public long timeoutMillis = Long.MAX_VALUE;
	
	public PresenceEvent(Message message)
	{
		this(message.source);
		this.message = message;
	}
	
	public PresenceEvent(String jid)
	{
		this.jid = Buddy.stripResource(jid);
		this.timestamp = System.currentTimeMillis();
	}
	
	public final boolean equals(Object o)
	{
		if (o == this) return true;
		if (o == null) return false;
		if (!(o instanceof PresenceEvent)) return false;
		
		return (jid.equals(((PresenceEvent)o).jid) && pending == ((PresenceEvent)o).pending);
	}
	
	public final int hashCode()
	{
		return (jid.hashCode() * ((pending) ? -1 : 1));
	}
	
	public final boolean isExpired()
	{
		// Only pending events expire, and the default timeout keeps them from expiring.
		return pending && ((System.currentTimeMillis() - timestamp) >= timeoutMillis);
	}
	
	public final String toString()
	{
		return "Event: JID=" + jid + ((message == null) ? "msg=null" : message.toString());
	}
}
