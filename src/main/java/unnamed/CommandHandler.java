/*
 * Callback interface that receives an LCDUI Command along with the Widget it came from.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public interface CommandHandler
{
	public void onCommand(Command command, Widget source);
}
