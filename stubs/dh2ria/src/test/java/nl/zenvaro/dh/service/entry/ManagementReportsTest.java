package nl.zenvaro.dh.service.entry;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.welrito.swing.DesktopIcon;

/**
 * managementRapportage=true in runtime.properties (read from the working directory) adds the two project management
 * reports to the four of every user.
 */
public class ManagementReportsTest extends EntryFormTestSupport
{
	private final File iRuntimeProperties = new File("runtime.properties");

	@Test
	public void runtimePropertiesAddTheManagementReports() throws Exception
	{
		Files.writeString(iRuntimeProperties.toPath(), "managementRapportage=true\n");
		startOn(MONDAY);
		assertEquals(6, (int) onEdt(() -> count(DesktopIcon.class, iForm)));
	}

	@After
	public void removeRuntimeProperties()
	{
		iRuntimeProperties.delete();
	}

	private static int count(Class<?> pClass, Container pContainer)
	{
		int lCount = 0;
		for (Component lComponent : pContainer.getComponents())
		{
			lCount += pClass.isInstance(lComponent) ? 1 : lComponent instanceof Container ? count(pClass, (Container) lComponent) : 0;
		}
		return lCount;
	}
}
