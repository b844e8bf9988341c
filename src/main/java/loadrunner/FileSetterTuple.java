package loadrunner;

import javax.swing.JButton;
import javax.swing.JLabel;

/** for ease of use, stores all the things needed to modify a file with a button */
public class FileSetterTuple
{
	public JButton button;
	public JLabel label;
	public JLabel valueLabel;
	public String value;

	/**
	 * how long the constructed label can get before we
	 * quit adding stuff to it.
	 */
	public static final int MAXSTRINGLEN = 50;

	public FileSetterTuple(JButton button2, JLabel label2, JLabel value2, String defValue)
	{
		button = button2;
		label = label2;
		valueLabel = value2;
		// setValue runs here, so the value label shows defValue as soon as the tuple is built. A
		// null defValue throws NullPointerException.
		value = defValue;

		/** set up with default value */
		setValue(value);
	}


	public void setValue(String newvalue)
	{
		value = newvalue;

		/** keep only the tail if too long */
		String showvalue = newvalue;
		// Only the display is shortened; value keeps the full string. A 60-character path shows as
		// "..." plus its last 50 characters.
		if (showvalue.length() > MAXSTRINGLEN)
			showvalue = "..."+showvalue.substring(showvalue.length() - MAXSTRINGLEN);

		valueLabel.setText(showvalue);
	}
}
