/*
 * Converts an AWT Color to a "#RRGGBBAA" hex string and parses such strings back; fromStringColor
 * also accepts the name of a public Color field and falls back to black.
 */
package nl.zenvaro.util;

import java.awt.Color;

/**
 * Utility class for Colors
 *
 */
public class ColorUtil
{

    public static String toStringColor( Color aColor )
	{
		// Each component is written in base 16 and padded to two characters with '0', so
		// Color(255, 0, 16, 255) becomes "#ff0010ff".
		String s = "#" +
				StringUtil.prepad( Integer.toString(aColor.getRed(),16), 2, '0') +
				StringUtil.prepad( Integer.toString(aColor.getGreen(),16), 2, '0') +
				StringUtil.prepad( Integer.toString(aColor.getBlue(),16), 2, '0') +
				StringUtil.prepad( Integer.toString(aColor.getAlpha(),16), 2, '0')
				;

		return s;
	}


    public static Color fromStringColor( String color )
    {
		// The color?
		if( color.startsWith("#") )
		{
			// The 9-character toStringColor form; in the shorter "#RRGGBB" the alpha is 255.
			return new Color (
				Integer.decode("0x"+color.substring(1,3)).intValue(),
				Integer.decode("0x"+color.substring(3,5)).intValue(),
				Integer.decode("0x"+color.substring(5,7)).intValue(),
				color.length() < 9 ? 255 : Integer.decode("0x"+color.substring(7,9)).intValue() );
		}
		else
		{
			try
			{
				// The field is static, so the instance argument is ignored; "red" yields
				// Color.red.
				return (Color) Color.class.getField( color ).get( Color.black );
			}
			catch(Exception e)
			{
				// Any failure, such as an unknown name or a field that is not a Color, yields
				// black.
				return Color.black;
			}
		}
	}

}
