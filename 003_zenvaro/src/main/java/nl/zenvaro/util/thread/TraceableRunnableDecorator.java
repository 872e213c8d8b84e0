package nl.zenvaro.util.thread;

/**
 * A decorator for {@link Runnable} instances that exposes a stack trace
 * after construction.
 *
 */
public class TraceableRunnableDecorator
    extends TraceableRunnable
{
    /**
     * toString() reports where this decorator was created, not where the wrapped runnable was.
     */
    private final Runnable iRunnable;

    /**
     * Decorator for <code>runnable</code> that exposes a stacktrace
     *
     * @param runnable
     */
    public TraceableRunnableDecorator(Runnable runnable)
    { iRunnable = runnable; }

    /**
     * Delegated to the underlying runnable instance.
     */
    @Override
    public final void run()
    { iRunnable.run(); }
}
