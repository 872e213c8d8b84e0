/*
 * Reads an XML document from a URL into a tree of named nodes and answers dotted property lookups
 * from it as a configuration provider. Parsing happens lazily on the first get or getCollection
 * call and the tree is kept in iRootConfigurationNode. A failed parse leaves that field null, so
 * the next call tries again. Element attributes become filters, and a node is only followed when
 * its filters equal the owning Configuration's identifiers. get picks the reachable node with the
 * most matched filters, while getCollection gathers every reachable node under a prefix and
 * flattens its leaves into relative keys.
 */
package nl.zenvaro.util.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.IOUtil;
import nl.zenvaro.util.ObjectUtil;
import nl.zenvaro.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigurationProviderXmlFile
	extends ConfigurationProviderAbstract
{
	static final long serialVersionUID = 0L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.5 $";

	private void construct()
	{

	}

	/**
	 * No file is opened here; the URL is only read on the first get or getCollection call.
	 */
	public ConfigurationProviderXmlFile(Configuration aConfiguration, URL aURL)
	{
		super(aConfiguration);
		setURL(aURL);
		construct();
		if (log4j.isDebugEnabled())
		{
			log4j.debug("created " + describe());
		}
	}

	public URL getURL()
	{
		return iURL;
	}
	public void setURL(URL aValue)
	{
		iURL = aValue;
	}
	public ConfigurationProviderXmlFile withURL(URL aValue)
	{
		setURL(aValue);
		return this;
	}
	private URL iURL = null;

	/**
	 * Builds one provider per URL that findUrls returns for the xml kind; none of them parse
	 * anything yet, and no URLs yields an empty list.
	 */
	public static List<ConfigurationProviderAbstract> findProviders(Configuration aConfiguration)
	{
		List<ConfigurationProviderAbstract> lResult = GenericsUtil.newArrayList();
		for (URL lURL : findUrls(aConfiguration, "xml"))
		{
			ConfigurationProviderXmlFile lConfigurationProviderXmlFile = new ConfigurationProviderXmlFile(aConfiguration, lURL);
			lResult.add(lConfigurationProviderXmlFile);
		}
		return lResult;
	}

	/**
	 * Parses at most once per successful read: the early return keeps the cached tree, while any
	 * IO, parser-setup or SAX failure is only logged and leaves the root null, so the next lookup
	 * tries again.
	 */
	private void readXml()
	{
		if (iRootConfigurationNode != null)
			return;

		InputStream lInputStream = null;
		try
		{
			lInputStream = getURL().openStream();
			DocumentBuilderFactory lDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			lDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			lDocumentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder lDocumentBuilder = lDocumentBuilderFactory.newDocumentBuilder();
			Document lDocument = lDocumentBuilder.parse(lInputStream);
			// Normalizing merges adjacent text nodes, so a value arrives as one text node rather
			// than split pieces.
			lDocument.getDocumentElement().normalize();
			// The root has an empty name, which getFullName treats as no prefix, and traverse
			// starts inside the document element, so the document element's own name never appears
			// in property names and its children become top-level names.
			ConfigurationNode lConfigurationNode = new ConfigurationNode("", null);
			traverse(lConfigurationNode, lDocument.getDocumentElement(), null);
			// Assigned only after the whole tree is built, so a lookup never sees a half-filled
			// root.
			iRootConfigurationNode = lConfigurationNode;
			System.out.println(describeConfiguration());
		}
		catch (IOException e)
		{
			log4j.error("Could not read XML file\n" + ExceptionUtil.describe(e));
		}
		catch (ParserConfigurationException e)
		{
			log4j.error(ExceptionUtil.describe(e));
		}
		catch (SAXException e)
		{
			log4j.error(ExceptionUtil.describe(e));
		}
		finally
		{
			IOUtil.close(lInputStream);
		}
	}

	/**
	 * One element, or one segment of a dotted element name, with its attribute filters, its text
	 * value and its ordered children.
	 */
	class ConfigurationNode
	{
		public ConfigurationNode(String aName, ConfigurationNode aParent)
		{
			name = aName;
			parent = aParent;
		}

		public String getName()
		{
			return name;
		}
		private String name = null;

		public ConfigurationNode getParent()
		{
			return parent;
		}
		private ConfigurationNode parent = null;

		public void addFilters(NamedNodeMap aNamedNodeMap)
		{
			for (int j = 0; j < aNamedNodeMap.getLength(); j++)
			{
				String k = aNamedNodeMap.item(j).getNodeName();
				// An attribute named if plus a suffix loses the if and gets the first suffix
				// letter lowercased, so ifEnv becomes env and ifX becomes x; a bare if or any
				// other name is kept as is, and two attributes mapping to one key, such as ifEnv
				// and env, leave only the later value.
				if (k.startsWith("if") && k.length() > 2)
				{
					k = k.substring(2, 3).toLowerCase() + (k.length() == 3 ? "" : k.substring(3));
				}
				filters.put(k, aNamedNodeMap.item(j).getNodeValue());
			}
		}
		public Map<String, String> filters = GenericsUtil.newTreeMap();

		public String getValue()
		{
			return value;
		}
		public void setValue(String aValue)
		{
			// a node with children cannot have a value (mixed text)
			if (childeren.size() > 0)
				return;

			value = aValue;
		}
		private String value = null;

		/**
		 * Adding a child drops any text already stored, so whitespace or text before the first
		 * child element never survives as a value.
		 */
		public void addChild(ConfigurationNode aValue)
		{
			childeren.add(aValue);
			value = null;
		}
		private List<ConfigurationNode> childeren = GenericsUtil.newArrayList();

		/**
		 * Direct children come first, then each child's descendants in turn: A with children B and
		 * C, where B has D, yields B, C, D.
		 */
		public List<ConfigurationNode> getChilderenDeep()
		{
			List<ConfigurationNode> lChilderen = GenericsUtil.newArrayList();
			lChilderen.addAll(childeren);
			for (ConfigurationNode lConfigurationNode : childeren)
			{
				lChilderen.addAll(lConfigurationNode.getChilderenDeep());

			}
			return lChilderen;
		}
		/**
		 * A parent with an empty name adds no prefix, so url under the top-level db reads db.url
		 * rather than .db.url.
		 */
		public String getFullName()
		{
			return (parent == null || parent.name == null || parent.name.length() == 0 ? "" : parent.getFullName() + ".") + name;
		}

		@Override
		public String toString()
		{
			String filterText = "";
			for (String k : filters.keySet())
			{
				if (filterText.length() > 0)
				{
					filterText = filterText + ",";
				}
				filterText = filterText + k + "=" + filters.get(k);
			}

			return getFullName() + (filterText.length() == 0 ? "" : "[" + filterText + "]") + (value == null ? "" : " = " + value);
		}
	}

	public String describeConfiguration()
	{
		return describeConfiguration(iRootConfigurationNode);
	}

	private String describeConfiguration(ConfigurationNode aConfigurationNode)
	{
		StringBuilder lStringBuilder = new StringBuilder();
		describeConfiguration(aConfigurationNode, lStringBuilder, 0);
		return lStringBuilder.toString();
	}

	/**
	 * Writes one line per node, indented with one bar per depth; the root's empty name gives a
	 * blank first line and its children start at one indent.
	 */
	private void describeConfiguration(ConfigurationNode aConfigurationNode, StringBuilder aStringBuilder, int aLevel)
	{
		String filterText = "";
		for (String k : aConfigurationNode.filters.keySet())
		{
			if (filterText.length() > 0)
			{
				filterText = filterText + ",";
			}
			filterText = filterText + k + "=" + aConfigurationNode.filters.get(k);
		}
		aStringBuilder.append(StringUtil.repeat("|   ", aLevel));
		aStringBuilder.append(aConfigurationNode.name);
		aStringBuilder.append(filterText.length() == 0 ? "" : "[" + filterText + "]");
		if (aConfigurationNode.value != null)
		{
			aStringBuilder.append(" = ");
			aStringBuilder.append(aConfigurationNode.value);
		}
		aStringBuilder.append("\n");
		for (ConfigurationNode lChild : aConfigurationNode.childeren)
		{
			describeConfiguration(lChild, aStringBuilder, aLevel + 1);
		}
	}

	/**
	 * With aFollowPath set, aNode is an element whose name holds dots and the path is consumed one
	 * segment per call: <db.url ifEnv="prod">x</db.url> builds db then url, each carrying the env
	 * filter, and the element's content is then read into url. With no path, each child of aNode
	 * becomes a child node, a dotted branch or the value.
	 */
	private void traverse(ConfigurationNode aConfigurationNode, Node aNode, String aFollowPath)
	{
		if (aFollowPath != null)
		{
			int lIdx = aFollowPath.indexOf(".");
			if (lIdx < 0)
			{
				ConfigurationNode lConfigurationNode = new ConfigurationNode(aFollowPath, aConfigurationNode);
				lConfigurationNode.addFilters(((Element) aNode).getAttributes());
				aConfigurationNode.addChild(lConfigurationNode);
				traverse(lConfigurationNode, aNode, null);
				return;
			}

			String lName = aFollowPath.substring(0, lIdx);
			String lRest = aFollowPath.substring(lIdx + 1);
			ConfigurationNode lConfigurationNode = new ConfigurationNode(lName, aConfigurationNode);
			lConfigurationNode.addFilters(((Element) aNode).getAttributes());
			aConfigurationNode.addChild(lConfigurationNode);
			traverse(lConfigurationNode, aNode, lRest);
			return;
		}

		NodeList lNodeList = aNode.getChildNodes();
		for (int i = 0; i < lNodeList.getLength(); i++)
		{
			Node lNode = lNodeList.item(i);
			String lName = lNode.getNodeName();
			// Tested before the Element check so a dotted name becomes nested nodes; a single node
			// named db.url could never match, because lookups split property names on dots.
			if (lName.contains("."))
			{
				traverse(aConfigurationNode, lNode, lName);
			}
			else if (lNode instanceof Element)
			{
				Element lElement = (Element) lNode;
				ConfigurationNode lConfigurationNode = new ConfigurationNode(lName, aConfigurationNode);
				lConfigurationNode.addFilters(lElement.getAttributes());
				aConfigurationNode.addChild(lConfigurationNode);
				traverse(lConfigurationNode, lNode, null);
			}
			else if (lNode.getNodeType() == Node.TEXT_NODE || lNode.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				// Text and CDATA nodes land here; the last such node
				// wins, and whitespace between child elements is ignored once a child exists.
				aConfigurationNode.setValue(lNode.getNodeValue());
			}
		}
	}

	private volatile ConfigurationNode iRootConfigurationNode = null;

	/**
	 * A null result means the file could not be read, no node is reachable under the filters, or
	 * the best node has children and so keeps a null value.
	 */
	@Override
	public String get(String aPropertyName)
	{
		readXml();
		if (iRootConfigurationNode == null)
			return null;
		String[] lPropertyNameParts = StringUtil.tokenizeDelimitedToArray(aPropertyName, ".");
		SearchResult lSearchResult = new SearchResult();
		get(lPropertyNameParts, 0, iRootConfigurationNode, lSearchResult, 0);
		String lValue = lSearchResult.configurationNode == null ? null : lSearchResult.configurationNode.value;

		// When a value is found, report.
		if (lValue != null)
		{
			if (log4jHit.isDebugEnabled())
			{
				log4jHit.debug("'" + aPropertyName + "' found in " + describe() + " as '" + lValue + "'");
			}
		}
		return lValue;
	}

	class SearchResult
	{
		ConfigurationNode configurationNode = null;
		/**
		 * Starts at -1 so a match with no filters at all, scoring 0, still replaces the empty
		 * result.
		 */
		int numberOfMatchedFilters = -1;
	}

	/**
	 * Depth-first over every child whose name matches the current part and whose filters all equal
	 * the Configuration's identifiers; at the last part a node replaces the result only with
	 * strictly more matched filters, so ties keep the earliest in document order. Example: url
	 * with ifEnv="prod" beside a plain url; with identifier env=prod they score 1 and 0 and the
	 * filtered one wins, otherwise it is skipped and the plain one wins.
	 */
	private void get(String[] aPropertyNameParts, int aPropertyNamePartsIdx, ConfigurationNode aConfigurationNode, SearchResult aSearchResult, int matchedFiltersSoFar)
	{
		if (aPropertyNamePartsIdx == aPropertyNameParts.length)
		{
			if (matchedFiltersSoFar > aSearchResult.numberOfMatchedFilters)
			{
				aSearchResult.configurationNode = aConfigurationNode;
				aSearchResult.numberOfMatchedFilters = matchedFiltersSoFar;
			}
			return;
		}

		String lName = aPropertyNameParts[aPropertyNamePartsIdx];
		for (ConfigurationNode lConfigurationNode : aConfigurationNode.childeren)
		{
			if (lName.equals(lConfigurationNode.name))
			{
				// check filters
				boolean lFiltersOk = true;
				for (String lFilterKey : lConfigurationNode.filters.keySet())
				{
					String lFilterValue = lConfigurationNode.filters.get(lFilterKey);
					String lIdentifierValue = getConfiguration().getIdentifier(lFilterKey);
					if (!ObjectUtil.equals(lFilterValue, lIdentifierValue))
					{
						lFiltersOk = false;
					}
				}
				// Each sibling counts its own filters on top of those of its ancestors.
				if (lFiltersOk)
				{
					get(aPropertyNameParts, aPropertyNamePartsIdx + 1, lConfigurationNode, aSearchResult, matchedFiltersSoFar + lConfigurationNode.filters.size());
				}
			}
		}
	}

	/**
	 * Returns all properties with a given prefix.
	 */
	@Override
	public Map<String, String> getCollection(String aPrefix)
	{
		readXml();
		Map<String, String> lResult = GenericsUtil.newTreeMap();
		if (iRootConfigurationNode == null)
			return lResult;
		String[] lPropertyNameParts = StringUtil.tokenizeDelimitedToArray(aPrefix, ".");
		List<ConfigurationNode> lConfigurationNodes = GenericsUtil.newArrayList();
		getCollection(lPropertyNameParts, 0, iRootConfigurationNode, lConfigurationNodes);
		// The running prefix is aPrefix up to and including its last dot, app. for app.servers and
		// empty for servers, so names rebuilt below begin with the prefix itself.
		getCollection(aPrefix, lResult, lConfigurationNodes, aPrefix.substring(0, aPrefix.lastIndexOf(".") + 1));
		return lResult;
	}

	/**
	 * Same walk and filter test as the lookup, but every reachable node at the end of the path is
	 * kept, not only the best-scoring one.
	 */
	private void getCollection(String[] aPropertyNameParts, int aPropertyNamePartsIdx, ConfigurationNode aConfigurationNode, List<ConfigurationNode> aConfigurationNodes)
	{
		if (aPropertyNamePartsIdx == aPropertyNameParts.length)
		{
			aConfigurationNodes.add(aConfigurationNode);
			return;
		}

		String lName = aPropertyNameParts[aPropertyNamePartsIdx];
		for (ConfigurationNode lConfigurationNode : aConfigurationNode.childeren)
		{
			if (lName.equals(lConfigurationNode.name))
			{
				// check filters
				boolean lFiltersOk = true;
				for (String lFilterKey : lConfigurationNode.filters.keySet())
				{
					String lFilterValue = lConfigurationNode.filters.get(lFilterKey);
					String lIdentifierValue = getConfiguration().getIdentifier(lFilterKey);
					if (!ObjectUtil.equals(lFilterValue, lIdentifierValue))
					{
						lFiltersOk = false;
					}
				}
				if (lFiltersOk)
				{
					getCollection(aPropertyNameParts, aPropertyNamePartsIdx + 1, lConfigurationNode, aConfigurationNodes);
				}
			}
		}
	}

	/**
	 * Flattens the collected nodes into keys relative to aPrefix, recursing into nodes with
	 * children and writing leaves. For prefix app.servers with one servers node holding host,
	 * app.servers has children, so host is visited as app.servers.host and stored under host. A
	 * leaf that is the prefix node itself has a name no longer than the prefix, falls to the
	 * recursion and adds nothing.
	 */
	public void getCollection(String aPrefix, Map<String, String> aResult, List<ConfigurationNode> aConfigurationNodes, String aRunningPrefix)
	{
		for (ConfigurationNode lConfigurationNode : aConfigurationNodes)
		{
			// A node whose name is unique in its list gets no suffix; siblings sharing a name are
			// numbered from 1, e.g. two "server" nodes become "server#1" and "server#2".
			List<ConfigurationNode> lSameName = aConfigurationNodes.stream().filter(n -> n.name.equals(lConfigurationNode.name)).collect(java.util.stream.Collectors.toList());
			// indexOf finds the node by identity, as ConfigurationNode keeps Object equality. With
			// two matched servers nodes, child names become app.servers#1.host, and cutting after
			// the prefix plus one character leaves 1.host and 2.host; equal keys from different
			// nodes overwrite each other in aResult.
			String lName = aRunningPrefix + lConfigurationNode .name + (lSameName.size() <= 1 ? "" : "#" + (lSameName.indexOf(lConfigurationNode) + 1) );
			if (lConfigurationNode.childeren.size() == 0 && lName.length() > aPrefix.length())
			{
				// The running name starts with the full prefix, because it starts with the
				// prefix's parent path.
				lName = lName.substring(aPrefix.length() + 1); // property name and the context prefix are separated by exactly one character: the dot
				aResult.put(lName, lConfigurationNode.getValue());
			}
			else
			{
				getCollection(aPrefix, aResult, lConfigurationNode.childeren, lName + ".");
			}
		}
	}

	@Override
	public String describe()
	{
		// Names the provider by class and URL for the debug messages written by the constructor
		// and by get.
		return getClass().getSimpleName() + " " + getURL();
	}
}
