/*
 * Loads key/value strings from a UTF-8 resource chosen by bundle name and locale and looks them up
 * by key. A static helper returns a colour-inverted copy of an image.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class TextBundle
{
	Hashtable entries;

	
    private TextBundle() {
    }

	static public Image invertImage(Image img) {
		int[] rgb = new int[img.getWidth()*img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());

		// Invert the colors of the image, keeping the alpha channel.
		for (int n = 0; n < rgb.length; n++) {
			// Keeps the alpha byte and subtracts the RGB part from 0xffffff, so 0xFF102030 becomes
			// 0xFFEFDFCF.
			rgb[n] = (rgb[n] & (~0xffffff)) | (0xffffff - (rgb[n] & 0xffffff));
		}
		return Image.createRGBImage(rgb, img.getWidth(), img.getHeight(), true);
	}

	/**
	 * A missing or null ID returns the ID after '#', so null gives "#null".
	 */
	public String getString(String resourceID) {
		if (resourceID == null || !entries.containsKey(resourceID)) {
			return "#" + resourceID;
		}

		return (String) entries.get(resourceID);
	}

    public TextBundle(String bundleName, String locale) {
        entries = new Hashtable();

        // An empty locale selects "/name.res"; otherwise "/name_locale.res", falling back to
        // "/name.res" if that is absent.
        String resourcePath = "/" +
                ((locale.length() > 0) ? bundleName + "_" + locale : bundleName) +
                ".res";

		InputStream is = null;
		InputStreamReader isr = null;
		int lastChar;

		try {
			if ((is = this.getClass().getResourceAsStream(resourcePath)) == null)
				is = this.getClass().getResourceAsStream("/" + bundleName + ".res");

			// Neither the localized nor the default bundle was found.
			if ((is == null)) throw new IOException("Default resource bundle does not exits.");

			isr = new InputStreamReader(is, "UTF-8");
		    boolean nameSection = true;
			StringBuffer key = new StringBuffer();
			StringBuffer value = new StringBuffer();

			// The key runs up to the first '=' and the value takes the rest, later '=' included.
			// '\r' stores the pair and '\n' is dropped, so "a=b=c\r\n" maps "a" to "b=c", and text
			// after the last '\r' is never stored.
			while ((lastChar = isr.read()) != -1)
			{
				if (lastChar == '=' && nameSection)
				    nameSection = false;
			    else if (lastChar == '\n')
				{
					// Line feed, skip it.
				}
				else if (lastChar == '\r')
				{
					nameSection = true;
					// Store & reset string buffers
					entries.put(key.toString(), value.toString());
					key.delete(0, key.length());
					value.delete(0, value.length());
				}
				else
				{
					if (nameSection)
						key.append((char) lastChar);
					else
						value.append((char) lastChar);
				}
			}
		}
		catch (IOException ex)
		{
		    ex.printStackTrace();
		}
		finally
		{
		    try
		    {
		        if (isr != null) isr.close();
		    }
		    catch (IOException exception)
		    {
		        exception.printStackTrace();
		    }

		}
	}
}
