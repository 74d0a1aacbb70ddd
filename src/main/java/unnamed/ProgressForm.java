/*
 * Builds a Form holding a non-interactive Gauge and an optional status line, and can add a cancel
 * command. It is shown through a Navigator so the application is told of the switch. Progress
 * updates outside the gauge's range are ignored, and the status item is created the first time it
 * is needed.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

final public class ProgressForm {
    public Form form;
    public Gauge gauge;
    public StringItem statusItem;
    public Command cancelCommand = null;

    public ProgressForm(String title, String gaugeLabel, int gaugeMax, int gaugeValue, String statusText, String cancelLabel) {
        this(title, gaugeLabel, gaugeMax, gaugeValue, statusText);
        // Command type 3 is Command.CANCEL, priority 1; the listener set through
        // setCommandListener receives it.
        this.cancelCommand = new Command(cancelLabel, 3, 1);
        this.form.addCommand(this.cancelCommand);
    }

    public ProgressForm(String title, String gaugeLabel, int gaugeMax, int gaugeValue, String statusText) {
        // The false argument makes the gauge non-interactive, so only setProgress changes it.
        this.gauge = new Gauge(gaugeLabel, false, gaugeMax, gaugeValue);
        if (statusText != null) {
            this.statusItem = new StringItem(null, statusText);
        }

        this.form = new Form(title);
        this.form.append(this.gauge);
        if (this.statusItem != null) {
            this.form.append(this.statusItem);
        }

    }

    public final void setProgress(int progress) {
        // With a maximum of 100, calls with 150 or -1 are silently dropped and the gauge keeps its
        // previous value.
        if (progress <= this.gauge.getMaxValue() && progress >= 0) {
            this.gauge.setValue(progress);
        }

    }

    public final void setStatus(String status) {
        if (this.statusItem != null) {
            this.statusItem.setText(status);
        } else {
            // A form built without status text gets the item on the first call. It is appended
            // after the gauge, and later calls only update its text.
            this.statusItem = new StringItem(null, status);
            this.form.append(this.statusItem);
        }

    }

    public final void show(Navigator navigator) {
        navigator.show(this.form);
    }

    public final void setCommandListener(CommandListener l) {
        if (this.form != null) {
            this.form.setCommandListener(l);
        }

    }

    public final void clearCommandListener() {
        this.form.setCommandListener(null);
    }
}
