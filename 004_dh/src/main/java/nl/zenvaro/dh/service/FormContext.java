package nl.zenvaro.dh.service;

import java.awt.Image;
import java.net.URL;

import nl.zenvaro.util.ConfigurationProperties;

/**
 * Interface which offers the Forms the basic functions to be displayed.
 */
public interface FormContext {
    
	/** Shows a status message in the environment */
	public void showStatus(String value);
	/** Shows the progress */
	public void showProgress(int percent);
	/** Creates the service for the form */
	public Service createService(Class formClass, Class serviceClass);
	
	/** Opens the document at the url provided */
	public void openDocument(URL url);
	/** Goes to the Webpage at the url provided */
	public void gotoDocument(URL url);

	/** Returns the value of a parameter given to the Form */
	public String getParameter(String name);

	/** Returns the image with this URL */
	public Image getImage(URL url);
	
	/** Returns the URL of the base directory for this Form */
	public URL getBaseUrl();
	
    /** Returns the configuration properties */
    public ConfigurationProperties getConfigurationProperties();
}
