/*
 * Declares an orange metallic Synthetica theme by passing the "orangemetallic/xml" path to the
 * superclass and supplying its own ID and display name.
 */
package de.javasoft.plaf.synthetica;

import java.text.ParseException;

public class SyntheticaOrangeMetallicLookAndFeel extends SyntheticaLookAndFeel {
    
    public SyntheticaOrangeMetallicLookAndFeel() throws ParseException {
	super("orangemetallic/xml");
    }
    
    @Override
    public String getID() {
        // The ID equals the simple class name, unlike the spaced display name that getName
        // returns.
        return "SyntheticaOrangeMetallicLookAndFeel";
    }
    
    @Override
    public String getName() {
        return "Synthetica OrangeMetallic Look and Feel";
    }
    
}
