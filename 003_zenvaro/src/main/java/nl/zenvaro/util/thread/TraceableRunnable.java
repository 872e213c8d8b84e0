package nl.zenvaro.util.thread;

/**
 * Exposes stack trace after instantiation.
 *
 */
public abstract class TraceableRunnable
    implements Runnable
{
    /** Stack trace at creation. */
    private final StackTraceElement[] iStackTrace = Thread.currentThread().getStackTrace();

    /**
     * The stack trace field is captured when the instance is constructed, on the constructing
     * thread.
     */
    public abstract void run();
    
    /** 
     * Returns stacktrace at creation time as a string.
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Each frame goes on its own tab-indented "at" line, like a printed exception trace.
        StringBuffer builder = new StringBuffer();
        
        for (int i=0; i<iStackTrace.length;i++) 
        {
            builder.append("\tat ");
            builder.append(iStackTrace[i].toString());
            builder.append("\n");
        }
        
        return builder.toString();
    }

}
