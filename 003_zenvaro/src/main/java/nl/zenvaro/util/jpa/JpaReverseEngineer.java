package nl.zenvaro.util.jpa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.FileUtil;
import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.IOUtil;
import nl.zenvaro.util.Internationalization;
import nl.zenvaro.util.JdbcUtil;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.StringUtil;
import nl.zenvaro.util.pool.JdbcConnectionPool;
import nl.zenvaro.util.pool.JdbcConnectionPoolFactory;

import org.apache.log4j.Logger;
import org.custommonkey.xmlunit.Diff;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Generates JPA entity classes (and the persistence.xml and internationalization files) from the database metadata.
 */
public class JpaReverseEngineer {

	static final long					serialVersionUID	= 0;
	static Logger						log4j				= Log4jUtil.createLogger();
	public static void main(String[] args)
	{
		try
		{
			JpaReverseEngineer lJpaReverseGenerate = new JpaReverseEngineer();
			lJpaReverseGenerate.go();
		}
		catch (Throwable t)
		{
			System.err.println(ExceptionUtil.describe(t));
		}
		System.exit(0);
	}

	
	
	// -----------------------------------------------------------
	// Init
	// -----------------------------------------------------------
	public JpaReverseEngineer() 
	{
        iConfigurationProperties = new ConfigurationProperties("JpaReverseEngineer");
	}
	

	
	
	// ---------------------------------------------------------------------
	// Implementation
	// ---------------------------------------------------------------------
	private ConfigurationProperties	iConfigurationProperties		= null;
	private final String iChapterSeparator = "===============================================================================================";
	
