/*
 * Draws a non-interactive bar with an optional label at each side and an HH:MM:SS clock centered
 * across it. measureContent refreshes the clock before it sizes the bar. The minimum width covers
 * both labels plus spacing, and the preferred width adds room for the time text. Each setter swaps
 * a label and invalidates the bar so that layout runs again.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class StatusBar extends Widget
{
	private LabelItem leftWidget = null;
	private LabelItem rightWidget = null;
	
	public final String getResourceKey() {
		return "taskbar";
	}
	
	private long lastUpdate;
	private String timeText;
	
	public final void measureContent()
	{
		updateClock();
		
		preferredWidth       = 0;
		minContentWidth      = 0;
		preferredHeight      = 0;
		minContentHeight     = 0;
		
		if (leftWidget != null)
			minContentWidth += leftWidget.getOuterWidth();
		if (rightWidget != null)
			minContentWidth += rightWidget.getOuterWidth();
		if (leftWidget != null && rightWidget != null)
			minContentWidth += style.horizontalSpacing;
		
		preferredWidth = minContentWidth + style.font.stringWidth(timeText);
		if (leftWidget != null || rightWidget != null)
			preferredWidth += style.horizontalSpacing;
		
		// Height is the largest of the font height and the labels' outer heights; for example, a
		// 12-pixel font and a 16-pixel label give 16.
		minContentHeight = style.fontHeight;
		if (leftWidget != null && leftWidget.getOuterHeight() > minContentHeight)
			minContentHeight = leftWidget.getOuterHeight();
		if (rightWidget != null && rightWidget.getOuterHeight() > minContentHeight)
			minContentHeight = rightWidget.getOuterHeight();
		
		preferredHeight = minContentHeight;
	}
	
	public final void paintContent(int x, int y, Graphics g)
	{
		// Each label is centered vertically, with the left one at the left edge and the right one
		// flush with the right edge.
		if (leftWidget != null)
			leftWidget.paint(x, y + (getInnerHeight() - leftWidget.getOuterHeight()) / 2, g);
		if (rightWidget != null)
			rightWidget.paint(x + getInnerWidth() - rightWidget.getOuterWidth(),
			                  y + (getInnerHeight() - rightWidget.getOuterHeight()) / 2, g);
		g.setColor(style.fontColor);
		g.setFont(style.font);
		g.drawString(timeText, x + getInnerWidth() / 2, y + (getInnerHeight() - style.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
	}
	
	public final boolean isInteractive()
	{
		return false;
	}
	
	private void updateClock()
	{
		// Skips the rebuild if less than a second has passed; lastUpdate starts at 0, so the first
		// call always builds timeText before it is measured or drawn.
		if (System.currentTimeMillis() - lastUpdate < 1000) return;
		
		lastUpdate = System.currentTimeMillis();
		
		Calendar instance = Calendar.getInstance();
		instance.setTime(new Date(lastUpdate));
		int hours = instance.get(Calendar.HOUR_OF_DAY);
		int minutes = instance.get(Calendar.MINUTE);
		int seconds = instance.get(Calendar.SECOND);
		
		StringBuffer sb = new StringBuffer();
		// Each field is zero-padded to two digits, so 9:05:30 becomes 09:05:30.
		sb.append((hours < 10) ? new StringBuffer().append("0").append(hours).toString() : new Integer(hours).toString())
		.append(":")
		.append((minutes < 10) ? new StringBuffer().append("0").append(minutes).toString() : new Integer(minutes).toString())
		.append(":")
		.append((seconds < 10) ? new StringBuffer().append("0").append(seconds).toString() : new Integer(seconds).toString());
		
		timeText = sb.toString();
		
		invalidate();
	}
	
	public final void setLeftWidget(LabelItem w)
	{
		leftWidget = w;
		invalidate();
	}
	
	public final void setRightWidget(LabelItem w)
	{
		rightWidget = w;
		invalidate();
	}
}
