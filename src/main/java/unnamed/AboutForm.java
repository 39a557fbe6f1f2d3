/*
 * A titled form with a Back command that returns the display to whichever screen the caller stored
 * in previousScreen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class AboutForm extends Form implements CommandListener {

	/**
	 * Command type 2 is Command.BACK, at priority 1.
	 */
	private Command backCommand = new Command("Back", 2, 1);
	public MIDlet midlet;
	public String text = "";
	public int year;
	public Displayable previousScreen;

	private AboutForm(MIDlet midlet, int year) {
		super("About");
		this.midlet = midlet;
		this.year = year;
		addCommand(backCommand);
		setCommandListener(this);
	}

	public AboutForm(MIDlet midlet) {
		this(midlet, 2011);
	}

	public final void commandAction(Command c, Displayable s) {
		// previousScreen must be set before this form is shown, since Back passes it straight to
		// setCurrent.
		if (c == backCommand)
			Display.getDisplay(midlet).setCurrent(previousScreen);
	}
}