	public void go() throws SQLException
	{
	    // Get the connection pool
	    String lPoolname = iConfigurationProperties.get2(this, "poolname");
	    if (log4j.isInfoEnabled()) log4j.info("Poolname=" + lPoolname);
	    JdbcConnectionPool lJdbcConnectionPool = JdbcConnectionPoolFactory.getConnectionPool(lPoolname, iConfigurationProperties);
	    
	    // Generate
		iConnection = lJdbcConnectionPool.borrowConnection();
		try
		{
	        iBaseDirName = iConfigurationProperties.get2(this, "baseDir");
	        if (iBaseDirName == null) throw new RuntimeException("baseDir is null");
	        String lPackageName = iConfigurationProperties.get2(this, "packageName");
	        if (lPackageName == null) throw new RuntimeException("packageName is null");
	        iCatalogPattern = iConfigurationProperties.get2(this, "catalogPattern");
	        iSchemaPattern = iConfigurationProperties.get2(this, "schemaPattern");
	        iInstanceVariablePrefix = iConfigurationProperties.get2(this, "instanceVariablePrefix");
	        if (iInstanceVariablePrefix == null) iInstanceVariablePrefix = "";
	        iInstanceVariableAccessPrefix = iConfigurationProperties.get2(this, "instanceVariableAccessPrefix");
	        if (iInstanceVariableAccessPrefix == null) iInstanceVariableAccessPrefix = iInstanceVariablePrefix;
	        iUseFraction = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "useFraction") );
	        iJAXB = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "JAXB") );
	        iLog4j = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "Log4j") );
	        iSlf4j = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "Slf4j") );
	        iExtendsAddGeneric = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "extendsAddGeneric") );
	        iCascadeRefreshOneToMany = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "cascadeRefreshOneToMany") );
	        iCascadePersistOneToMany = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "cascadePersistOneToMany") );
	        iCascadeMergeOneToMany = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "cascadeMergeOneToMany") );
	        iCascadeRefreshManyToOne = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "cascadeRefreshManyToOne") );
	        iCascadePersistManyToOne = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "cascadePersistManyToOne") );
	        iCascadeMergeManyToOne = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "cascadeMergeManyToOne") );
	        iExtends = iConfigurationProperties.get2(this, "extends");
            iReadonlyGetter = iConfigurationProperties.get2(this, "ReadonlyGetter");
            iMarkAsDirtyCall = iConfigurationProperties.get2(this, "markAsDirtyCall");
            iCheckSetterPermissionCall = iConfigurationProperties.get2(this, "checkSetterPermissionCall");
            iPrimaryKeyValueProperty = iConfigurationProperties.get2(this, "PrimaryKeyValueProperty");
            iEntityManagerFinderContext = iConfigurationProperties.get2(this, "entityManagerFinderContext");
            if (iEntityManagerFinderContext == null) iEntityManagerFinderContext = "";
	        iValidateStringLength = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "validateStringLength") );
	        
            Document lPersistenceXmlDocument = null;
            Document lPersistenceXmlDocumentOriginal = null;
            File lPersistenceXmlFile = null;
            if (iConfigurationProperties.get("persistence.xml") != null )
            {
                lPersistenceXmlFile = new File(iConfigurationProperties.get("persistence.xml"));
                if (log4j.isInfoEnabled()) log4j.info("Using: " + lPersistenceXmlFile.getAbsolutePath());
                
                if (lPersistenceXmlFile.exists())
                  {
                    try 
                    {
                        SAXReader lSAXReader = new SAXReader();
                        lSAXReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        lSAXReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        lPersistenceXmlDocument = lSAXReader.read(lPersistenceXmlFile);
                        lPersistenceXmlDocumentOriginal = lSAXReader.read(lPersistenceXmlFile);
                        
                    } catch (DocumentException | SAXException e) 
                    {
                        throw new RuntimeException(e);
                    }
                    iPersistenceUnitElement = (Element)lPersistenceXmlDocument.getRootElement().elements().get(0);
                    {
                        List<Element> lElements = iPersistenceUnitElement.elements();
                        for (int i=0; i<lElements.size(); i++)
                        {
                            Element lElement = lElements.get(i);
                            if ("class".equals(lElement.getQName().getName()))
                            {
                                lElement.detach();
                            }
                            if ("properties".equals(lElement.getQName().getName()))
                            {
                                iPersistencePropertiesElement = lElement;
                                lElement.detach();
                            }
                        }
                    }
                    // Add the additional classes
                    if (iConfigurationProperties.get("persistence.xml.additionalClasses") != null )
                    {
                        String[] lClasses = StringUtil.tokenizeDelimitedToArray(iConfigurationProperties.get("persistence.xml.additionalClasses"), ",");
                        for (int i=0; i<lClasses.length; i++)
                        {
                            Element lClassElement = iPersistenceUnitElement.addElement("class");
                            lClassElement.setText(lClasses[i].trim());
                        }
                    }
                    // Save the ignored classes
                    if (iConfigurationProperties.get("persistence.xml.ignoredClasses") != null )
                    {
                        String[] lClasses = StringUtil.tokenizeDelimitedToArray(iConfigurationProperties.get("persistence.xml.ignoredClasses"), ",");
                        for (int i=0; i<lClasses.length; i++)
                        {
                            iPersistenceXmlIgnoredClasses.add(lClasses[i].trim());
                        }
                    }
                }
                else
                {
                    lPersistenceXmlDocument = DocumentHelper.createDocument();
                    Element lRootNode = lPersistenceXmlDocument.addElement("persistence", "http://java.sun.com/xml/ns/persistence");
                    lRootNode.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
                    lRootNode.addAttribute("version", "1.0");
                    iPersistenceUnitElement = lRootNode.addElement("persistence-unit");
                    iPersistenceUnitElement.addAttribute("name", "insert name here");
                    Element lProvider = iPersistenceUnitElement.addElement("provider");
                    lProvider.addText("org.eclipse.persistence.jpa.PersistenceProvider");
                }
            }
            
            
            
            iDatabaseMetaData = iConnection.getMetaData();
            ResultSet lDatabaseMetaDataRs = iDatabaseMetaData.getTables(iCatalogPattern, iSchemaPattern, iConfigurationProperties.get2(this, "tablePattern"), null);
            while (lDatabaseMetaDataRs.next() )
            {
                String lTableName = lDatabaseMetaDataRs.getString("TABLE_NAME");
                String lTableNameActual = lTableName;
                lTableName = lTableName.toLowerCase();
                if (skipTable(lTableName))
                {
                    if (log4j.isInfoEnabled()) log4j.info("Skipping Table: " + lTableName);
                    continue;
                }
                
                if ( "TABLE".equalsIgnoreCase( lDatabaseMetaDataRs.getString("TABLE_TYPE") ) )
                {
                    if (log4j.isInfoEnabled()) log4j.info("Table: " + lTableName);
                
                    generateClass(iBaseDirName, lPackageName, lTableNameActual, true);
                }
                
                if ( "VIEW".equalsIgnoreCase( lDatabaseMetaDataRs.getString("TABLE_TYPE") ) )
                {
                    if (log4j.isInfoEnabled()) log4j.info("View: " + lTableName);
                
                    generateClass(iBaseDirName, lPackageName, lTableNameActual, false);
                }
            }
            if (iPersistencePropertiesElement != null)
            {
                iPersistenceUnitElement.add(iPersistencePropertiesElement);
            }
            
            if (lPersistenceXmlFile != null)
              {
                // Check to see if there are changes to the persistence XML
                boolean lIdentical = false;
                if (lPersistenceXmlDocumentOriginal != null)
                  {
                    org.w3c.dom.Document lDocumentOriginalW3C = new DOMWriter().write(lPersistenceXmlDocumentOriginal);
                    org.w3c.dom.Document lDocumentW3C = new DOMWriter().write(lPersistenceXmlDocument);
                    Diff lDiff = new Diff(lDocumentW3C, lDocumentOriginalW3C);
                    lIdentical = lDiff.identical();
                  }
                if (!lIdentical)
                  {
                    if (log4j.isInfoEnabled()) log4j.info("Writing: " + lPersistenceXmlFile.getAbsolutePath());
                    OutputFormat lOutputFormat = OutputFormat.createPrettyPrint();
                    lOutputFormat.setEncoding("UTF-8");
                    lOutputFormat.setNewLineAfterDeclaration(false);
                    lOutputFormat.setNewlines(true);
                    lPersistenceXmlFile.getParentFile().mkdirs();
                    XMLWriter lXMLWriter = new XMLWriter(new OutputStreamWriter(new FileOutputStream(lPersistenceXmlFile), "UTF-8"), lOutputFormat);
                    lXMLWriter.write(lPersistenceXmlDocument);
                    lXMLWriter.close();
                  }
              }
            
		}
		catch (Throwable t)
		{
            throw new RuntimeException(t);
		}
		finally
		{
		    if (log4j.isInfoEnabled()) log4j.info("Closing connection");
		    lJdbcConnectionPool.returnConnection(iConnection);
		}
	}
    
    String                          iBaseDirName                    = null;
	private Connection				iConnection                     = null;
	private DatabaseMetaData        iDatabaseMetaData               = null;
    private String                  iCatalogPattern                 = null;
    private String                  iSchemaPattern                  = null;
    private String                  iInstanceVariablePrefix         = null;
    private String                  iInstanceVariableAccessPrefix   = null;
    
    private Element                 iPersistenceUnitElement         = null;
    private Element                 iPersistencePropertiesElement         = null;
    private List<String>            iPersistenceXmlIgnoredClasses   = new ArrayList<String>();
    
    private boolean                 iUseFraction                    = false;
    private boolean                 iJAXB                           = false;
    private boolean                 iLog4j                          = false;
    private boolean                 iSlf4j                          = false;
    private String                  iReadonlyGetter                 = null;
    private String                  iMarkAsDirtyCall                = null;
    private String                  iCheckSetterPermissionCall      = null;
    private String                  iPrimaryKeyValueProperty        = null;
    private String                  iEntityManagerFinderContext     = null;
    private String                  iExtends                        = null;
    private boolean                 iExtendsAddGeneric              = false;
    private boolean                 iCascadeRefreshOneToMany        = false;
    private boolean                 iCascadePersistOneToMany        = false;
    private boolean                 iCascadeMergeOneToMany          = false;
    private boolean                 iCascadeRefreshManyToOne        = false;
    private boolean                 iCascadePersistManyToOne        = false;
    private boolean                 iCascadeMergeManyToOne          = false;
    private boolean                 iValidateStringLength           = false;
    
    /**
     * 
     * @param pBasedirname
     * @param pPackageName
     * @param pTableName
     * @param pIsWritable
     * @throws SQLException
     */
    public void generateClass(String pBasedirname, String pPackageName, String pTableName, boolean pIsWritable) throws SQLException
    {
        String lTableNameLowercase = pTableName.toLowerCase();
        String lClassName = convertDbIdentifierToJavaProperty(lTableNameLowercase, "table");
        String lJavaDirName = pBasedirname + File.separator + pPackageName.replace('.', File.separatorChar);
        if (log4j.isInfoEnabled()) log4j.info(lClassName + ": JavaDirName=" + lJavaDirName);
        String lJavaFileName = lJavaDirName + File.separator + lClassName + ".java";
        if (log4j.isInfoEnabled()) log4j.info(lClassName + ": JavaFileName=" + lJavaFileName);
        File lJavaDir = new File(lJavaDirName);
        if (log4j.isInfoEnabled()) log4j.info(lClassName + ": JavaDir=" + lJavaDir.getAbsolutePath());
        lJavaDir.mkdirs();
        
        File lJavaDirGenerated = new File(lJavaDirName + "/generated");
        if (log4j.isInfoEnabled()) log4j.info(lClassName + ": JavaDirGenerated=" + lJavaDirGenerated.getAbsolutePath());
        lJavaDirGenerated.mkdirs();
        
        try
          {
            File lJavaFile = new File(lJavaFileName);
            if (log4j.isInfoEnabled()) log4j.info(lClassName + ": JavaFile=" + lJavaFile.getAbsolutePath());
            
            generateClass(lJavaFile, pPackageName, pTableName, lClassName, pIsWritable);
          } 
        catch (Exception e) 
          {
            throw new RuntimeException(e);
          }
    }

    public void generateClass(File pJavaFile, String pPackageName, String pTableName, String pClassName, boolean pIsWritable) throws IOException, SQLException
    {
        String lTableNameActual = pTableName;
        pTableName = pTableName.toLowerCase();
        
        String lVersionField = iConfigurationProperties.get2(this, "versionField");
        List<String> lPrimaryKeys = new ArrayList<String>();
        List<String> lPrimaryKeyProperties = new ArrayList<String>();
        List<String> lPrimaryKeyVariables = new ArrayList<String>();
        Map<String, String> lPrimaryKeyColumnToJava = new HashMap<String, String>();
        Map<String, String> lColumnTypes = new HashMap<String, String>();
        // property -> java type
        Map<String, String> lPropertiesSimple = new TreeMap<String, String>(); 
        Map<String, String> lPropertiesSimpleRaw = new TreeMap<String, String>();
        List<String> lEqualsCollection = new ArrayList<String>();
        List<String> lAtLoadTime = new ArrayList<String>();
        
        // Preset
        File lSuperClassFile = null;
        Writer lWriter = null;
        try
          {
            List<String> lPropertyNames = new ArrayList<String>();
            List<CopyLine> lCopyLines = new ArrayList<CopyLine>();
            List<CopyLine> lClearPropertiesLines = new ArrayList<CopyLine>();
            List<String> lEqualsPropertiesSimple = new ArrayList<String>();
            List<String> lEqualsPropertiesOne = new ArrayList<String>();
            List<String> lEqualsPropertiesMany = new ArrayList<String>();
            List<String> lDescribeDependenciesList = new ArrayList<String>();
            List<String> lDescribeDependenciesSingle = new ArrayList<String>();
            
            // Setup
            iDatabaseMetaData = iConnection.getMetaData();
              
            // Get primary keys
            {
                String lPkForced = iConfigurationProperties.get2(this, pTableName + "..primaryKey");
                if (lPkForced != null)
                  {
                      String[] lPks = lPkForced.split(",");
                      lPrimaryKeys.addAll(Arrays.asList(lPks));
                      if (log4j.isDebugEnabled()) log4j.debug("PrimaryKeys from config: " + lPrimaryKeys);
                  }
                  else
                  {
                      ResultSet lPrimaryKeysRs = iDatabaseMetaData.getPrimaryKeys(iCatalogPattern, iSchemaPattern, lTableNameActual);
                      while (lPrimaryKeysRs.next())
                      {
                          lPrimaryKeys.add( lPrimaryKeysRs.getString("COLUMN_NAME").toLowerCase() );
                      }
                      if (log4j.isDebugEnabled()) log4j.debug("PrimaryKeys from schema: " + lPrimaryKeys);
                  }
                if (lPrimaryKeys.size() == 0)
                {
                    if (log4j.isInfoEnabled()) log4j.info(pClassName + ": No primary key: " + pTableName);
                    return;
                }
            }
            
            // Open file with translations
            boolean lInternationalizationInSubPackage = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "internationalizationInSubPackage") );
            String lInternationalDirName = iBaseDirName + File.separator + pPackageName.replace('.', File.separatorChar) + ( lInternationalizationInSubPackage ? File.separator + "internationalization" : "");
            if (log4j.isInfoEnabled()) log4j.info(pClassName + ": InternationalDirName=" + lInternationalDirName);
            String lInternationalFileName = lInternationalDirName + File.separator + pClassName + ".internationalization.xml";
            if (log4j.isInfoEnabled()) log4j.info(pClassName + ": InternationalFileName=" + lInternationalFileName);
            File lInternationalizationFile = new File(lInternationalFileName);
            if (log4j.isInfoEnabled()) log4j.info(pClassName + ": InternationalizationFile=" + lInternationalizationFile);
            Document lInternationalizationDocument = null;
            Document lInternationalizationDocumentOriginal = null;
            if (lInternationalizationFile.exists())
              {
                try 
                {
                    SAXReader lSAXReader = new SAXReader();
                    lSAXReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    lSAXReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    lInternationalizationDocument = lSAXReader.read(lInternationalizationFile);
                    lInternationalizationDocumentOriginal = lSAXReader.read(lInternationalizationFile);
                    
                } catch (DocumentException | SAXException e) 
                {
                    throw new RuntimeException(e);
                }
              }
              else
              {
                lInternationalizationDocument = DocumentHelper.createDocument();
                lInternationalizationDocument.addElement("translations");
                lInternationalizationDocumentOriginal = DocumentHelper.createDocument();
                lInternationalizationDocumentOriginal.addElement("translations");
              }
            resetGeneratedNodes(lInternationalizationDocument);
            List<Element> lGeneratedTranslationElements = new ArrayList<Element>();
            
            
            //
            // Generate java file
            
            //------------------------------------- 
            // Open
            lSuperClassFile = new File(pJavaFile.getParentFile(), "generated/" + pJavaFile.getName() );
            if (log4j.isInfoEnabled()) log4j.info(pClassName + ": SuperClassFilename=" + lSuperClassFile);

            
            //------------------------------------- 
            // Header
            lWriter = new StringWriter();
            lWriter.write("/*\n");
            lWriter.write(" * This is autogenerated and should not be modified.\n");
            lWriter.write(" * Any changes should be made to the super class.\n");
            lWriter.write(" * Copyright: (c) " + iConfigurationProperties.get2(this, "copyright") + "\n");
            lWriter.write(" */\n");
            lWriter.write("\n");
            lWriter.write("package " + pPackageName + ".generated;\n");
            lWriter.write("\n");
            lWriter.write("import java.beans.PropertyChangeEvent;\n");
            lWriter.write("import java.beans.PropertyChangeListener;\n");
            lWriter.write("import java.beans.PropertyChangeSupport;\n");
            lWriter.write("import java.beans.VetoableChangeListener;\n");
            lWriter.write("import java.beans.VetoableChangeSupport;\n");
            lWriter.write("\n");
            lWriter.write("import javax.persistence.*;\n");
            lWriter.write("import org.eclipse.persistence.annotations.*;\n");
            lWriter.write("\n");
            lWriter.write("/**\n");
            lWriter.write(" * A JPA entity class for " + pTableName + ".\n");
            lWriter.write(" */\n");
            
            //------------------------------------- 
            // JAXB support
            String lVersionPropertyName = null;
            if (iJAXB) 
            {
                String lPrefix = iConfigurationProperties.get("JAXB.generated.XmlType.namePrefix");
                if ( lPrefix == null) lPrefix = "Generated";
                lWriter.write("@javax.xml.bind.annotation.XmlType(name=\"" + lPrefix + pClassName + "\")\n");
            }
            if (iUseFraction) lWriter.write("@Converter( name=\"FractionConverter\", converterClass=nl.zenvaro.util.jpa.FractionToBigDecimalConverter.class )\n");
            lWriter.write("@MappedSuperclass\n");
            lWriter.write("abstract public class " + pClassName);
            if (iExtends != null)
            {
                lWriter.write(" extends " + iExtends);
                if (iExtendsAddGeneric)
                {
                    lWriter.write("<" + pPackageName + "." + pClassName + ">");
                }
            }
            lWriter.write("\n");
            lWriter.write("implements java.io.Serializable\n");
            lWriter.write("         , java.lang.Cloneable\n");
            if (lPrimaryKeys.size() == 1)
            {
                lWriter.write("         , Comparable<" + pPackageName + "." + pClassName + ">\n");
            }
            
            if (iPersistenceUnitElement != null)
            {
                // Also register the generated class in the persistence file
                if ( !iPersistenceXmlIgnoredClasses.contains(pPackageName + ".generated." + pClassName))
                {
                    Element lClassElement = iPersistenceUnitElement.addElement("class");
                    lClassElement.setText(pPackageName + ".generated." + pClassName);
                }
            }
            
            // translate classname
            updateInternationalizationNode(lInternationalizationDocument, pClassName, lGeneratedTranslationElements, null);
            
            
            //------------------------------------- 
            // Start of class
            lWriter.write("{\n");
            if (iLog4j) lWriter.write("\tstatic protected org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger(" + pClassName + ".class.getName());\n");
            if (iSlf4j) lWriter.write("\tstatic protected org.slf4j.Logger slf4j = org.slf4j.LoggerFactory.getLogger(" + pClassName + ".class.getName());\n");
            if (iLog4j) lWriter.write("\tfinal static public String CLASS_TABLENAME = \"" + lTableNameActual + "\";\n");
            
            
            //======================================================================================
            // 1-M Relations
            //======================================================================================
            lWriter.write("\n");
            {
                lWriter.write("\t// " + iChapterSeparator + "\n");
                lWriter.write("\t// RELATIONS OneToMany\n");
                lWriter.write("\n");
            }
            boolean lIsSelectionEntity = isOptionTrue(pPackageName + "." + pClassName + "..isSelectionEntity");
            if (lIsSelectionEntity)
            {
                lWriter.write("\t// Marked as 'selection entity', so all OneToMany relations are not mapped. \n");
                lWriter.write("\t// Instead a find is provided.\n\n");
            }
            ResultSet lExportedKeyRs = iDatabaseMetaData.getExportedKeys(iCatalogPattern, iSchemaPattern, lTableNameActual);
            while (lExportedKeyRs.next())
            {
                String lFKTableName = lExportedKeyRs.getString("FKTABLE_NAME");
                if (skipTable(lFKTableName.toLowerCase()))
                {
                    if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Skipping foreign key table: " + lFKTableName);
                    continue;
                }
                String lOthersClassName = convertDbIdentifierToJavaProperty(lFKTableName.toLowerCase(), "table");
                String lOthersFullClassName = pPackageName + "." + lOthersClassName;
                String lColumnName = lExportedKeyRs.getString("FKCOLUMN_NAME").toLowerCase();
                
                String lPropertyNamePart1 = convertDbIdentifierToJavaProperty  (lExportedKeyRs.getString("FKTABLE_NAME").toLowerCase(),  "table");
                String lPropertyNamePart2 = convertDbIdentifierToJavaPropertyStripIdPostfix(lColumnName, "column");
                String lPropertyName = lPropertyNamePart1 + getWhereIAm() + lPropertyNamePart2;
                lPropertyName = pullThroughConfigurationPropertiesRenameRules( lPropertyName, "foreign");
                while(lPropertyNames.contains(lPropertyName.toLowerCase())) lPropertyName = lPropertyName + "_";
                String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : lPropertyName;
                
                boolean lIsSelectionProperty = isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName + "..isSelectionEntity");
                
                lPropertyNames.add(lPropertyName.toLowerCase());
                
                String lMappedBy = convertDbIdentifierToJavaPropertyStripIdPostfix(lColumnName, "column");
                String lMappedByVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lMappedBy) : lMappedBy;
                
                lWriter.write("\t/** " + lPropertyName + " */\n");
                
                // =======================================
                if (lIsSelectionProperty || lIsSelectionEntity)
                {
                    if (lIsSelectionEntity)
                      {
                        lWriter.write("\t// This class is marked as 'selection entity', so this OneToMany relation does not have methods to access the collection. \n");
                      }
                      else
                      if (lIsSelectionProperty)
                      {
                        lWriter.write("\t// Property " + lPropertyName + " marked as 'selection entity', so this OneToMany relation does not have methods to modify the collection. \n");
                      }
                    lWriter.write("\t// The collection is present, but only for searching (a.o. by the JpaSearchBuilder).\n");
                    lWriter.write("\t// A find is provided to access the collection's equivalent.\n");
                }
                if (pIsWritable && !lIsSelectionProperty && !lIsSelectionEntity)
                {
                    // the list contains working copies
                    lWriter.write("\tpublic void add"    + lPropertyName + "(" + lOthersFullClassName + " value)\n");
                    lWriter.write("\t{\n");
                    if (iReadonlyGetter != null) lWriter.write("\t\tif (" + iReadonlyGetter + " == true) return;\n"); 
                    lWriter.write("\t\tif (value != null && !" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ".contains(value))\n");
                    lWriter.write("\t\t{\n"); // optimalisation to prevent loop and repeated identical values
                    lWriter.write("\t\t\tjava.util.List<" + lOthersFullClassName + "> lValue = null;\n");
                    lWriter.write("\t\t\t{\n");
                    lWriter.write("\t\t\t\tlValue = new java.util.ArrayList<" + lOthersFullClassName + ">();\n");
                    lWriter.write("\t\t\t\tlValue.addAll(" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ");\n");
                    lWriter.write("\t\t\t\tlValue.add(value);\n");
                    lWriter.write("\t\t\t\tfireVetoableChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, java.util.Collections.unmodifiableList(" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + "), java.util.Collections.unmodifiableList(lValue));\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t\tboolean lWasAdded = " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ".add(value);\n");
                    lWriter.write("\t\t\t{\n");
                    lWriter.write("\t\t\t\tlValue.remove(value);\n");
                    lWriter.write("\t\t\t\tfirePropertyChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, java.util.Collections.unmodifiableList(lValue), java.util.Collections.unmodifiableList(" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + "));\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t\ttry\n");
                    lWriter.write("\t\t\t{\n");
                    lWriter.write("\t\t\t\tvalue.set" + lMappedBy + "( (" + pPackageName + "." + pClassName + ")this);\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t\tcatch (RuntimeException e) { if (lWasAdded) {" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ".remove(value);} throw e; } // restore upon exception \n");
                    lWriter.write("\t\t}\n");
                    lWriter.write("\t}\n");
                    lWriter.write("\tpublic void remove" + lPropertyName + "(" + lOthersFullClassName + " value)\n");
                    lWriter.write("\t{\n");
                    if (iReadonlyGetter != null) lWriter.write("\t\tif (" + iReadonlyGetter + " == true) return;\n"); 
                    lWriter.write("\t\tif (value != null && " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ".contains(value))\n"); // optimalisation to prevent loop
                    lWriter.write("\t\t{\n");
                    lWriter.write("\t\t\tjava.util.List<" + lOthersFullClassName + "> lValue = null;\n");
                    lWriter.write("\t\t\t{\n");
                    lWriter.write("\t\t\t\tlValue = new java.util.ArrayList<" + lOthersFullClassName + ">();\n");
                    lWriter.write("\t\t\t\tlValue.addAll(" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ");\n");
                    lWriter.write("\t\t\t\tlValue.remove(value);\n");
                    lWriter.write("\t\t\t\tfireVetoableChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, java.util.Collections.unmodifiableList(" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + "), java.util.Collections.unmodifiableList(lValue));\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t\tboolean lWasRemoved = " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ".remove(value);\n");
                    lWriter.write("\t\t\t{\n");
                    lWriter.write("\t\t\t\tlValue.add(value);\n");
                    lWriter.write("\t\t\t\tfirePropertyChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, java.util.Collections.unmodifiableList(lValue), java.util.Collections.unmodifiableList(" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + "));\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t\ttry\n");
                    lWriter.write("\t\t\t{\n");
                    lWriter.write("\t\t\t\tvalue.set" + lMappedBy + "( (" + pPackageName + "." + pClassName + ")null );\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t\tcatch (RuntimeException e) { if (lWasRemoved) { " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ".add(value); } throw e; } // restore upon exception \n");
                    lWriter.write("\t\t}\n");
                    lWriter.write("\t}\n");
                    lWriter.write("\tpublic void set"    + lPropertyName + "(java.util.List<" + lOthersFullClassName + "> value)\n");
                    lWriter.write("\t{\n");
                    lWriter.write("\t\t// first do a standard setter\n");
                    if (iReadonlyGetter != null) lWriter.write("\t\tif (" + iReadonlyGetter + " == true) return;\n"); 
                    lWriter.write("\t\tif (value == " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ") return; // optimalisation and prevent looping\n");
                    lWriter.write("\t\tjava.util.List<" + lOthersFullClassName + "> lValue = " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ";\n");
                    if (iLog4j) lWriter.write("\t\tif (log4j.isDebugEnabled()) log4j.debug(\"set" + lPropertyName + ": \" + lValue + \" -> \" + value);\n");
                    if (iSlf4j) lWriter.write("\t\tif (slf4j.isDebugEnabled()) slf4j.debug(\"set" + lPropertyName + ": \" + lValue + \" -> \" + value);\n");
                    lWriter.write("\t\tfireVetoableChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, java.util.Collections.unmodifiableList(lValue), java.util.Collections.unmodifiableList(value));\n");
                    lWriter.write("\t\t" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + " = value;\n");
                    if (!StringUtil.isEmpty(iMarkAsDirtyCall))
                    {
                        lWriter.write("\t\tif (!nl.zenvaro.util.ObjectUtil.equals(lValue, value)) " + iMarkAsDirtyCall + ";\n");
                    }
                    lWriter.write("\t\tfirePropertyChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, java.util.Collections.unmodifiableList(lValue), java.util.Collections.unmodifiableList(value));\n");
                    lWriter.write("\n");
                    lWriter.write("\t\t// then update the other side\n");
                    lWriter.write("\t\t// 1. which entities are no longer in the collection\n");
                    lWriter.write("\t\tif (lValue != null) { // scan the old collection\n");
                    lWriter.write("\t\t\tfor (" + lOthersFullClassName + " lOther : lValue) {\n");
                    lWriter.write("\t\t\t\tif (value == null || !value.contains(lOther)) { // if the new collection is empty or does not contain this entity\n");
                    lWriter.write("\t\t\t\t\tlOther.set" + lMappedBy + "( (" + pPackageName + "." + pClassName + ")null ); // unlink\n");
                    lWriter.write("\t\t\t\t}\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t}\n");
                    lWriter.write("\t\t// 2. which entities are now in the collection\n");
                    lWriter.write("\t\tif (value != null) { // scan the new collection\n");
                    lWriter.write("\t\t\tfor (" + lOthersFullClassName + " lOther : value) {\n");
                    lWriter.write("\t\t\t\tif (lValue == null || !lValue.contains(lOther))  { // if the old collection is empty or does not contain this entity\n");
                    lWriter.write("\t\t\t\t\tlOther.set" + lMappedBy + "( (" + pPackageName + "." + pClassName + ")this  ); // link\n");
                    lWriter.write("\t\t\t\t}\n");
                    lWriter.write("\t\t\t}\n");
                    lWriter.write("\t\t}\n");
                    lWriter.write("\t}\n");
                    lWriter.write("\tpublic " + pPackageName + "." + pClassName + " with"    + lPropertyName + "(java.util.List<" + lOthersFullClassName + "> value) { set" + lPropertyName + "(value); return (" + pPackageName + "." + pClassName + ")this; } \n");
                }
                if (!lIsSelectionProperty && !lIsSelectionEntity)
                {
                    lWriter.write("\t/** returns a new list containing a snapshot of the actual list, instead of an returning an unmodifyableList. Either require a new object to be created, but the snapshot allows a.o. sorting without creating another object. Changes to the list are NOT reflected in the BM and vice versa! */ \n");
                    lWriter.write("\tpublic java.util.List<" + lOthersFullClassName + "> get"    + lPropertyName + "() { return new java.util.ArrayList<" + lOthersFullClassName + ">(" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + "); }\n");
                    lDescribeDependenciesList.add(lPropertyName);                
                }
                lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_FIELD_ID = \"" + iInstanceVariablePrefix + lPropertyVariableName + "\";\n");
                lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_PROPERTY_ID = \"" + makeFirstLetterLowercase(lPropertyName) + "\";\n");
                lWriter.write("\tfinal static public Class<" + lOthersFullClassName + "> "   + lPropertyName.toUpperCase() + "_PROPERTY_CLASS = " + lOthersFullClassName + ".class;\n");
                
                // =======================================
                // JAXB support (1-M)
                if (iJAXB)
                {
                    // check for option
                    String lJaxb = iConfigurationProperties.get("JAXB." + pPackageName + "." + pClassName + "." + makeFirstLetterLowercase(lPropertyName));
                    if (lJaxb != null)
                    {
                        // default value
                        String lXmlElement = makeFirstLetterLowercase(lOthersClassName);
                        String lXmlElementWrapper = makeFirstLetterLowercase(lPropertyVariableName);
                        
                        boolean lDoIt = false;
                        if (lJaxb.contains(","))
                          {
                            String[] lTokens = lJaxb.split(",");
                            if (lTokens.length >= 1)
                              {
                                if (lTokens[0].length() > 0) lXmlElement = lTokens[0];
                              }
                            if (lTokens.length >= 2)
                              {
                                if (lTokens[1].length() > 0) lXmlElementWrapper = lTokens[1];
                              }
                            lDoIt = true;
                          }
                          else
                          {
                            lDoIt = StringUtil.equalsTrueInSomeForm(lJaxb);
                          }
                        if (lDoIt)
                          {
                            lWriter.write("\t@javax.xml.bind.annotation.XmlElementWrapper(name=\"" + lXmlElementWrapper + "\")\n");
                            lWriter.write("\t@javax.xml.bind.annotation.XmlElement(name=\"" + lXmlElement + "\")\n");
                          }
                    }
                }
                
                lWriter.write("\t@OneToMany(mappedBy = \"" + iInstanceVariablePrefix + lMappedByVariableName + "\", fetch = FetchType.LAZY, targetEntity = " + lOthersFullClassName + ".class");
                List<String> lCascadeTypes = GenericsUtil.newArrayList();
                if (     iCascadeRefreshOneToMany 
                      || isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..cascadeRefresh")
                   )
                {
                    lCascadeTypes.add("CascadeType.REFRESH");
                }
                if (     iCascadePersistOneToMany 
                      || isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..cascadePersist")
                   )
                {
                    lCascadeTypes.add("CascadeType.PERSIST");
                }
                if (     iCascadeMergeOneToMany 
                      || isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..cascadeMerge")
                   )
                {
                    lCascadeTypes.add("CascadeType.MERGE");
                }
                if (isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..cascadeRemove"))
                {
                    lCascadeTypes.add("CascadeType.REMOVE");
                }
                if (lCascadeTypes.size() > 0)
                {
                    lWriter.write(", cascade = {");
                    int lCnt = 0;
                    for (String s : lCascadeTypes)
                    {
                        if (lCnt > 0) lWriter.write(",");
                        lWriter.write(s);
                        lCnt++;
                    }
                    lWriter.write("}");
                }
                lWriter.write(" )\n");
                lWriter.write("\tvolatile protected java.util.List<" + lOthersFullClassName + "> " + iInstanceVariablePrefix + lPropertyVariableName + " = new java.util.ArrayList<" + lOthersFullClassName + ">();\n");
                lEqualsCollection.add(lPropertyName);
                
                
                // simple search
                if (lIsSelectionEntity || lIsSelectionProperty)
                {
                    lWriter.write("\tpublic java.util.List<" + lOthersFullClassName + "> find" + lPropertyName + "()\n");
                    lWriter.write("\t{\n");
                    lWriter.write("\t\tEntityManager lEntityManager = nl.zenvaro.util.jpa.EntityManagerFinder.find(" + iEntityManagerFinderContext + ");\n");
                    lWriter.write("\t\tif ( lEntityManager == null) return null;\n");
                    if (iLog4j) lWriter.write("\t\tif (log4j.isDebugEnabled()) log4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
                    if (iSlf4j) lWriter.write("\t\tif (slf4j.isDebugEnabled()) slf4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
                    lWriter.write("\t\tQuery lQuery = lEntityManager.createQuery(\"select t from " + lOthersClassName + " t where t." + iInstanceVariablePrefix + lMappedByVariableName + "=:this\");\n");
                    lWriter.write("\t\tlQuery.setParameter(\"this\", this);\n");
                    lWriter.write("\t\tjava.util.List<" + lOthersFullClassName + "> lList = lQuery.getResultList();\n");
                    lWriter.write("\t    return lList;\n");
                    lWriter.write("\t}\n");
                }
                
                
                lWriter.write("\n");
                lEqualsPropertiesMany.add(lPropertyName);
                
                // translate referenced classes
                updateInternationalizationNode(lInternationalizationDocument, makeFirstLetterLowercase(lPropertyName), lGeneratedTranslationElements, "#Mine# [[" + lOthersFullClassName + "." + lOthersClassName + "]]");
            }
            
            
            //======================================================================================
            // M-1 Relations
            //======================================================================================
            lWriter.write("\n");
            lWriter.write("\t// " + iChapterSeparator + "\n");
            lWriter.write("\t// RELATIONS ManyToOne\n");
            lWriter.write("\n");
            
            // Collect FKs
            List<FK> lFKs = new ArrayList<FK>();
            List<String> lFKColumns = new ArrayList<String>();
            // by normal scan
            ResultSet lImportedKeyRs = iDatabaseMetaData.getImportedKeys(iCatalogPattern, iSchemaPattern, lTableNameActual);
            while (lImportedKeyRs.next())
            {
                FK lFK = new FK();
                lFK.PKTABLE_NAME = lImportedKeyRs.getString("PKTABLE_NAME");
                lFK.FKCOLUMN_NAME = lImportedKeyRs.getString("FKCOLUMN_NAME");
                lFKs.add(lFK);
            }
            // by configuration
            Properties lFKForced = iConfigurationProperties.getCollection( pTableName + "..foreignKey" );
            Iterator lIter = lFKForced.values().iterator();
            while (lIter.hasNext())
            {
                String[] lFKFields = ( (String)lIter.next() ).split("->");
                FK lFK = new FK();
                lFK.FKCOLUMN_NAME = lFKFields[0];
                lFK.PKTABLE_NAME = lFKFields[1];
                lFKs.add(lFK);
                
            }
            
            // Export
            for (int lFKIdx=0; lFKIdx<lFKs.size(); lFKIdx++)
            {
                FK lFK = lFKs.get(lFKIdx);
                if (skipTable(lFK.PKTABLE_NAME.toLowerCase()))
                {
                    if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Skipping primary key table: " + lFK.PKTABLE_NAME);
                    continue;
                }
                String lOthersClassName = convertDbIdentifierToJavaProperty(lFK.PKTABLE_NAME.toLowerCase(), "table");
                String lOthersFullClassName = pPackageName + "." + lOthersClassName;
                String lColumnName = lFK.FKCOLUMN_NAME.toLowerCase();
                
                // the version field is mapped as an Integer
                if (lColumnName.equals(lVersionField)) 
                {
                    lOthersFullClassName = "java.lang.Integer";
                }
                
                if (!lFKColumns.contains(lColumnName)) // beware of two fks in one tabel using the same column
                {
                    lFKColumns.add(lColumnName);
                    
                    String lPropertyName = convertDbIdentifierToJavaPropertyStripIdPostfix(lColumnName, "column");
                    String lPostfix = "";
                    while(lPropertyNames.contains(lPropertyName.toLowerCase()))
                    {
                        lPropertyName = lPropertyName + "_";
                        lPostfix = lPostfix + "_";
                    }
                    lPropertyNames.add(lPropertyName.toLowerCase());
                    
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : lPropertyName;
                    
                    String lOthersidePropertyName = convertDbIdentifierToJavaProperty(pTableName.toLowerCase(), "table") + getWhereIAm() + convertDbIdentifierToJavaPropertyStripIdPostfix(lColumnName, "column");
                    lOthersidePropertyName = pullThroughConfigurationPropertiesRenameRules(lOthersidePropertyName, "foreign");
                    
                    // without column info the column is considered nullable
                    boolean lColumnNullable = true;
                    ResultSet lColumnsMetaData = iDatabaseMetaData.getColumns(iCatalogPattern, iSchemaPattern, lTableNameActual, lFK.FKCOLUMN_NAME);
                    if (lColumnsMetaData.next())
                    {
                        lColumnNullable = lColumnsMetaData.getInt("NULLABLE") != 0;
                    }
                    
                    // =======================================
                    // Getters/setters
                    lWriter.write("\t/** " + lPropertyName + " */\n");
                    lWriter.write("\tpublic " + lOthersFullClassName + " get" + lPropertyName + "() { return " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + "; }\n");
                    lDescribeDependenciesSingle.add(lPropertyName);
                    
                    // version fields get no setter
                    if (!lColumnName.equals(lVersionField))
                    {
                        boolean lRelationIsSelectionEntity      = isOptionTrue(lOthersFullClassName + "..isSelectionEntity");
                        boolean lRelationIsSelectionProperty    = isOptionTrue(lOthersFullClassName + "." + lOthersidePropertyName + "..isSelectionEntity");
                        if (pIsWritable)
                        {
                            lWriter.write("\tpublic void set"    + lPropertyName + "(" + lOthersFullClassName + " value)\n");
                            lWriter.write("\t{\n");
                            if (iReadonlyGetter != null) lWriter.write("\t\tif (" + iReadonlyGetter + " == true) return;\n"); 
                            lWriter.write("\t\tif (value == " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ") return; // optimalisation and prevent looping\n");
                            lWriter.write("\t\t" + lOthersFullClassName + " lValue = " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + "; // remember old value for PCE\n");
                            if (!StringUtil.isEmpty(iCheckSetterPermissionCall)) lWriter.write("\t\tif (!nl.zenvaro.util.ObjectUtil.equals(lValue, value)) " + iCheckSetterPermissionCall + "(" + pPackageName + "." + pClassName + ".class, " + lPropertyName.toUpperCase() + "_PROPERTY_ID" + ");\n");
                            if (iLog4j) lWriter.write("\t\tif (log4j.isDebugEnabled()) log4j.debug(\"set" + lPropertyName + ": \" + lValue + \" -> \" + value);\n");
                            if (iSlf4j) lWriter.write("\t\tif (slf4j.isDebugEnabled()) slf4j.debug(\"set" + lPropertyName + ": \" + lValue + \" -> \" + value);\n");
                            lWriter.write("\t\tfireVetoableChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, lValue, value);\n");
                            if (!lRelationIsSelectionEntity && !lRelationIsSelectionProperty)
                            {
                                lWriter.write("\t\tif (lValue != null) lValue.remove" + lOthersidePropertyName + "( (" + pPackageName + "." + pClassName + ")this );\n");
                            }
                            lWriter.write("\t\t" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + " = value;\n");
                            if (!lRelationIsSelectionEntity && !lRelationIsSelectionProperty)
                            {
                                lWriter.write("\t\ttry {\n");
                                lWriter.write("\t\t\tif (value != null) value.add" + lOthersidePropertyName + "( (" + pPackageName + "." + pClassName + ")this );\n");
                                lWriter.write("\t\t} catch (RuntimeException e) { " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + " = lValue; throw e; } // restore upon exception \n");
                            }
                            if (!StringUtil.isEmpty(iMarkAsDirtyCall))
                            {
                                lWriter.write("\t\tif (!nl.zenvaro.util.ObjectUtil.equals(lValue, value)) " + iMarkAsDirtyCall + ";\n");
                            }
                            lWriter.write("\t\tfirePropertyChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, lValue, value);\n");
                            lWriter.write("\t}\n");
                            lWriter.write("\tpublic " + pPackageName + "." + pClassName + " with"    + lPropertyName + "(" + lOthersFullClassName + " value) { set" + lPropertyName + "(value); return (" + pPackageName + "." + pClassName + ")this; } \n");
                        }
                    }
                    else
                    {
                        // a pragma
                        lWriter.write("\t// version fields are immutable by the user of the business model\n");
                        lWriter.write("\t@Version\n");
                        if (iJAXB) lWriter.write("\t@javax.xml.bind.annotation.XmlTransient // this version field is not marshalled by JAXB, because it refers to the version in the database, not in the XML\n");
                        lVersionPropertyName = lPropertyName;
                    }
                    lWriter.write("\t");
                    lWriter.write("@ManyToOne(fetch = FetchType.LAZY, targetEntity = " + lOthersFullClassName + ".class");
                    List<String> lCascadeTypes = GenericsUtil.newArrayList();
                    if (     iCascadeRefreshManyToOne 
                            || isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..cascadeRefresh")
                       )
                    {
                        lCascadeTypes.add("CascadeType.REFRESH");
                    }
                    if (     iCascadePersistManyToOne 
                            || isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..cascadePersist")
                       )
                    {
                        lCascadeTypes.add("CascadeType.PERSIST");
                    }
                    if (     iCascadeMergeManyToOne 
                            || isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..cascadeMerge")
                       )
                    {
                        lCascadeTypes.add("CascadeType.MERGE");
                    }
                    if (lCascadeTypes.size() > 0)
                    {
                        lWriter.write(", cascade = {");
                        int lCnt = 0;
                        for (String s : lCascadeTypes)
                        {
                            if (lCnt > 0) lWriter.write(",");
                            lWriter.write(s);
                            lCnt++;
                        }
                        lWriter.write("}");
                    }
                    lWriter.write(" ) ");
                    lWriter.write("@JoinColumn(name=\"" + lColumnName + "\") ");
                    lWriter.write("\n");
                    lWriter.write("\tvolatile protected " + lOthersFullClassName + " " + iInstanceVariablePrefix + lPropertyVariableName + ";\n");
                    lPropertiesSimple.put(lPropertyName, lOthersFullClassName);
                    lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_COLUMN_NAME = \"" + lColumnName + "\"; // for when building SQL or starting reporting tools \n");
                    lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_FIELD_ID = \"" + iInstanceVariablePrefix + lPropertyVariableName + "\";\n");
                    lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_PROPERTY_ID = \"" + makeFirstLetterLowercase(lPropertyName) + "\";\n");
                    lWriter.write("\tfinal static public Class<" + lOthersFullClassName + "> " + lPropertyName.toUpperCase() + "_PROPERTY_CLASS = " + lOthersFullClassName + ".class;\n");
                    lWriter.write("\tfinal static public boolean " + lPropertyName.toUpperCase() + "_PROPERTY_NULLABLE = " + (lColumnNullable ? "true" : "false") + ";\n");
                    
                    // =======================================
                    // IN Query
                    if ( !lPrimaryKeys.contains(lColumnName)) // no field for IN if it is a primary key
                    {
                        lWriter.write("\t// to make IN queries possible\n");
                        lWriter.write("\t@Column(name=\"" + lColumnName + "\", insertable=false, updatable=false)\n");
                        if (iUseFraction)
                        {
                            lWriter.write("\t@Convert(\"FractionConverter\")\n");
                        }
                        
                        String lPropertyNameForInQuery = convertDbIdentifierToJavaNotation(lColumnName, "column", false);
                        String lPropertyVariableNameForInQuery = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyNameForInQuery) : iInstanceVariablePrefix + lPropertyNameForInQuery;
                        String lAppendForIN = iConfigurationProperties.get( pPackageName + "." + pClassName + "." + lPropertyName + "..appendForIN");
                        String lAppendForINGeneric = iConfigurationProperties.get( "appendForIN");
                        if (lPropertyNameForInQuery.equals(lPropertyName) && lAppendForIN != null) // name clashes with the relation property
                        {
                            lPropertyNameForInQuery = lPropertyNameForInQuery + lAppendForIN;
                            lPropertyVariableNameForInQuery = lPropertyVariableNameForInQuery + lAppendForIN;
                        }
                        if (lPropertyNameForInQuery.equals(lPropertyName) && lAppendForINGeneric != null)
                        {
                            lPropertyNameForInQuery = lPropertyNameForInQuery + lAppendForINGeneric;
                            lPropertyVariableNameForInQuery = lPropertyVariableNameForInQuery + lAppendForINGeneric;
                        }
                        
                        if (iUseFraction)
                        {
                            lWriter.write("\tvolatile protected nl.zenvaro.math.Fraction " + lPropertyVariableNameForInQuery + " = null;\n");
                        }
                        else
                        {
                            lWriter.write("\tvolatile protected java.math.BigDecimal " + lPropertyVariableNameForInQuery + " = null;\n");
                        }
                        lWriter.write("\tfinal static public String "   + lPropertyNameForInQuery.toUpperCase() + "_COLUMN_NAME = \"" + lColumnName + "\"; // for when building SQL or starting reporting tools \n");
                        
                        // translate IN field
                        updateInternationalizationNode(lInternationalizationDocument, makeFirstLetterLowercase(lPropertyNameForInQuery), lGeneratedTranslationElements, "[[" + lOthersFullClassName + "." + makeFirstLetterLowercase(lPropertyNameForInQuery) + "]]");
                    }
                    
                    
                    // =======================================
                    if (pIsWritable && isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..atLoadTime"))
                    {
                        lWriter.write("\t/** reset to load time value */\n");
                        lWriter.write("\tpublic void reset" + lPropertyName + "() { set" + lPropertyName + "(" + iInstanceVariablePrefix + lPropertyVariableName + ATLOADTIMEPOSTFIX + "); }\n");
                        lWriter.write("\ttransient @Transient volatile protected " + lOthersFullClassName + " " + iInstanceVariablePrefix + lPropertyVariableName + ATLOADTIMEPOSTFIX + ";\n");
                        lAtLoadTime.add(lPropertyName);
                    }
                    lEqualsPropertiesOne.add(lPropertyName);
                    lWriter.write("\n");
                    
                    // translate FK
                    updateInternationalizationNode(lInternationalizationDocument, makeFirstLetterLowercase(lPropertyName), lGeneratedTranslationElements, "[["+lOthersFullClassName + "." + lPropertyName +"]]");
                    
                    // Clone
                    String lClonePrefix = "";
                    if (isOptionTrue(lColumnName +  "..notCloneColumn"))
                    {
                        if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Not cloning Column: " + lColumnName);
                        lClonePrefix = "// not cloning this column: ";
                    }
                    if (isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..notClone"))
                    {
                        if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Not cloning property: " + lColumnName);
                        lClonePrefix = "// not cloning this property: ";
                    }
                    if (      !lPrimaryKeys.contains(lColumnName)
                            && !lColumnName.equals(lVersionField)
                        )
                    {
                        lCopyLines.add( new CopyLine(lClonePrefix, lPropertyName, lPropertyName) );
                    }
                    if (    !lPrimaryKeys.contains(lColumnName)
                            && !lColumnName.equals(lVersionField)
                            )
                    {
                        lClearPropertiesLines.add( new CopyLine(lClonePrefix, lPropertyName, lPropertyName) );
                    }
                }
            }
            lWriter.write("\n");            
            
            
            
            //======================================================================================
            // Write properties
            //======================================================================================
            lWriter.write("\n");            
            lWriter.write("\t// " + iChapterSeparator + "\n");
            lWriter.write("\t// PROPERTIES\n");
            lWriter.write("\n");            
            ResultSet lColumnsMetaData = iDatabaseMetaData.getColumns(iCatalogPattern, iSchemaPattern, lTableNameActual, null);
            while (lColumnsMetaData.next())
            {
                String lColumnName = lColumnsMetaData.getString("COLUMN_NAME").toLowerCase();
                if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Column: " + lColumnName);
                boolean lExistsAsFKButAlsoIsPK = lFKColumns.contains(lColumnName);
                
                if (isOptionTrue("skipColumn." + pTableName + "." + lColumnName))
                {
                    if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Skipping Column: " + pTableName + "." + lColumnName);
                    continue;
                }
                
                int lColumnSize = lColumnsMetaData.getInt("COLUMN_SIZE");
                int lDecimalDigits = lColumnsMetaData.getInt("DECIMAL_DIGITS");
                boolean lColumnNullable = lColumnsMetaData.getInt("NULLABLE") != 0;
                
                String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                while(lPropertyNames.contains(lPropertyName.toLowerCase())) lPropertyName = lPropertyName + "_";
                if (log4j.isInfoEnabled()) log4j.info(pClassName + ": PropertyName: " + lPropertyName);
                lPropertyNames.add(lPropertyName.toLowerCase());
                
                String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                
                int lSqlType = lColumnsMetaData.getInt("DATA_TYPE");
                String lJavaType = derriveJavaType(lSqlType);
                
                // the version field is mapped as an Integer
                if (lColumnName.equals(lVersionField)) 
                {
                    lJavaType = "java.lang.Integer";
                }
                
                lColumnTypes.put(lColumnName, lJavaType);
                boolean lIsFraction = "nl.zenvaro.math.Fraction".equals(lJavaType) && iUseFraction;
                
                // Detect as Boolean
                String lAsBooleanTrueFalse = iConfigurationProperties.get(pPackageName + "." + pClassName + "." + lPropertyName +  "..asBoolean");
                String[] lAsBooleanParts = StringUtil.isEmpty(lAsBooleanTrueFalse) ? null : lAsBooleanTrueFalse.split(";");
                if (lAsBooleanParts != null && lAsBooleanParts.length != 2) lAsBooleanParts = null;
                String lAsBooleanTrue = lAsBooleanParts == null ? null : lAsBooleanParts[0];
                String lAsBooleanFalse = lAsBooleanParts == null ? null : lAsBooleanParts[1];
                boolean lAsBoolean = !StringUtil.isEmpty(lAsBooleanTrueFalse) & !StringUtil.isEmpty(lAsBooleanFalse);
                String lAsBooleanOriginalType = "java.lang.Integer";
                if (lAsBoolean)
                {
                    lJavaType = "Boolean";
                    lIsFraction = false;
                }
                
                // Readonly
                boolean lIsReadonly = StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get(pPackageName + "." + pClassName + "." + lPropertyName +  "..isReadonly"));
                
                lPropertiesSimpleRaw.put(lPropertyName, lJavaType);

                // already did this as a ManyToOne relation
                if (    lFKColumns.contains(lColumnName) 
                     && !lPrimaryKeys.contains(lColumnName) // unless it also is a PK
                   )
                {
                    if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Column: " + lColumnName + " already exists as a FK");
                }
                else
                {
                    lWriter.write("\t/** " + lPropertyName + " */\n");
                    if ("java.util.Calendar".equals(lJavaType))
                    {
                        lWriter.write("\tpublic " + lJavaType + " get" + lPropertyName + "() { return " + lPropertyVariableName + " == null ? null : (" + lJavaType + ")" + lPropertyVariableName + ".clone(); } // we do not want to use mutables\n");
                    }
                    else
                    {
                        lWriter.write("\tpublic " + lJavaType + " get" + lPropertyName + "() { return " + lPropertyVariableName + "; }\n");
                    }
                    if ("Boolean".equalsIgnoreCase(lJavaType))
                    {
                        lWriter.write("\tpublic " + lJavaType + " is" + lPropertyName + "() { return get" + lPropertyName + "(); } // just for making code nicer readable \n");
                    }
                    if (    pIsWritable
                         && !lIsReadonly
                         && !lColumnName.equals(lVersionField) // not for immutable version fields
                       )
                    {
                        lWriter.write("\tpublic void set" + lPropertyName + "(" + lJavaType + " value)\n");
                        lWriter.write("\t{\n");
                        if (iReadonlyGetter != null) lWriter.write("\t\tif (" + iReadonlyGetter + " == true) return;\n"); 
                        lWriter.write("\t\tif (value == " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + lPropertyVariableName + ") return; // optimalisation and prevent looping\n");
                        if ("String".equals(lJavaType) && isOptionTrueOrUndefined("emptyStringsAreEqualToNull"))
                        {
                            lWriter.write("\t\tif (value != null && value.length() == 0) value = null;\n");
                        }
                        if ("String".equals(lJavaType) && iValidateStringLength)
                        {
                            lWriter.write("\t\tif (value != null && value.length() > " + lPropertyName.toUpperCase() + "_PROPERTY_LENGTH) throw new IllegalArgumentException(\"" + lPropertyName + " too long: \" + value.length() + \" > \" + " + lPropertyName.toUpperCase() + "_PROPERTY_LENGTH);\n");
                        }
                        lWriter.write("\t\t" + lJavaType + " lValue = " + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + lPropertyVariableName + ";\n");
                        if (!StringUtil.isEmpty(iCheckSetterPermissionCall)) lWriter.write("\t\tif (!nl.zenvaro.util.ObjectUtil.equals(lValue, value)) " + iCheckSetterPermissionCall + "(" + pPackageName + "." + pClassName + ".class, " + lPropertyName.toUpperCase() + "_PROPERTY_ID" + ");\n");
                        if ("String".equals(lJavaType) && isOptionTrueOrUndefined("emptyStringsAreEqualToNull"))
                        {
                            lWriter.write("\t\tif (lValue != null && lValue.length() == 0) lValue = null;\n");
                        }
                        if (iLog4j) lWriter.write("\t\tif (log4j.isDebugEnabled()) log4j.debug(\"set" + lPropertyName + ": \" + lValue + \" -> \" + value);\n");
                        if (iSlf4j) lWriter.write("\t\tif (slf4j.isDebugEnabled()) slf4j.debug(\"set" + lPropertyName + ": \" + lValue + \" -> \" + value);\n");
                        lWriter.write("\t\tfireVetoableChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, lValue, value);\n");
                        lWriter.write("\t\t" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + lPropertyVariableName + " = value;\n");
                        if (!StringUtil.isEmpty(iMarkAsDirtyCall))
                        {
                            lWriter.write("\t\tif (!nl.zenvaro.util.ObjectUtil.equals(lValue, value)) " + iMarkAsDirtyCall + ";\n");
                        }
                        lWriter.write("\t\tfirePropertyChange(" + lPropertyName.toUpperCase() + "_PROPERTY_ID, lValue, value);\n");
                        lWriter.write("\t}\n");
                        lWriter.write("\tpublic " + pPackageName + "." + pClassName + " with"    + lPropertyName + "(" + lJavaType + " value) { set" + lPropertyName + "(value); return (" + pPackageName + "." + pClassName + ")this; } \n");
                    }
                    
                    // ==========================
                    // JPA Pragma
                    // version fields are immutable by the user of the business model
                    if (lColumnName.equals(lVersionField))
                    {
                        // a pragma
                        lWriter.write("\t// version fields are immutable by the user of the business model\n");
                        lWriter.write("\t@Version\n");
                        if (iJAXB) lWriter.write("\t@javax.xml.bind.annotation.XmlTransient // this version field is not marshalled by JAXB, because it refers to the version in the database, not in the XML\n");
                        lVersionPropertyName = lPropertyName;
                    }
                    
                    lWriter.write("\t");
                    if (lPrimaryKeys.contains(lColumnName)) 
                    {
                        lWriter.write("@Id ");
                        lPrimaryKeyProperties.add(lPropertyName);
                        lPrimaryKeyVariables.add(lPropertyVariableName);
                        
                        // generators only for a single, non-version primary key of a writable entity
                        if ( pIsWritable && 
                             !lColumnName.equals(lVersionField) && 
                             lPrimaryKeys.size()==1)
                        {   
                            if (    iConfigurationProperties.get2(this, "sequence." + lColumnName) == null
                                 && iConfigurationProperties.get2(this, "sequence." + "usePK") == null
                               )
                            {
                                if (    iConfigurationProperties.get2(this, "sequencetable." + lColumnName) != null
                                     || StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "sequencetable.usePK") )
                                   )
                                {
                                    // table based generator
                                    lWriter.write("@GeneratedValue(generator=\"" + pTableName + "." + lColumnName + "\", strategy=GenerationType.TABLE) ");             
                                    String lSeqTablename = iConfigurationProperties.get2(this, "sequencetable." + pTableName + "." + lColumnName + ".table");
                                    if (lSeqTablename == null) lSeqTablename = iConfigurationProperties.get2(this, "sequencetable.table");
                                    if (lSeqTablename == null) lSeqTablename = "sequence";
                                    String lPkColumnName = iConfigurationProperties.get2(this, "sequencetable." + pTableName + "." + lColumnName + ".pkColumnName");
                                    if (lPkColumnName == null) lPkColumnName = iConfigurationProperties.get2(this, "sequencetable.pkColumnName");
                                    if (lPkColumnName == null) lPkColumnName = "seq_name";
                                    String lPkColumnValue = iConfigurationProperties.get2(this, "sequencetable." + pTableName + "." + lColumnName + ".pkColumnValue");
                                    if (lPkColumnValue == null) lPkColumnValue = iConfigurationProperties.get2(this, "sequencetable.pkColumnValue");
                                    if (lPkColumnValue == null) lPkColumnValue = (StringUtil.equalsTrueInSomeForm( iConfigurationProperties.get2(this, "sequencetable.prefixPKWithTablename")) ? pTableName + "." : "") + lColumnName;
                                    String lValueColumnName = iConfigurationProperties.get2(this, "sequencetable." + pTableName + "." + lColumnName + ".valueColumnName");
                                    if (lValueColumnName == null) lValueColumnName = iConfigurationProperties.get2(this, "sequencetable.valueColumnName");
                                    if (lValueColumnName == null) lValueColumnName = "seq_count";
                                    String lInitialValue = iConfigurationProperties.get2(this, "sequencetable." + pTableName + "." + lColumnName + ".initialValue");
                                    if (lInitialValue == null) lInitialValue = iConfigurationProperties.get2(this, "sequencetable.initialValue");
                                    if (lInitialValue == null) lInitialValue = "1";
                                    String lAllocationSize = iConfigurationProperties.get2(this, "sequencetable." + pTableName + "." + lColumnName + ".allocationSize");
                                    if (lAllocationSize == null) lAllocationSize = iConfigurationProperties.get2(this, "sequencetable.allocationSize");
                                    if (lAllocationSize == null) lAllocationSize = "1";
                                    lWriter.write("@TableGenerator( "
                                            + "name=\"" + pTableName + "." + lColumnName + "\""
                                            + ", table=\"" + lSeqTablename + "\""
                                            + ", pkColumnName=\"" + lPkColumnName + "\""
                                            + ", pkColumnValue=\"" + lPkColumnValue + "\""
                                            + ", valueColumnName=\"" + lValueColumnName + "\""
                                            + ", initialValue=" + lInitialValue
                                            + ", allocationSize=" + lAllocationSize
                                            + ") ");
                                }
                            }
                            else
                            {
                                lWriter.write("@GeneratedValue(generator=\"" + pTableName + "." + lColumnName + "\", strategy=GenerationType.SEQUENCE) ");
                                lWriter.write("@SequenceGenerator( "
                                        + "name=\"" + pTableName + "." + lColumnName + "\""
                                        + ", sequenceName=\"" + ( iConfigurationProperties.get2(this, "sequence." + pTableName + "." + lColumnName) != null ? iConfigurationProperties.get2(this, "sequence." + pTableName + "." + lColumnName) : (iConfigurationProperties.get2(this, "sequence.prefix") != null ? iConfigurationProperties.get2(this, "sequence.prefix") : "") + lPrimaryKeys.get(0) )  + "\""
                                        + ", allocationSize=" + ( iConfigurationProperties.get2(this, "sequence." + pTableName + "." + lColumnName + ".allocationSize") == null ? "1" : iConfigurationProperties.get2(this, "sequence." + pTableName + "." + lColumnName + ".allocationSize") )
                                        + ") ");
                            }
                        }
                    }
                    if ("java.util.Calendar".equals(lJavaType)) lWriter.write("@Temporal(TemporalType.TIMESTAMP) "); 
                    lWriter.write("@Column(name=\"" + lColumnName + "\"");
                    if (    lExistsAsFKButAlsoIsPK  
                         || lIsReadonly
                       )
                    {
                        lWriter.write(", insertable=false, updatable=false"); // also mapped as relation, or readonly
                    }
                    if (!lColumnNullable)
                    {
                        lWriter.write(", nullable=false");
                    }
                    if ("String".equals(lJavaType))
                    {
                        lWriter.write(", length=" + lColumnSize);
                    }
                    lWriter.write(")\n");
                    
                    // =======================================
                    // registers it as a conversion
                    if (lIsFraction)
                    {
                        lWriter.write("\t@Convert(\"FractionConverter\")\n");
                    }
                    
                    String lDefaultValue = writeDefaultValue(lJavaType, lColumnsMetaData.getString("COLUMN_DEF"));
                    if (lAsBoolean)
                    {
                        lWriter.write("\t@ObjectTypeConverter (name=\"" + pClassName + "_" + lPropertyName + "\", dataType=" + lAsBooleanOriginalType + ".class, objectType=java.lang.Boolean.class, conversionValues=\n");
                        lWriter.write("\t{ @ConversionValue(dataValue=\"" + lAsBooleanTrue + "\", objectValue=\"true\")\n");
                        lWriter.write("\t, @ConversionValue(dataValue=\"" + lAsBooleanFalse + "\", objectValue=\"false\")\n");
                        lWriter.write("\t}) @Convert(\"" + pClassName + "_" + lPropertyName + "\")\n");
                        if (lDefaultValue.equals(lAsBooleanTrue))
                        {
                            lDefaultValue = "true";
                        }
                        else
                        if (lDefaultValue.equals(lAsBooleanFalse))
                        {
                            lDefaultValue = "false";
                        }
                    }
                    lWriter.write("\tvolatile protected " + lJavaType + " " + lPropertyVariableName + " = " + lDefaultValue + ";\n");
                    lPrimaryKeyColumnToJava.put(lColumnName, lJavaType  + " " + lPropertyVariableName);
                                        
                    // Save the value on load
                    if (isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..atLoadTime"))
                    {
                        lWriter.write("\ttransient @Transient volatile protected " + lJavaType + " " + lPropertyVariableName + ATLOADTIMEPOSTFIX + " = " + lDefaultValue + ";\n");
                        lAtLoadTime.add(lPropertyName);
                    }
                    
                    lPropertiesSimple.put(lPropertyName, lJavaType);
                    
                    lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_COLUMN_NAME = \"" + lColumnName + "\"; // for when building SQL or starting reporting tools\n");
                    lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_FIELD_ID = \"" + lPropertyVariableName + "\";\n");
                    lWriter.write("\tfinal static public String "   + lPropertyName.toUpperCase() + "_PROPERTY_ID = \"" + makeFirstLetterLowercase(lPropertyName) + "\";\n");
                    lWriter.write("\tfinal static public Class<" + lJavaType + "> " + lPropertyName.toUpperCase() + "_PROPERTY_CLASS = " + lJavaType + ".class;\n");
                    lWriter.write("\tfinal static public boolean " + lPropertyName.toUpperCase() + "_PROPERTY_NULLABLE = " + (lColumnNullable ? "true" : "false") + ";\n");
                    lWriter.write("\tfinal static public int " + lPropertyName.toUpperCase() + "_PROPERTY_LENGTH = " + lColumnSize + ";\n");
                    
                    if (JdbcUtil.isColumnTypeNumber(lSqlType))
                    {
                        lWriter.write("\tfinal static public int " + lPropertyName.toUpperCase() + "_PROPERTY_PRECISION = " + lDecimalDigits + ";\n");
                    }
                    
                    // primary key value accessor
                    if (    lPrimaryKeys.contains(lColumnName) 
                         && lPrimaryKeys.size() == 1 
                         && !StringUtil.isEmpty(iPrimaryKeyValueProperty))
                      {
                        if (iJAXB) lWriter.write("\t@javax.xml.bind.annotation.XmlTransient // this is a special runtime property, not intended for public inspection though XML\n");
                        lWriter.write("\tpublic Object get" + iPrimaryKeyValueProperty + "() { return " + lPropertyVariableName + "; }\n");
                        if (pIsWritable)
                          {
                            lWriter.write("\tpublic void set" + iPrimaryKeyValueProperty + "(Object value) { set" + lPropertyName + "( (" + lJavaType + ") value); }\n");
                          }
                      }
                    
                    lWriter.write("\n");            

                    lEqualsPropertiesSimple.add(lPropertyName);

                    // translate simple fields
                    updateInternationalizationNode(lInternationalizationDocument, makeFirstLetterLowercase(lPropertyName), lGeneratedTranslationElements, null);
               
                    // Clone
                    String lClonePrefix = "";
                    if (isOptionTrue(lColumnName +  "..notCloneColumn"))
                    {
                        if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Not cloning Column: " + lColumnName);
                        lClonePrefix = "// not cloning this column: ";
                    }
                    if (isOptionTrue(pPackageName + "." + pClassName + "." + lPropertyName +  "..notClone"))
                    {
                        if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Not cloning property: " + lColumnName);
                        lClonePrefix = "// not cloning this property: ";
                    }
                    if (      !lPrimaryKeys.contains(lColumnName)
                          && !lColumnName.equals(lVersionField)
                          && !lIsReadonly
                       )
                    {
                        lCopyLines.add( new CopyLine(lClonePrefix, lPropertyName, lPropertyName) );
                    }
                }
            }
            
            
            
            // Clone
            if (pIsWritable)
            {
                lWriter.write("\n");            
                lWriter.write("\t// " + iChapterSeparator + "\n");
                lWriter.write("\t// Clone\n");
                lWriter.write("\n");            
                lWriter.write("\t/** " + StringUtil.ifEmpty( iConfigurationProperties.get2(this, pPackageName + "." + pClassName + "..cloneComment"), "clone") + " */\n");
                lWriter.write("\tpublic Object clone()\n");
                lWriter.write("\t{\n");
                lWriter.write("\t\ttry\n");
                lWriter.write("\t\t{\n");
                lWriter.write("\t\t\t// We're being simple here: since we don't know which class will be the actual toplevel one, we just create a new instance of ourselves\n");
                lWriter.write("\t\t\t" + pPackageName + "." + pClassName + " lNew = (" + pPackageName + "." + pClassName + ")this.getClass().newInstance();\n");
                lWriter.write("\t\t\tshallowCopy( (" + pPackageName + "." + pClassName + ")this, lNew);\n");
                lWriter.write("\t\t\treturn lNew;\n");
                lWriter.write("\t\t}\n");
                lWriter.write("\t\tcatch (InstantiationException e) { throw new RuntimeException(e); }\n");
                lWriter.write("\t\tcatch (IllegalAccessException e) { throw new RuntimeException(e); }\n");
                lWriter.write("\t}\n");
                lWriter.write("\tpublic " + pPackageName + "." + pClassName + " cloneShallow() { return (" + pPackageName + "." + pClassName + ")clone();}\n");
                lWriter.write("\n\n");
                lWriter.write("\t/** shallow copy, used for cloning but also for e.g. updating an entity in a REST PUT */\n");
                lWriter.write("\tstatic public void shallowCopy(" + pPackageName + "." + pClassName + " original, " + pPackageName + "." + pClassName + " copy)\n");
                lWriter.write("\t{\n");
                for (int i=0; i<lCopyLines.size(); i++)
                {
                    CopyLine lCopyLine = lCopyLines.get(i);
                    lWriter.write("\t\t" + lCopyLine.prefix + "copy.set" + lCopyLine.property1 + "( original.get" + lCopyLine.property2 + "() )" + "; \n");
                }
                lWriter.write("\t}\n");
                lWriter.write("\n");
                // Clear method
                lWriter.write("\t/** clear properties */\n");
                lWriter.write("\tpublic void clearProperties()\n");
                lWriter.write("\t{\n");
                for (int i=0; i<lCopyLines.size(); i++)
                {
                    CopyLine lCopyLine = lCopyLines.get(i);
                    lWriter.write("\t\t" + lCopyLine.prefix + "set" + lCopyLine.property1 + "( null )" + "; \n");
                }
                lWriter.write("\t}\n");
                lWriter.write("\n");
                // Clear entity properties method
                lWriter.write("\t/** clear all properties that refer to an entity */\n");
                lWriter.write("\tpublic void clearEntityProperties()\n");
                lWriter.write("\t{\n");
                for (int i=0; i<lClearPropertiesLines.size(); i++)
                {
                    CopyLine lCopyLine = lClearPropertiesLines.get(i);
                    lWriter.write("\t\t" + lCopyLine.prefix + "set" + lCopyLine.property1 + "( null )" + "; \n");
                }
                lWriter.write("\t}\n");
                lWriter.write("\n");
            }
            
            if (!isOptionTrue("noPropertyChange"))
            {
                lWriter.write("\n");
                lWriter.write("\t// "+ iChapterSeparator +"\n");
                lWriter.write("\t// PropertyChange\n");
                lWriter.write("\n");
                lWriter.write("\t/** PropertyChange */\n");
                lWriter.write("\tsynchronized public boolean hasPropertyChangeListeners() { return (iPropertyChangeSupport != null && iPropertyChangeSupport.getPropertyChangeListeners().length > 0); }\n");
                lWriter.write("\tsynchronized public boolean hasPropertyChangeListeners(String property) { return (iPropertyChangeSupport != null && iPropertyChangeSupport.hasListeners(property)); }\n");
                lWriter.write("\tsynchronized public void addPropertyChangeListener(PropertyChangeListener o) { if (iPropertyChangeSupport == null) iPropertyChangeSupport = new PropertyChangeSupport(this); iPropertyChangeSupport.addPropertyChangeListener(o); }\n");
                lWriter.write("\tpublic void removePropertyChangeListener(PropertyChangeListener o) { if (iPropertyChangeSupport == null) return; iPropertyChangeSupport.removePropertyChangeListener(o); }\n");
                lWriter.write("\tpublic void firePropertyChange(String name, Object before, Object after)\n");
                lWriter.write("\t{ \n");
                lWriter.write("\t\tif (iPropertyChangeSupport == null) return;\n");
                lWriter.write("\t\tiPropertyChangeSupport.firePropertyChange(name, before, after);\n");
                lWriter.write("\t}\n");
                lWriter.write("\t@Transient volatile transient private PropertyChangeSupport iPropertyChangeSupport = null;\n");
                lWriter.write("\n");
            }
            
            if (!isOptionTrue("noVetoableChange"))
            {
                lWriter.write("\n");
                lWriter.write("\t// "+ iChapterSeparator +"\n");
                lWriter.write("\t// VetoableChange\n");
                lWriter.write("\n");
                lWriter.write("\t/** VetoableChange */\n");
                lWriter.write("\tsynchronized public boolean hasVetoableChangeListeners() { return (iVetoableChangeSupport != null && iVetoableChangeSupport.getVetoableChangeListeners().length > 0); }\n");
                lWriter.write("\tsynchronized public boolean hasVetoableChangeListeners(String property) { return (iVetoableChangeSupport != null && iVetoableChangeSupport.hasListeners(property)); }\n");
                lWriter.write("\tsynchronized public void addVetoableChangeListener(VetoableChangeListener o) { if (iVetoableChangeSupport == null) iVetoableChangeSupport = new VetoableChangeSupport(this); iVetoableChangeSupport.addVetoableChangeListener(o); }\n");
                lWriter.write("\tpublic void removeVetoableChangeListener(VetoableChangeListener o) { if (iVetoableChangeSupport == null) return; iVetoableChangeSupport.removeVetoableChangeListener(o); }\n");
                lWriter.write("\tpublic void fireVetoableChange(String name, Object before, Object after)\n");
                lWriter.write("\t{ \n");
                lWriter.write("\t\tif (iVetoableChangeSupport == null) return;\n");
                lWriter.write("\t\ttry\n");
                lWriter.write("\t\t{\n");
                lWriter.write("\t\t\tiVetoableChangeSupport.fireVetoableChange(name, before, after);\n");
                lWriter.write("\t\t}\n");
                lWriter.write("\t\tcatch (java.beans.PropertyVetoException e) { throw new java.lang.IllegalArgumentException(\"Value vetoed: \" + e.getMessage()); }\n");
                lWriter.write("\t}\n");
                lWriter.write("\t@Transient volatile transient private VetoableChangeSupport iVetoableChangeSupport = null;\n");
                lWriter.write("\n");
            }
            
            if (lPrimaryKeyVariables.size() == 1)
            {
                lWriter.write("\n");            
                lWriter.write("\n");
                lWriter.write("\t// =========================================================================================\n");
                lWriter.write("\t// Comparable\n");
                lWriter.write("\n");
                lWriter.write("\t/**\n");
                lWriter.write("\t * default compare on primary key\n");
                lWriter.write("\t */\n");
                lWriter.write("\tpublic int compareTo(" + pPackageName + "." + pClassName + " o)\n");
                lWriter.write("\t{\n");
                lWriter.write("\t\tif (this." + lPrimaryKeyVariables.get(0) + " == null) return -1;\n");
                lWriter.write("\t\tif (o == null) return 1;\n");
                lWriter.write("\t\treturn this." + lPrimaryKeyVariables.get(0) + ".compareTo( o." + lPrimaryKeyVariables.get(0) + " );\n");
                lWriter.write("\t}\n");
            }
            
            
            //======================================================================================
            // DAO
            //======================================================================================
            lWriter.write("\n");            
            lWriter.write("\n");
            lWriter.write("\t// =========================================================================================\n");
            lWriter.write("\t// DAO\n");
            lWriter.write("\n");
            if (lPrimaryKeys.size() > 0)
            {
                // find with writelock
                lWriter.write("\t/**\n");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    lWriter.write("\t * @param " + makeFirstLetterLowercase(convertDbIdentifierToJavaProperty(lColumnName, "column")) + "\n");
                }
                lWriter.write("\t * @param writelock\n");
                lWriter.write("\t */\n");
                lWriter.write("\tstatic private " + pPackageName + "." + pClassName + " findOptionallyLockByPK(");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    if (i > 0)
                    {
                        lWriter.write(", ");
                    }
                    lWriter.write(lColumnTypes.get(lColumnName) + " " + makeFirstLetterLowercase(lPropertyName));
                }
                lWriter.write(", boolean writelock)\n");
                lWriter.write("\t{\n");
                lWriter.write("\t\tEntityManager lEntityManager = nl.zenvaro.util.jpa.EntityManagerFinder.find(" + iEntityManagerFinderContext + ");\n");
                lWriter.write("\t\tif ( lEntityManager == null) return null;\n");
                if (iLog4j) lWriter.write("\t\tif (log4j.isDebugEnabled()) log4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
                if (iSlf4j) lWriter.write("\t\tif (slf4j.isDebugEnabled()) slf4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
                if (lPrimaryKeys.size() == 1)
                {
                    String lColumnName = lPrimaryKeys.get(0);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    lWriter.write("\t\t" + pPackageName + "." + pClassName + " lEntity = (" + pPackageName + "." + pClassName + ")lEntityManager.find(" + pPackageName + "." + pClassName + ".class, " + makeFirstLetterLowercase(lPropertyName) + ");\n");
                    lWriter.write("\t\tif (writelock) lEntityManager.lock(lEntity, LockModeType.WRITE);\n");
                    lWriter.write("\t\treturn lEntity;\n");
                }
                else
                {
                // composite key: use a query
                lWriter.write("\t\tQuery lQuery = lEntityManager.createQuery(\"select t from " + pClassName + " t where ");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                    if (i > 0) lWriter.write(" and ");
                    lWriter.write("t." + lPropertyVariableName + "=:" + lPropertyVariableName);
                }
                lWriter.write("\");\n");
                lWriter.write("\t\tif (writelock) lQuery.setHint(org.eclipse.persistence.config.QueryHints.PESSIMISTIC_LOCK, org.eclipse.persistence.config.PessimisticLock.Lock);");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                    lWriter.write("\t\tlQuery.setParameter(\"" + lPropertyVariableName + "\", " + makeFirstLetterLowercase(lPropertyName) + ");\n");
                }
                lWriter.write("\t\tlQuery.setHint(org.eclipse.persistence.config.QueryHints.CACHE_USAGE, org.eclipse.persistence.config.CacheUsage.CheckCacheThenDatabase);\n");
                lWriter.write("\t\treturn (" + pPackageName + "." + pClassName + ")nl.zenvaro.util.jpa.JpaUtil.getSingleResultOrNull(lQuery);\n");
                }
                lWriter.write("\t}\n");
                lWriter.write("\n");
                // find then
                lWriter.write("\t/**\n");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    lWriter.write("\t * @param " + makeFirstLetterLowercase(convertDbIdentifierToJavaProperty(lColumnName, "column")) + "\n");
                }
                lWriter.write("\t */\n");
                lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findByPK(");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    if (i > 0)
                    {
                        lWriter.write(", ");
                    }
                    lWriter.write(lColumnTypes.get(lColumnName) + " " + makeFirstLetterLowercase(lPropertyName));
                }
                lWriter.write(")\n");
                lWriter.write("\t{\n");
                lWriter.write("\t\treturn findOptionallyLockByPK(");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    if (i > 0)
                    {
                        lWriter.write(", ");
                    }
                    lWriter.write(makeFirstLetterLowercase(lPropertyName));
                }
                lWriter.write(", false);\n");
                lWriter.write("\t}\n");
                // find then and writelock
                lWriter.write("\t/**\n");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    lWriter.write("\t * @param " + makeFirstLetterLowercase(convertDbIdentifierToJavaProperty(lColumnName, "column")) + "\n");
                }
                lWriter.write("\t */\n");
                lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findAndLockByPK(");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    if (i > 0)
                    {
                        lWriter.write(", ");
                    }
                    lWriter.write(lColumnTypes.get(lColumnName) + " " + makeFirstLetterLowercase(lPropertyName));
                }
                lWriter.write(")\n");
                lWriter.write("\t{\n");
                lWriter.write("\t\treturn findOptionallyLockByPK(");
                for (int i=0; i<lPrimaryKeys.size(); i++)
                {
                    String lColumnName = lPrimaryKeys.get(i);
                    String lPropertyName = convertDbIdentifierToJavaProperty(lColumnName, "column");
                    if (i > 0)
                    {
                        lWriter.write(", ");
                    }
                    lWriter.write(makeFirstLetterLowercase(lPropertyName));
                }
                lWriter.write(", true);\n");
                lWriter.write("\t}\n");
                
                // Find by PKs 
                if (lPrimaryKeys.size() == 1) writeFindByPKs(lWriter, pPackageName, pClassName, lColumnTypes.get(lPrimaryKeys.get(0)));
                
                // Overloads
                if (    lPrimaryKeys.size() == 1
                     && lColumnTypes.get(lPrimaryKeys.get(0)).equals("nl.zenvaro.math.Fraction")
                   )
                {
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findByPK(int id) { return findByPK(nl.zenvaro.math.Fraction.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findByPK(long id) { return findByPK(nl.zenvaro.math.Fraction.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findAndLockByPK(int id) { return findAndLockByPK(nl.zenvaro.math.Fraction.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findAndLockByPK(long id) { return findAndLockByPK(nl.zenvaro.math.Fraction.valueOf(id)); }\n");
                    writeFindByPKs(lWriter, pPackageName, pClassName, "long");
                } 
                if (    lPrimaryKeys.size() == 1
                     && lColumnTypes.get(lPrimaryKeys.get(0)).equals("java.math.BigDecimal")
                   )
                {
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findByPK(int id) { return findByPK(java.math.BigDecimal.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findByPK(long id) { return findByPK(java.math.BigDecimal.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findAndLockByPK(int id) { return findAndLockByPK(java.math.BigDecimal.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findAndLockByPK(long id) { return findAndLockByPK(java.math.BigDecimal.valueOf(id)); }\n");
                    writeFindByPKs(lWriter, pPackageName, pClassName, "long");
                } 
                if (    lPrimaryKeys.size() == 1
                     && lColumnTypes.get(lPrimaryKeys.get(0)).equals("java.math.BigInteger")
                   )
                {
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findByPK(int id) { return findByPK(java.math.BigInteger.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findByPK(long id) { return findByPK(java.math.BigInteger.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findAndLockByPK(int id) { return findAndLockByPK(java.math.BigInteger.valueOf(id)); }\n");
                    lWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findAndLockByPK(long id) { return findAndLockByPK(java.math.BigInteger.valueOf(id)); }\n");
                    writeFindByPKs(lWriter, pPackageName, pClassName, "long");
                } 
            } // primary keys > 0
            
            // find all and find by
            lWriter.write("\n");
            lWriter.write("\t/**\n");
            lWriter.write("\t * find all entities\n");
            lWriter.write("\t */\n");
            lWriter.write("\tstatic public java.util.List<" + pPackageName + "." + pClassName + "> findAll()\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\treturn findAllOrderedBy(null);\n");
            lWriter.write("\t}\n");
            lWriter.write("\n");
            lWriter.write("\t/**\n");
            lWriter.write("\t * find all entities ordered by\n");
            lWriter.write("\t */\n");
            lWriter.write("\tstatic public java.util.List<" + pPackageName + "." + pClassName + "> findSubsetOrderedBy(int startPosition, int maxResult, String orderedBy)\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\tEntityManager lEntityManager = nl.zenvaro.util.jpa.EntityManagerFinder.find(" + iEntityManagerFinderContext + ");\n");
            lWriter.write("\t\tif ( lEntityManager == null) return null;\n");
            if (iLog4j) lWriter.write("\t\tif (log4j.isDebugEnabled()) log4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
            if (iSlf4j) lWriter.write("\t\tif (slf4j.isDebugEnabled()) slf4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
            lWriter.write("\t\tQuery lQuery = lEntityManager.createQuery(\"select t from " + pClassName + " t\" + (orderedBy == null ? \"\" : \" order by t.\" + orderedBy) + \"\");\n");
            lWriter.write("\t\tif (startPosition >= 0) lQuery.setFirstResult(startPosition);\n");
            lWriter.write("\t\tif (maxResult >= 0) lQuery.setMaxResults(maxResult);\n");
            lWriter.write("\t\tjava.util.List<" + pPackageName + "." + pClassName + "> lList = lQuery.getResultList();\n");
            lWriter.write("\t    return lList;\n");
            lWriter.write("\t}\n");
            lWriter.write("\t/**\n");
            lWriter.write("\t * find all entities ordered by\n");
            lWriter.write("\t */\n");
            lWriter.write("\tstatic public java.util.List<" + pPackageName + "." + pClassName + "> findAllOrderedBy(String orderedBy)\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\treturn findSubsetOrderedBy(-1, -1, orderedBy);\n");
            lWriter.write("\t}\n");
            
            
            
            // Write UNIQUE indices
            List<String> lFindByMethods = new ArrayList<String>();
            String lCurrentIndexName = null;
            Map<String, String> lIndexProperties = new TreeMap<String, String>();
            Map<String, String> lIndexProperties2 = new TreeMap<String, String>();
            ResultSet lUniqueIndexRs = iDatabaseMetaData.getIndexInfo(iCatalogPattern, iSchemaPattern, lTableNameActual, true, false);
            while (lUniqueIndexRs.next() )
            {
                // Only UNIQUE columns
                boolean lNonUnique = lUniqueIndexRs.getBoolean("NON_UNIQUE"); 
                if (lNonUnique || lUniqueIndexRs.getInt("ORDINAL_POSITION") == 0) continue;
                
                // Parse
                String lIndexName = lUniqueIndexRs.getString("INDEX_NAME"); // varchar 
                String lIndexColumnName = lUniqueIndexRs.getString("COLUMN_NAME").toLowerCase(); // varchar => null for INDEX_STATISTIC
                
                // Sign off previous index
                if (lCurrentIndexName != null && !lCurrentIndexName.equals(lIndexName))
                {
                    // Write previous index
                    lWriter.write("\n");
                    writeFindBy(lIndexProperties, pPackageName, pClassName, lWriter, lFindByMethods);
                    if (!lIndexProperties.keySet().equals(lIndexProperties2.keySet()))
                    {
                        writeFindBy(lIndexProperties2, pPackageName, pClassName, lWriter, lFindByMethods);
                    }
                    
                    // Clear
                    lIndexProperties.clear();
                    lIndexProperties2.clear();
                }
            
                // Save info for future use 
                if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Index: " + lIndexName + "( " + lIndexColumnName + " )");
                lCurrentIndexName = lIndexName;
                String lJavaIdentifier = convertDbIdentifierToJavaPropertyStripIdPostfix(lIndexColumnName, "column");
                String lJavaType = lPropertiesSimple.get(lJavaIdentifier);
                lIndexProperties.put(lJavaIdentifier, lJavaType);
                String lJavaIdentifier2 = convertDbIdentifierToJavaProperty(lIndexColumnName, "column");
                String lJavaType2 = lPropertiesSimpleRaw.get(lJavaIdentifier2);
                lIndexProperties2.put(lJavaIdentifier2, lJavaType2);
            }
            
            // Write last index (if any)
            if (lIndexProperties.size() > 0)
            {
                writeFindBy(lIndexProperties, pPackageName, pClassName, lWriter, lFindByMethods);
                if (!lIndexProperties.keySet().equals(lIndexProperties2.keySet()))
                {
                    writeFindBy(lIndexProperties2, pPackageName, pClassName, lWriter, lFindByMethods);
                }
            }
            
            
            //======================================================================================
            // equals and hashCode
            //======================================================================================
            lWriter.write("\n");
            lWriter.write("\n");
            lWriter.write("\t// =========================================================================================\n");
            lWriter.write("\t// EQUALS AND HASHCODE\n");
            lWriter.write("\n");
            lWriter.write("\t/**\n");
            lWriter.write("\t *\n");
            lWriter.write("\t */\n");
            lWriter.write("\t@Override public boolean equals(Object o)\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\tif (o == null) return false;\n");
            lWriter.write("\t\tif (this == o) return true;\n");
            lWriter.write("\t\tif (!(o instanceof " + pPackageName + "." + pClassName + ")) return false;\n");
            lWriter.write("\t\t" + pPackageName + "." + pClassName + " lOther = (" + pPackageName + "." + pClassName + ")o;\n");
            lWriter.write("\t\tboolean lEqual = true;\n");
            if (lPrimaryKeyProperties.size() > 0)
            {
                lWriter.write("\t\t// if a primary key is defined, we use that (this is very quick)\n");
                lWriter.write("\t\tif ( ");
                boolean lFirst = true;
                for (int i=0; i<lPrimaryKeyProperties.size(); i++)
                {
                    String lPropertyName = lPrimaryKeyProperties.get(i);
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                    if (!lFirst) lWriter.write("\t\t  && ");
                    lWriter.write("this." + lPropertyVariableName + " != null && lOther." + lPropertyVariableName + " != null\n"); 
                    lFirst = false;
                }
                // the version field is part of the comparison as well
                if (lVersionPropertyName != null)
                {
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lVersionPropertyName) : iInstanceVariablePrefix + lVersionPropertyName;
                    if (!lFirst) lWriter.write("\t\t  && ");
                    lWriter.write("this." + lPropertyVariableName + " != null && lOther." + lPropertyVariableName + " != null\n"); 
                }
                lWriter.write("\t\t   )\n"); 
                lWriter.write("\t\t{\n"); 
                for (int i=0; i<lPrimaryKeyProperties.size(); i++)
                {
                    String lPropertyName = lPrimaryKeyProperties.get(i);
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                    lWriter.write("\t\t\tif (lEqual) lEqual &= nl.zenvaro.util.ObjectUtil.equals( this." + lPropertyVariableName + ", lOther." + lPropertyVariableName + " ); \n");
                }
                if (lVersionPropertyName != null)
                {
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lVersionPropertyName) : iInstanceVariablePrefix + lVersionPropertyName;
                    lWriter.write("\t\t\tif (lEqual) lEqual &= nl.zenvaro.util.ObjectUtil.equals( this." + lPropertyVariableName + ", lOther." + lPropertyVariableName + " ); \n");
                }
                lWriter.write("\t\t}\n"); 
                lWriter.write("\t\t// otherwise we need to do a compare on featured properties\n");
                lWriter.write("\t\telse\n");
            }
            lWriter.write("\t\t{\n");
            lWriter.write("\t\t\t\t// simple properties\n");
            for (String lPropertyName : lEqualsPropertiesSimple)
            {
                String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                lWriter.write("\t\t\t\tif (lEqual) lEqual &= nl.zenvaro.util.ObjectUtil.equals( this." + lPropertyVariableName + ", lOther." + lPropertyVariableName + " ); \n");
            }
            lWriter.write("\t\t\t\t// one properties\n");
            for (String lPropertyName : lEqualsPropertiesOne)
            {
                String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                lWriter.write("\t\t\t\tif (lEqual) lEqual &= nl.zenvaro.util.ObjectUtil.equals( this." + lPropertyVariableName + ", lOther." + lPropertyVariableName + " ); \n");
            }
            lWriter.write("\t\t}\n");
            lWriter.write("\t\treturn lEqual;\n");
            lWriter.write("\t}\n");
            lWriter.write("\n");
            lWriter.write("\t/**\n");
            lWriter.write("\t *\n");
            lWriter.write("\t */\n");
            lWriter.write("\t@Override public int hashCode()\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\tint lHashCode = nl.zenvaro.util.HashCodeUtil.SEED;;\n");
            if (lPrimaryKeyProperties.size() > 0)
            {
                lWriter.write("\t\t// if a primary key is defined, we use that (this is very quick)\n");
                lWriter.write("\t\tif ( ");
                boolean lFirst = true;
                for (int i=0; i<lPrimaryKeyProperties.size(); i++)
                {
                    String lPropertyName = lPrimaryKeyProperties.get(i);
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                    if (!lFirst) lWriter.write("\t\t  && ");
                    lWriter.write("this." + lPropertyVariableName + " != null\n"); 
                    lFirst = false;
                }
                if (lVersionPropertyName != null)
                {
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lVersionPropertyName) : iInstanceVariablePrefix + lVersionPropertyName;
                    if (!lFirst) lWriter.write("\t\t  && ");
                    lWriter.write("this." + lPropertyVariableName + " != null\n"); 
                }
                lWriter.write("\t\t   )\n"); 
                lWriter.write("\t\t{\n"); 
                for (int i=0; i<lPrimaryKeyProperties.size(); i++)
                {
                    String lPropertyName = lPrimaryKeyProperties.get(i);
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                    lWriter.write("\t\t\tlHashCode = nl.zenvaro.util.HashCodeUtil.hash(lHashCode, this." + lPropertyVariableName + ");\n");
                }
                if (lVersionPropertyName != null)
                {
                    String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lVersionPropertyName) : iInstanceVariablePrefix + lVersionPropertyName;
                    lWriter.write("\t\t\tlHashCode = nl.zenvaro.util.HashCodeUtil.hash(lHashCode, this." + lPropertyVariableName + ");\n");
                }
                lWriter.write("\t\t}\n");
                lWriter.write("\t\t// otherwise we need to do a compare on featured properties\n");
                lWriter.write("\t\telse\n");
            }
            lWriter.write("\t\t{\n");
            lWriter.write("\t\t\t\t// simple properties\n");
            for (String lPropertyName : lEqualsPropertiesSimple)
            {
                String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                lWriter.write("\t\t\t\tlHashCode = nl.zenvaro.util.HashCodeUtil.hash(lHashCode, this." + lPropertyVariableName + ");\n");
            }
            lWriter.write("\t\t\t\t// one properties\n");
            for (String lPropertyName : lEqualsPropertiesOne)
            {
                String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariablePrefix + lPropertyName;
                lWriter.write("\t\t\t\tlHashCode = nl.zenvaro.util.HashCodeUtil.hash(lHashCode, this." + lPropertyVariableName + ");\n");
            }
            lWriter.write("\t\t}\n");
            lWriter.write("\t\treturn lHashCode;\n");
            lWriter.write("\t}\n");
            lWriter.write("\n");

            //======================================================================================
            // AtLoadTime
            //======================================================================================
            lWriter.write("\n");
            lWriter.write("\n");
            lWriter.write("\t// =========================================================================================\n");
            lWriter.write("\t// ATLOADTIME\n");
            lWriter.write("\n");
            
            // reset
            lWriter.write("\t/**\n");
            lWriter.write("\t *\n");
            lWriter.write("\t */\n");
            lWriter.write("\tpublic void rememberAtLoadTimeValues()\n");
            lWriter.write("\t{\n");
            for (int i=0; i<lAtLoadTime.size(); i++)
            {
                String lPropertyName = lAtLoadTime.get(i);
                String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : lPropertyName;
                lWriter.write("\t\t" + (StringUtil.isEmpty(iInstanceVariablePrefix) ? "this." : "") + iInstanceVariableAccessPrefix + lPropertyVariableName + ATLOADTIMEPOSTFIX + " = get" + lPropertyName + "();\n"); 
            }
            lWriter.write("\t}\n");
            lWriter.write("\n");


            
            
            //======================================================================================
            // Convienience
            //======================================================================================
            lWriter.write("\n");
            lWriter.write("\n");
            lWriter.write("\t// =========================================================================================\n");
            lWriter.write("\t// CONVIENIENCE\n");
            lWriter.write("\n");
            // toString
            lWriter.write("\t/**\n");
            lWriter.write("\t *\n");
            lWriter.write("\t */\n");
            lWriter.write("\tpublic String toString()\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\tStringBuffer lStringBuffer = new StringBuffer();\n");
            lWriter.write("\t\tlStringBuffer.append(getClass().getName() + \"@\" + Integer.toHexString(super.hashCode()));\n");
            for (int i=0; i<lPrimaryKeyProperties.size(); i++)
            {
                String lPropertyName = lPrimaryKeyProperties.get(i);
                lWriter.write("\t\tlStringBuffer.append(\"&" + lPropertyName + "=\"); lStringBuffer.append(get" + lPropertyName + "());\n");
            }
            lWriter.write("\t\treturn lStringBuffer.toString();\n");
            lWriter.write("\t}\n");
            lWriter.write("\n");
            
            // describeDependencies
            lWriter.write("\n");
            lWriter.write("\t/**\n");
            lWriter.write("\t *\n");
            lWriter.write("\t */\n");
            lWriter.write("\tpublic String describeDependencies()\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\tStringBuffer lStringBuffer = new StringBuffer();\n");
            lWriter.write("\t\tlStringBuffer.append(translate(\"" + pClassName + "\") + \" \" + getPrimaryKeyValue_() + \":\\n\");\n");
            for (String lPropertyName : lDescribeDependenciesSingle)
            {
                lWriter.write("\t\tlStringBuffer.append(\"- \" + translate(\"" + makeFirstLetterLowercase(lPropertyName) + "\") + \": \" + (get" + lPropertyName + "() == null ? \"\" : \"\" + get" + lPropertyName + "().getPrimaryKeyValue_())" + " + \"\\n\");\n");
            }
            for (String lPropertyName : lDescribeDependenciesList)
            {
                lWriter.write("\t\tlStringBuffer.append(\"- \" + translate(\"" + makeFirstLetterLowercase(lPropertyName) + "\") + \": #\" + get" + lPropertyName + "().size()" + " + \"\\n\");\n");
            }
            lWriter.write("\t\treturn lStringBuffer.toString();\n");
            lWriter.write("\t}\n");
            lWriter.write("\n");

            // internationalisation
            lWriter.write("\n");
            lWriter.write("\t/**\n");
            lWriter.write("\t * Using the Internationalization class\n");
            lWriter.write("\t */\n");
            lWriter.write("\tstatic public String translate(String id)\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\treturn nl.zenvaro.util.Internationalization.get().translate(" + pPackageName + "." + pClassName + ".class, id);\n");
            lWriter.write("\t}\n");
            lWriter.write("\tstatic public String translate(String id, boolean nullable)\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\treturn nl.zenvaro.util.Internationalization.get().translate(" + pPackageName + "." + pClassName + ".class, id) + (nullable ? \"\" : \"*\");\n");
            lWriter.write("\t}\n");
            lWriter.write("\tstatic public String translate(String id, java.util.Locale locale)\n");
            lWriter.write("\t{\n");
            lWriter.write("\t\treturn nl.zenvaro.util.Internationalization.get().translate(" + pPackageName + "." + pClassName + ".class, id, locale);\n");
            lWriter.write("\t}\n");

            // END OF CLASS
            lWriter.write("}\n");
            
            lWriter.close();
            String lNewContent = lWriter.toString();
            lWriter = null;
            
            
            // Write abstract super class file
            String lCurrentContent = "";
            if (lSuperClassFile.exists())
            {
                lCurrentContent = FileUtil.readIntoString(lSuperClassFile);
            }
            if ( !lCurrentContent.equals(lNewContent) )
            {
                FileWriter lFileWriter = new FileWriter(lSuperClassFile);
                lFileWriter.write(lNewContent);
                lFileWriter.close();
            }
            else
            {
			    if (log4j.isInfoEnabled()) log4j.info(pClassName + ": No change to the generated java file");
            }
            
            
            // Write internationalization file
            cleanupGeneratedNodes(lInternationalizationDocument);
            org.w3c.dom.Document lDocumentOriginalW3C = new DOMWriter().write(lInternationalizationDocumentOriginal);
            org.w3c.dom.Document lDocumentW3C = new DOMWriter().write(lInternationalizationDocument);
            Diff lDiff = new Diff(lDocumentW3C, lDocumentOriginalW3C);
            if (!lDiff.identical())
              {
                OutputFormat lOutputFormat = OutputFormat.createPrettyPrint();
                lOutputFormat.setEncoding("UTF-8");
                lOutputFormat.setNewLineAfterDeclaration(false);
                lOutputFormat.setNewlines(true);
                lInternationalizationFile.getParentFile().mkdirs();
                XMLWriter lXMLWriter = new XMLWriter(new OutputStreamWriter(new FileOutputStream(lInternationalizationFile), "UTF-8"), lOutputFormat);
                lXMLWriter.write(lInternationalizationDocument);
                lXMLWriter.close();
              }
              else
              {
                  if (log4j.isInfoEnabled()) log4j.info(pClassName + ": No change to the internationalization xml file");
              }
			
          } 
        catch (DocumentException e) 
          {
             throw new RuntimeException(e);
          }
        finally
          {
          	IOUtil.close(lWriter);
          }

        

        // Write PK file
        if (lPrimaryKeys.size() > 1)
          {
            File lPKJavaFile = new File(pJavaFile.getParentFile(), "generated/" + StringUtil.replace(pJavaFile.getName(), ".java", "PK.java"));
            if (log4j.isInfoEnabled()) log4j.info(pClassName + ": PKJavaFileName=" + lPKJavaFile.getAbsolutePath());
            
            generatePKClass(lPKJavaFile, pPackageName + ".generated", lTableNameActual, pClassName, lPrimaryKeys, lPrimaryKeyColumnToJava);
          }

        
        // Write java file if not exists
        if (pJavaFile.exists() )
          {
              if (log4j.isInfoEnabled()) log4j.info(pClassName + ": already exists, skipping JavaFileName=" + pJavaFile.getAbsolutePath());
          }
          else
          {
              lWriter = new FileWriter(pJavaFile);
              if (log4j.isInfoEnabled()) log4j.info(pClassName + ": JavaFileName=" + pJavaFile.getAbsolutePath());
              try
              {
                lWriter.write("/*\n");
                lWriter.write(" * This class is autogenerated if it does not exists. It may be modified.\n");
                lWriter.write(" * Copyright: (c) " + iConfigurationProperties.get2(this, "copyright") + "\n");
                lWriter.write(" */\n");
                lWriter.write("\n");
                lWriter.write("package " + pPackageName + ";\n");
                lWriter.write("\n");
                lWriter.write("import javax.persistence.Entity;\n");
                lWriter.write("import javax.persistence.Table;\n");
                lWriter.write("import javax.persistence.EntityManager;\n");
                lWriter.write("import javax.persistence.Query;\n");
                if (lPrimaryKeys.size() > 1) 
                  {
                    lWriter.write("import javax.persistence.IdClass;\n");
                  }
                lWriter.write("\n");
                lWriter.write("/**\n");
                lWriter.write(" * A JPA entity class for " + pTableName + ".\n");
                lWriter.write(" */\n");
                if (iJAXB) lWriter.write("@javax.xml.bind.annotation.XmlRootElement\n");
                lWriter.write("@Entity\n");
                lWriter.write("@Table(name=\"" + lTableNameActual + "\")\n");
                if (lPrimaryKeys.size() > 1) 
                  {
                    lWriter.write("@IdClass(" + pPackageName + ".generated." + pClassName + "PK.class) \n");
                  }
                lWriter.write("public class " + pClassName + " extends " + pPackageName + ".generated." + pClassName + "\n");
                lWriter.write("implements java.io.Serializable\n");
                lWriter.write("{\n");
                lWriter.write("\tstatic final long serialVersionUID = 0;\n");
                if (iLog4j) lWriter.write("\tstatic org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger(" + pClassName + ".class.getName());\n");
                if (iSlf4j) lWriter.write("\ttransient final protected org.slf4j.Logger slf4j = org.slf4j.LoggerFactory.getLogger(this.getClass());\n");
                lWriter.write("}\n");
            
              }
          	finally
          	{
          		IOUtil.close(lWriter);
          	}
          }

        if (iPersistenceUnitElement != null)
        {
            if ( !iPersistenceXmlIgnoredClasses.contains(pPackageName + "." + pClassName))
            {
                Element lClassElement = iPersistenceUnitElement.addElement("class");
                lClassElement.setText(pPackageName + "." + pClassName);
            }
        }

        
    }
    
    public static String ATLOADTIMEPOSTFIX = "_atLoadTime";
    
    // =======================================
    /**
     * @param pWriter
     * @param pPackageName 
     * @param pClassName 
     * @param pType
     */
    private void writeFindByPKs(Writer pWriter, String pPackageName, String pClassName, String pType) throws IOException
    {
        pWriter.write("\n");
        pWriter.write("\t/**\n");
        pWriter.write("\t * @param keys (list of entity keys)\n");
        pWriter.write("\t * @return list of all entities, keys that are not found throw an IllegalArgumentException\n"); 
        pWriter.write("\t */\n");
        pWriter.write("\tstatic public java.util.List<" + pPackageName + "." + pClassName + "> findByPKs(" + pType + "... keys)\n");
        pWriter.write("\t{\n");
        pWriter.write("\t\tjava.util.List<" + pPackageName + "." + pClassName + "> lList = nl.zenvaro.util.GenericsUtil.newArrayList();\n");
        pWriter.write("\t\tfor (" + pType + " lKey : keys)\n");
        pWriter.write("\t\t{\n");
        pWriter.write("\t\t\t" + pPackageName + "." + pClassName + " lEntity = findByPK(lKey);\n");
        pWriter.write("\t\t\tif (lEntity == null) throw new IllegalArgumentException(\"" + pClassName + "\" + lKey + \" not found\");\n");
        pWriter.write("\t\t\tlList.add(lEntity);\n");
        pWriter.write("\t\t}\n");
        pWriter.write("\t\treturn lList;\n");
        pWriter.write("\t}\n");
    }
    
    class CopyLine
    {
    String property1, property2, prefix;
    public CopyLine(String pPrefix, String pProperty1, String pProperty2)
    {
        property1 = pProperty1;
        property2 = pProperty2;
        prefix = pPrefix;
    }
    }
    
    public void generatePKClass( File lJavaFile
                               , String pPackageName
                               , String pTableName
                               , String pClassName
                               , List<String> pPrimaryKeys
                               , Map<String, String> pPrimaryKeyColumnToJava
                               ) throws IOException, SQLException
    {
        String lTableNameActual = pTableName;
        pTableName = pTableName.toLowerCase();
        
        StringWriter lWriter = new StringWriter();
        try
        {
        iDatabaseMetaData = iConnection.getMetaData();
        
        lWriter.write("/*\n");
        lWriter.write(" * This is autogenerated and should not be modified.\n");
        lWriter.write(" * Any changes should be made to the super class.\n");
        lWriter.write(" * Copyright: (c) " + iConfigurationProperties.get2(this, "copyright") + "\n");
        lWriter.write(" */\n");
        lWriter.write("\n");
        lWriter.write("package " + pPackageName + ";\n");
        lWriter.write("\n");
        lWriter.write("/**\n");
        lWriter.write(" * A JPA entity class for " + pTableName + ".\n");
        lWriter.write(" */\n");

        // ==================================
        // Class Header
        lWriter.write("public class " + pClassName + "PK" + "\n");
        lWriter.write("implements java.io.Serializable\n");
        lWriter.write("{\n");
        
        //======================================================================================
        // Write properties
        //======================================================================================
        ResultSet lDatabaseMetaDataRs = iDatabaseMetaData.getColumns(iCatalogPattern, iSchemaPattern, lTableNameActual, null);
        while (lDatabaseMetaDataRs.next())
        {
            String lColumnName = lDatabaseMetaDataRs.getString("COLUMN_NAME").toLowerCase();
            
            // only the primary key columns
            if (    pPrimaryKeys.contains(lColumnName) 
               )
              {
                if (log4j.isInfoEnabled()) log4j.info(pClassName + ": PK Column: " + lColumnName);
                
                // Write member
                lWriter.write("\tpublic " + pPrimaryKeyColumnToJava.get(lColumnName) + ";\n");
              }
        }
        
        lWriter.write("}\n");
        
        
        
        
        //======================================================================================
        // Overwrite Java
        //======================================================================================
        lWriter.close();
        String lNewContent = lWriter.toString();
        lWriter = null;
        
        String lCurrentContent = "";
        if (lJavaFile.exists())
        {
            lCurrentContent = FileUtil.readIntoString(lJavaFile);
        }
        if ( !lCurrentContent.equals(lNewContent) )
        {
            FileWriter lFileWriter = new FileWriter(lJavaFile);
            lFileWriter.write(lNewContent);
            lFileWriter.close();
        }
        else
        {
		    if (log4j.isInfoEnabled()) log4j.info(pClassName + ": No change to the generated PK java file");
        }

        }
        finally
        {
        	IOUtil.close(lWriter);
        }
    }


    protected void writeFindBy(Map<String, String> pProperties, String pPackageName, String pClassName, Writer pWriter, List<String> pFindByMethods) throws IOException
    {
        // define method
        for (String lPropertyName : pProperties.keySet())
        {
            if (lPropertyName.length() == 0) return;
            if (pProperties.get(lPropertyName) == null || pProperties.get(lPropertyName).length() == 0) return;
        }

        String lMethod = "";
        for (String lPropertyName : pProperties.keySet())
            lMethod += lPropertyName;
        lMethod += "(";
        int lCnt = 0;
        for (String lPropertyName : pProperties.keySet())
        {
            if (lCnt > 0) lMethod += ", ";
            lMethod += pProperties.get(lPropertyName) + " " + makeFirstLetterLowercase(lPropertyName);
            lCnt++;
        }
        lMethod += ")";
        if (pFindByMethods.contains(lMethod.trim())) return; // already generated
        pFindByMethods.add(lMethod.trim());
        if (log4j.isInfoEnabled()) log4j.info(pClassName + ": Generating findBy" + lMethod);

        // write method and find code
        pWriter.write("\t/**\n");
        for (String lPropertyName : pProperties.keySet())
          pWriter.write("\t * @param " + makeFirstLetterLowercase(lPropertyName) + "\n");
        pWriter.write("\t */\n");
        pWriter.write("\tstatic public " + pPackageName + "." + pClassName + " findBy" + lMethod + "\n");             
        pWriter.write("\t{\n");
        pWriter.write("\t\tEntityManager lEntityManager = nl.zenvaro.util.jpa.EntityManagerFinder.find(" + iEntityManagerFinderContext + ");\n");
        pWriter.write("\t\tif ( lEntityManager == null) return null;\n");
        if (iLog4j) pWriter.write("\t\tif (log4j.isDebugEnabled()) log4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
        if (iSlf4j) pWriter.write("\t\tif (slf4j.isDebugEnabled()) slf4j.debug(\"Using EM #\" + Integer.toHexString( lEntityManager.hashCode() ) );\n");
        pWriter.write("\t\tQuery lQuery = lEntityManager.createQuery(\"select t from " + pClassName + " t where ");
        lCnt = 0;
        for (String lPropertyName : pProperties.keySet())
        {
            String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : lPropertyName;
            if (lCnt > 0) pWriter.write(" and ");
            pWriter.write("t." + iInstanceVariablePrefix + lPropertyVariableName + "=:" + lPropertyVariableName);
            lCnt++;
        }
        pWriter.write("\");\n");
        lCnt = 0;
        for (String lPropertyName : pProperties.keySet())
        {
            String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : lPropertyName;
            pWriter.write("\t\tlQuery.setParameter(\"" + lPropertyVariableName + "\", " + makeFirstLetterLowercase(lPropertyName) + ");\n");
        }
        pWriter.write("\t\treturn (" + pPackageName + "." + pClassName + ")nl.zenvaro.util.jpa.JpaUtil.getSingleResultOrNull(lQuery);\n");
        pWriter.write("\t}\n");

        // write comparator
        writeComparator(pProperties, pPackageName, pClassName, pWriter);
    }
    
    protected void writeComparator(Map<String, String> pProperties, String pPackageName, String pClassName, Writer pWriter) throws IOException
    {
        // create comparator class name private to this method
        String lComparatorClassId = "";
        for (String lPropertyName : pProperties.keySet())
        {
            if (lComparatorClassId.length() > 0) lComparatorClassId += "_";
            lComparatorClassId += lPropertyName;
        }

        // description
        pWriter.write("\t/** A comparator that compares on");
        for (String lPropertyName : pProperties.keySet())
        { pWriter.write(" " + makeFirstLetterLowercase(lPropertyName)); }
        pWriter.write("\t*/\n"); 

        // static comparator
        pWriter.write("\tfinal static public java.util.Comparator<" + pPackageName + "." + pClassName + "> COMPARATOR");
        for (String lPropertyName : pProperties.keySet())
        { pWriter.write("_" + lPropertyName.toUpperCase()); }
        pWriter.write(" = new Comparator" + lComparatorClassId + "();\n");

        // generate code
        pWriter.write("\tstatic public class Comparator" + lComparatorClassId + " implements java.util.Comparator<" + pPackageName + "." + pClassName + ">\n");
        pWriter.write("\t{\n");
        pWriter.write("\t\t@Override public int compare(" + pPackageName + "." + pClassName + " o1, " + pPackageName + "." + pClassName + " o2)\n");
        pWriter.write("\t\t{\n");
        pWriter.write("\t\t\tint lValue;\n");
        
        // nulls
        for (String lPropertyName : pProperties.keySet())
        {
            String lPropertyVariableName = StringUtil.isEmpty(iInstanceVariablePrefix) ? makeFirstLetterLowercase(lPropertyName) : iInstanceVariableAccessPrefix + lPropertyName;
            pWriter.write("\t\t\t// " + lPropertyName + "\n");
            pWriter.write("\t\t\tif (o1." + lPropertyVariableName + " == null && o2." + lPropertyVariableName + " != null) return -1;\n"); 
            pWriter.write("\t\t\tif (o1." + lPropertyVariableName + " != null && o2." + lPropertyVariableName + " == null) return 1;\n"); 
            pWriter.write("\t\t\tlValue = o1." + lPropertyVariableName + ".compareTo(o2." + lPropertyVariableName + ");\n"); 
            pWriter.write("\t\t\tif (lValue != 0) return lValue;\n"); 
        }
        pWriter.write("\t\t\t// equal\n"); 
        pWriter.write("\t\t\treturn 0;\n"); 
        pWriter.write("\t\t}\n"); 
        pWriter.write("\t};\n"); 
    }
    
    
    // ---------------------------------------- Dbms ids -> Java ids
    /**
     * Derrive value from pType => type e.g. Column
     */
    protected String convertDbIdentifierToJavaPropertyStripIdPostfix( String pId
                                                                    , String pType
                                                                    )
    {
        return convertDbIdentifierToJavaNotation(pId, pType, true);
    }
    
    protected String convertDbIdentifierToJavaProperty( String pId
                                                      , String pType
                                                      )
    {
        return convertDbIdentifierToJavaNotation(pId, pType, false);
    }        
 
    protected String convertDbIdentifierToJavaNotation( String pId
                                                      , String pType
                                                      , boolean pStripIdPostfix
                                                      )
    {
        // direct
        String lId = iConfigurationProperties.get2(this, "id." + pId);
        if (lId != null) 
        { 
            if (log4j.isInfoEnabled()) log4j.info(pId + " -> " + lId);
            return lId; 
        }

        // own
        lId = iConfigurationProperties.get2(this, "id." + pType + "." + pId);
        if (lId != null) 
        { 
            if (log4j.isInfoEnabled()) log4j.info(pId + " -> " + lId);
            return lId; 
        }
        lId = pId;

        // Alias direct
        String lAlias = iConfigurationProperties.get2(this, "alias." + lId); // exact matches
        if (lAlias != null) 
        { 
            if (log4j.isInfoEnabled()) log4j.info(lId + " -> " + lAlias);
            lId = lAlias; 
        }
        
        lAlias = iConfigurationProperties.get2(this, "alias." + pType + "." + lId);
        if (lAlias != null) 
        { 
            if (log4j.isInfoEnabled()) log4j.info(lId + " -> " + lAlias);
            lId = lAlias; 
        }
        
        // stripPrefix
        if ("table".equals(pType))
          {
            String lStripPrefix = iConfigurationProperties.get2(this, "stripTablePrefix");
            if ( !StringUtil.isEmpty(lStripPrefix) )
              {
                if ( lId.toLowerCase().startsWith(lStripPrefix.toLowerCase()) )
                  {
                    lId = lId.substring(lStripPrefix.length());
                  }
              }
          }
        
        // auto
        lId = convertDbIdentifierToJavaNotationPure(lId);
     
        // stripPostfix
        if (pStripIdPostfix)
          {
            String lStripPostfix = iConfigurationProperties.get2(this, "stripIdPostfix");
            if ( !StringUtil.isEmpty(lStripPostfix) )
              {
                if ( lId.endsWith(lStripPostfix) )
                  {
                    lId = lId.substring( 0, lId.length() - lStripPostfix.length() );
                  }
              }
          }
        
        if (log4j.isDebugEnabled()) log4j.debug(pId + " -> " + lId);
        return lId;
    }
    
    public static String convertDbIdentifierToJavaNotationPure(String pId)
    {
        // auto: remove underscores and capitalize the next letter, capitalize the letter after a '2'
        String lId = pId;
        {
            int l = lId.length();
            
            int i = lId.indexOf("_");
            while (i >= 0 && i < lId.length()-1)
            {
                lId = lId.substring(0, i) 
                + (l < i+2 ? "" : lId.substring(i+1, i+2).toUpperCase()) 
                + (l < i+2 ? "" : lId.substring(i+2) );
             
                i = lId.indexOf("_", i+1);
            }
            
            int i1 = lId.indexOf("2");
            while (i1 >= 0 && i1 < lId.length()-1)
            {
                lId = (l < i1+1 ? lId : lId.substring(0, i1+1)) 
                + (l < i1+2 ? "" : lId.substring(i1+1, i1+2).toUpperCase()) 
                + (l < i1+2 ? "" : lId.substring(i1+2) );
             
                i1 = lId.indexOf("2", i1+2);
            }
        }

        lId = JpaReverseEngineer.makeFirstLetterUppercase(lId);
        return lId;
    }
    
    protected String pullThroughConfigurationPropertiesRenameRules(String pId, String pType)
    {
        // direct
        String lId = iConfigurationProperties.get2(this, "id." + pId);
        if (lId != null) { return lId; }

        // own
        lId = iConfigurationProperties.get2(this, "id." + pType + "." + pId);
        if (lId != null) { return lId; }

        // auto
        return pId;
    }
    

    // ---------------------------------------- misc
    private static String makeFirstLetterLowercase(String pId)
    {
        return pId.substring(0, 1).toLowerCase() + pId.substring(1);
    }
    private static String makeFirstLetterUppercase(String pId)
    {
        return pId.substring(0, 1).toUpperCase() + pId.substring(1);
    }

    private String derriveJavaType(int lColumnType)
    {
        // default
        String lJavaType = "String";
        if (lColumnType == java.sql.Types.CHAR) lJavaType = "String";
        if (lColumnType == java.sql.Types.VARCHAR) lJavaType = "String";
        if (lColumnType == java.sql.Types.LONGVARCHAR) lJavaType = "String";
        if (lColumnType == java.sql.Types.BIT) lJavaType = "Boolean";
        
        if (iUseFraction) 
        {
            if (lColumnType == java.sql.Types.TINYINT) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.SMALLINT) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.INTEGER) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.BIGINT) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.REAL) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.FLOAT) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.DOUBLE) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.NUMERIC) lJavaType = "nl.zenvaro.math.Fraction";
            if (lColumnType == java.sql.Types.DECIMAL) lJavaType = "nl.zenvaro.math.Fraction";
        }
        else
        {
            if (lColumnType == java.sql.Types.TINYINT) lJavaType = "java.math.BigInteger";
            if (lColumnType == java.sql.Types.SMALLINT) lJavaType = "java.math.BigInteger";
            if (lColumnType == java.sql.Types.INTEGER) lJavaType = "java.math.BigInteger";
            if (lColumnType == java.sql.Types.BIGINT) lJavaType = "java.math.BigInteger";
            if (lColumnType == java.sql.Types.REAL) lJavaType = "java.math.BigDecimal";
            if (lColumnType == java.sql.Types.FLOAT) lJavaType = "java.math.BigDecimal";
            if (lColumnType == java.sql.Types.DOUBLE) lJavaType = "java.math.BigDecimal";
            if (lColumnType == java.sql.Types.NUMERIC) lJavaType = "java.math.BigDecimal";
            if (lColumnType == java.sql.Types.DECIMAL) lJavaType = "java.math.BigDecimal";
        }
        
        if (lColumnType == java.sql.Types.BINARY) lJavaType = "byte[]";
        if (lColumnType == java.sql.Types.VARBINARY) lJavaType = "byte[]";
        if (lColumnType == java.sql.Types.LONGVARBINARY) lJavaType = "byte[]";
        if (lColumnType == java.sql.Types.DATE) lJavaType = "java.util.Calendar";
        if (lColumnType == java.sql.Types.TIME) lJavaType = "java.util.Calendar";
        if (lColumnType == java.sql.Types.TIMESTAMP) lJavaType = "java.util.Calendar";
        return lJavaType;
    }

    protected String writeDefaultValue(String pJavaType, String pDefaultValue)
    {
        if (pDefaultValue == null) return "null";
        if ("String".equals(pJavaType)) return "\"" + pDefaultValue + "\"";
        if ("Boolean".equals(pJavaType) && ("true".equalsIgnoreCase(pDefaultValue) || "false".equalsIgnoreCase(pDefaultValue)) ) return "Boolean." + pDefaultValue.toUpperCase();
        if ("java.util.Calendar".equals(pJavaType) && "current".equals(pDefaultValue)) return "new java.util.GregorianCalendar()";
        if ("java.math.BigInteger".equals(pJavaType)) return "new java.math.BigInteger(\"" + pDefaultValue + "\")";
        if ("java.math.BigDecimal".equals(pJavaType)) return "new java.math.BigDecimal(\"" + pDefaultValue + "\")";
        if ("nl.zenvaro.math.Fraction".equals(pJavaType)) return "nl.zenvaro.math.Fraction.valueOf(\"" + pDefaultValue + "\")";
        
        String lDefault = iConfigurationProperties.get("default." + pDefaultValue);
        if (lDefault != null) return lDefault;
        return pDefaultValue;
    }

    private boolean isOptionTrue(String pId)
    {
        String lValue = iConfigurationProperties.get2(this, pId);
        if (lValue != null)
        {
            if ("yes".equalsIgnoreCase(lValue) || "true".equalsIgnoreCase(lValue) )
            {
                return true;
            }
        }
        return false;
    }

    private boolean isOptionTrueOrUndefined(String pId)
    {
        String lValue = iConfigurationProperties.get2(this, pId);
        if (lValue == null) return true;
        if (lValue != null)
        {
            if ("yes".equalsIgnoreCase(lValue) || "true".equalsIgnoreCase(lValue) )
            {
                return true;
            }
        }
        return false;
    }

    
    // -------------------------------------------------------------------------------------------
    // Internationalization
    // -------------------------------------------------------------------------------------------

    private void resetGeneratedNodes(Document pInternationalizationDocument)
    {
        List<Element> lTranslationElements = (List<Element>)(List<?>) pInternationalizationDocument.selectNodes("//translations/translation[@generated='true']");
        for (int i=0; i<lTranslationElements.size(); i++)
          {
            Element lTranslationElement = lTranslationElements.get(i);
            if (    lTranslationElement != null 
                 && lTranslationElement.attribute("generated") != null
               )
            {
                lTranslationElement.remove(lTranslationElement.attribute("generated"));
                lTranslationElement.addAttribute("generated", "false");
            }
          }
    }

    private void updateInternationalizationNode(Document pInternationalizationDocument, String pPropertyName, List<Element> pGeneratedTranslationElements, String pDefaultValue)
    {
        Element lTranslationElement = (Element)pInternationalizationDocument.selectSingleNode("//translations/translation[@id='" + pPropertyName + "']");
        if (lTranslationElement == null)
          {
            lTranslationElement = pInternationalizationDocument.getRootElement().addElement("translation");
            lTranslationElement.addAttribute("id", pPropertyName);
          }
        pGeneratedTranslationElements.add(lTranslationElement);
        if (lTranslationElement.attribute("generated") != null)
          {
            lTranslationElement.remove(lTranslationElement.attribute("generated"));
          }
        lTranslationElement.addAttribute("generated", "true");
        
        // translate language nodes
        {
            String lTranslations = iConfigurationProperties.get("internationalization.languages");
            if (lTranslations != null)
              {
                  String[] lLanguages = StringUtil.tokenizeDelimitedToArray(lTranslations, ",");
                  for (int i=0; i<lLanguages.length; i++)
                  {
                      // resolve default value: parse out #xxx# and replace with its translation
                      String lDefaultValue = pDefaultValue;
                      if (lDefaultValue != null)
                      {
                          List<String> lTokens = GenericsUtil.newArrayList();
                          Pattern pattern = Pattern.compile("#\\w+#");
                          Matcher matcher = pattern.matcher(lDefaultValue);
                          while( matcher.find() )
                          {
                              String lToken = matcher.group();
                              lToken = lToken.substring(1, lToken.length()-1);
                              if (!lTokens.contains(lToken)) lTokens.add(lToken);
                          }
                          
                          for ( String lToken : lTokens)
                          {
                              lDefaultValue = StringUtil.replace(lDefaultValue, "#" + lToken + "#", Internationalization.get().translate(this, lToken, new Locale(lLanguages[i])));
                          }
                      }

                      Element lTranslateElement = (Element)lTranslationElement.selectSingleNode("translate[@language='" + lLanguages[i] + "']");
                      if (lTranslateElement == null)
                        {
                          lTranslateElement = lTranslationElement.addElement("translate");
                          lTranslateElement.addAttribute("language", lLanguages[i]);
                          lTranslateElement.addText( (lDefaultValue != null ? lDefaultValue : pPropertyName));
                        }
                  }
              }
        }

    }
    
    private void cleanupGeneratedNodes(Document pInternationalizationDocument)
    {
        List<Element> lTranslationElements = (List<Element>)(List<?>) pInternationalizationDocument.selectNodes("//translations/translation[@generated='false']");
        for (int i=0; i<lTranslationElements.size(); i++)
          {
            Element lTranslationElement = lTranslationElements.get(i);
            lTranslationElement.detach();
          }
    }

    // ----------------
    class FK
    { public String PKTABLE_NAME, FKCOLUMN_NAME; }
    
    protected boolean skipTable(String pTableName)
    {
        return isOptionTrue("skipTable." + pTableName);
    }
    
    void sort(Element pParent, List<Element> pList, Comparator<Element> pComperator)
    {
        int s = pList.size();
        for (int i=0; i<s; i++) pList.get(0).detach();
        Element[] a = pList.toArray(new Element[pList.size()]);
        java.util.Arrays.sort(a, pComperator);
        for(int i=0; i<a.length; i++) pParent.add(a[i]);
    }    
    
    protected String getWhereIAm()
    {
        return "sWhereIAm";
    }
}
