package nl.zenvaro.util;

/**
 * Subclasses must implement progress; init, begin and done do nothing by default, and cancel
 * returns false.
 */
public abstract class ProgressListener
  {
    public void init(long min,long max)
      {
      }
    public void begin()
      {
      }
    
    abstract public void progress(long current, String info);
    
    public void done()
      {
      }
    
    public boolean cancel()
      {
        return false;
      }
    
    /**
     * Prints one console line per progress call, starting with the prefix.
     */
    public static class ConsoleProgressListener extends ProgressListener
      {
        public ConsoleProgressListener(String prefix)
          {
            this.prefix = prefix;
          }
        String prefix = null;
        
        /**
         * The defaults 0 and 100 stand until init is called, so current is then read directly as a
         * percent.
         */
        long min = 0;
        long max = 100;
        
        @Override
        public void init(long min, long max)
          {
            this.min = min;
            this.max = max;
          }
        @Override
        public void progress(long current, String info)
          {
            System.out.print(prefix);
            if (current < min)
              System.out.print("--- ");
            else
              System.out.print( (int)((current-min) / (double) (max - min) * 100) + "% ");
            System.out.println(info==null?"":info);
            
          }
        @Override
        public void done()
          {
            System.out.println(prefix + "done");
          }
        @Override
        public boolean cancel()
          {
            return false;
          }
        
      }
    
    
    /**
     * A shared static instance that prints lines prefixed with "Progress: ".
     */
    public static ProgressListener progressListenerConsole = new ConsoleProgressListener("Progress: ");
    
  }
