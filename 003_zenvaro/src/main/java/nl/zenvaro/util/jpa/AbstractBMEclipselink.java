/*
 * Before first use, scans META-INF/persistence.xml on the class path, collects each listed class
 * that extends this package's AbstractBean into cEntityClasses, and then creates the descriptor
 * event router. Also supplies a fresh map of EclipseLink factory properties, and can attach a
 * history policy to an entity's descriptor.
 */
package nl.zenvaro.util.jpa;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.IOUtil;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.eclipse.persistence.history.HistoryPolicy;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractBMEclipselink extends AbstractBM {
	static Logger log4j=Log4jUtil.createLogger();

  public static final List<Class> cEntityClasses=GenericsUtil.newArrayList();

  protected static final EclipselinkDescriptorEventListenerRouter cEclipselinkDescriptorEventListenerRouter;

  // collect all entity classes listed in the persistence.xml
  static {
	InputStream lPersistenceXmlInputStream=AbstractBMEclipselink.class.getClassLoader().getResourceAsStream("META-INF/persistence.xml");
	try
	{  DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document doc = builder.parse(lPersistenceXmlInputStream);
		NodeList nodes = doc.getElementsByTagName("class");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element lElement=(Element) nodes.item(i);
			// Takes the text of the first child node, so the class name must be written directly
			// inside the class element.
			String lClassname=lElement.getChildNodes().item(0).getNodeValue();
			// The base class itself and any name containing .generated. are skipped before
			// loading, so Class.forName never runs on them.
			if (lClassname.endsWith(".AbstractBean"))
			{
				continue;
			}
			if (lClassname.contains(".generated."))
			{
				continue;
			}
			// Any parse or loading failure, including a missing persistence.xml (a null stream),
			// is rethrown as RuntimeException, which makes class initialization fail.
			Class lClass=Class.forName(lClassname);
			if (AbstractBean.class.isAssignableFrom(lClass))
			{ cEntityClasses.add(lClass);
			}
		}
	}
	catch(Exception e)
	{ throw new RuntimeException(e);
	}
	IOUtil.close(lPersistenceXmlInputStream);
	cEclipselinkDescriptorEventListenerRouter=new EclipselinkDescriptorEventListenerRouter();
  }



  public static Map<String, Object> getGenericEntityManagerFactoryOptions()
  {
	  Map<String, Object> lOptions=new HashMap<String, Object>();
	  lOptions.put("eclipselink.jdbc.sequence-connection-pool", "true");
	  lOptions.put("eclipselink.allow-zero-id", "true");
	  return lOptions;
  }


	/**
	 * Example: tablename orders gives start field orders.hstvalidfrom, end field
	 * orders.hstvaliduntil, and a history table named by the fixed prefix followed by orders, all
	 * set on the entity class's descriptor.
	 */
	private static void setupHistory(JpaEntityManager jpaEntityManager, Class entityClass, String tablename) {
		HistoryPolicy lHistoryPolicy=new HistoryPolicy();
		lHistoryPolicy.addStartFieldName(tablename + ".hstvalidfrom");
		lHistoryPolicy.addEndFieldName(tablename + ".hstvaliduntil");
		lHistoryPolicy.addHistoryTableName(tablename, "reindershst:" + tablename);
		jpaEntityManager.getSession().getClassDescriptor(entityClass).setHistoryPolicy(lHistoryPolicy);
	}
}
