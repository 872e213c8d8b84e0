/*
 * Abstract base for progress displays built on GlassDialogPanel. The constructor hands the frame
 * to the superclass, then runs its own empty private setup, and subclasses supply the gauge and
 * how a progress value reaches it through setValue.
 */
package org.welrito.swing.glasspane;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public abstract class GlassProgressWindow extends GlassDialogPanel
{
   // ---------------------------------------------------------------------------------------------
   // Serialver
   
   private static final long serialVersionUID = 1L;

   // ---------------------------------------------------------------------------------------------
   // Source code version
   
   // provide a version string
   public static final String SOURCECODE_VERSION = "$Revision: 1.3 $";

   // ---------------------------------------------------------------------------------------------
   // Log4j
   
   // Log4j logger
   static Logger log4j = Logger.getLogger(GlassProgressWindow.class.getName());
   
   // ---------------------------------------------------------------------------------------------
   // Constructor

   public GlassProgressWindow(JFrame frame)
   {
      super(frame);
      construct(frame);
   }
   
   /**
    * Private and empty, so it neither overrides nor is overridden by any same-named method in a
    * subclass, and construction adds nothing beyond what the superclass constructor builds.
    */
   private void construct(JFrame frame)
   {
   }
   
   // ---------------------------------------------------------------------------------------------
   // Methods
   
   /**
    * Set the progress value
    * @param value
    */
   public abstract void setValue(double value);
}
