package de.javasoft.plaf.synthetica;

import java.text.ParseException;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the commercial Synthetica look and feel base class, which no registry serves. It checks the licence
 * entries that the application puts in UIManager and never accepts one: it holds no key algorithm. So
 * isSupportedLookAndFeel() is false and UIManager.setLookAndFeel refuses it, naming the reason.
 */
public abstract class SyntheticaLookAndFeel extends MetalLookAndFeel
{
	private static final long serialVersionUID = 1L;

	private final String iThemePath;
	private String iRefusal = null;

	public SyntheticaLookAndFeel(String pThemePath) throws ParseException
	{
		// The theme file is never read in this stub; only a null or empty path fails.
		if (pThemePath == null || pThemePath.length() == 0)
		{
			throw new ParseException("no theme path", 0);
		}
		iThemePath = pThemePath;
	}

	@Override
	public String getDescription()
	{
		return "Synthetica stand-in, theme " + iThemePath;
	}

	@Override
	public boolean getSupportsWindowDecorations()
	{
		return true;
	}

	/** The licence check: the reason of the refusal is kept for toString(), which UIManager puts in its exception */
	@Override
	public boolean isSupportedLookAndFeel()
	{
		Object lInfo = UIManager.get("Synthetica.license.info");
		String lKey = UIManager.getString("Synthetica.license.key");
		if (!(lInfo instanceof String[]) || ((String[]) lInfo).length == 0 || lKey == null || lKey.length() == 0)
		{
			iRefusal = "no Synthetica licence";
			return false;
		}
		String lPlaceholders = "";
		for (String lField : (String[]) lInfo)
		{
			if (lField.indexOf('=') < 0 || lField.substring(lField.indexOf('=') + 1).matches("<.*>|[-.]*"))
			{
				lPlaceholders += lField.split("=")[0] + ", ";
			}
		}
		if (lKey.matches("<.*>"))
		{
			lPlaceholders += "key, ";
		}
		iRefusal = lPlaceholders.length() > 0 ? "placeholder licence: " + lPlaceholders.substring(0, lPlaceholders.length() - 2)
				: "licence cannot be verified by the stand-in";
		// Always false in this stub, whereas the real class accepts a valid licence, so
		// setLookAndFeel always throws UnsupportedLookAndFeelException.
		return false;
	}

	@Override
	public String toString()
	{
		return super.toString() + " refused: " + iRefusal;
	}
}
