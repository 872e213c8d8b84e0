package nl.zenvaro.util.thread;

import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * This class can be used to allow standard single parameter components to
 * transition to another state.<p>
 *
 * Note that this thread is normally initiated via the {@link
 * #newTransition(AnimatedTransition, AnimatedTransition, double, double,
 * double, int)} and related methods.<p>
 *
 * The parameter value of this class is a double.
 */
public abstract class AnimatedTransition extends Thread
{
    // ** Static attributes **
    private static final long serialVersionUID = 1L;

    /** Code version */
    public static final String SOURCECODE_VERSION =
        "$Revision: 1.2 $";

    /** The log4j Logger */
    static Logger log4j =
        Logger.getLogger(AnimatedTransition.class.getName());

    // ** Singleton Accessor functions **
    /**
     * Set the animation flag.
     *
     * @param v
     */
    public void setAnimate(boolean v)
    { this.iAnimate = v; }

    /**
     * Retrieve the animation flag
     *
     * @return the animation flag
     */
    public boolean getAnimate()
    { return this.iAnimate; }

    /** The animation flag */
    private boolean iAnimate = true;

    /**
     * Propagated from {@link #isAlive()}
     */
    public boolean isAnimating()
    { return isAlive(); }

    public void setStartValue(double v)
    { this.iStartValue = v; }
    public double getStartValue()
    { return this.iStartValue; }
    /** The start value */
    private double iStartValue = 0.0;

    public void setEndValue(double v)
    { this.iEndValue = v; }
    public double getEndValue()
    { return this.iEndValue; }
    /** The end value */
    private double iEndValue = 1.0;

    /**
     * Sets the step size for every iteration.
     *
     * See {@link #setStepFactor(double)} for influencing the number of steps.
     * @param v
     */
    public void setStepSize(double v)
    { this.iStepSize = v; }

    /**
     * Returns the step size to be used for continued progress.
     *
     * This value should be sufficient to reach the end value in the
     * number of steps as set in the step factor.
     *
     * However, this step size is constrained by {@link #setStepSize(double)}.
     *
     * @return the step size for the current progress state
     */
    public double getStepSize()
    {
        // A step factor of 0.0 means a fixed step of iStepSize.
        if (getStepFactor() == 0.0)
        { return this.iStepSize; }

        // Before the first step, the current value is not yet set for this run, so the distance is
        // taken from the start value.
        double lValue = iFirstLoop ? getStartValue() : getValue();
        // The step shrinks as the value nears the end but is never smaller than iStepSize. For
        // example, start 0, end 1, factor 10 and minimum 0.05 give 0.1 at first. At value 0.9 this
        // gives 0.01, which is raised to 0.05.
        double lStepSize =
            (getEndValue() - lValue)/getStepFactor();
        // A zero result (value already at the end) falls to the negative branch. run() uses only
        // the magnitude, so the direction there comes from start and end.
        if (lStepSize > 0.0)
        { lStepSize = Math.max(lStepSize, iStepSize); }
        else
        { lStepSize = Math.min(lStepSize, -iStepSize); }

        if (log4j.isDebugEnabled())
        { log4j.debug("stepsize "+lStepSize); }

        return lStepSize;
    }
    /**
     * This is the minimum step magnitude when a step factor is set, and the exact step when it is
     * not.
     */
    private double iStepSize = 0.05;

    /**
     * The number of steps the procedure will _at least_ try to make to reach
     * the end value in.
     *
     * Used together with the start and end value to calcuate the step size.
     *
     * A step size set using {@link #setStepSize(double)} may influence
     * the actual step size. See {@link #getStepSize()}.
     *
     * A value of <code>0.0</code> will result in the step factor to not
     * have any influence.
     *
     * @param v <code>0.0</code> for no influence of {@link #getStepSize()}
     */
    public void setStepFactor(double v)
    { this.iStepFactor = v; }
    public double getStepFactor()
    { return this.iStepFactor; }
    /** The step factor */
    private double iStepFactor = 0.0;

    /**
     * This is in milliseconds, the unit compared against System.currentTimeMillis() in run().
     */
    public void setMinimumStepDelay(int v)
    { this.iMinimumStepDelay = v; }
    public int getMinimumStepDelay()
    { return this.iMinimumStepDelay; }
    /** The minimum duration of the timed loop. */
    private int iMinimumStepDelay = 100;

    /**
     * The value is stored before progress is called, so progress and getStepSize() see the new
     * value.
     */
    protected void setValue(double v)
    { this.iValue = v; doProcess(v); }

    /**
     * Retrieves the current value for this transition
     *
     * @return the value
     */
    public double getValue()
    { return this.iValue; }
    /** The current value */
    private double iValue = 0.0;


    // ** Processing functions **
    // ** The workhorse **
    /**
     * Propagates the request to {@link #progress(double)}
     *
     * @param v
     */
    protected void doProcess(double v)
    { progress(v); }

    /**
     * The begin operation called from the start of {@link #run()}
     *
     * This is the chance to do whatever preparations beforehand.<p/>
     *
     * A call to <code>super</code> is not required.
     */
    protected void begin() { }

    /**
     * The main loop calls this with every new value in its iteration.
     *
     * This can be regarded as the <u>transition</u> framework's general method,
     * the rest are just support load.
     *
     * @param v each value for the state along the way from the start to the
     * end state
     */
    abstract protected void progress(double v);

    /**
     * The finished operation called from the end of {@link #run()}
     *
     * This is the chance to clean up the thread details.<p/>
     *
     * A call to <code>super</code> is not required.
     */
    protected void done() { }


    // ** The main engine **
    /**
     * The main actioniterator thread
     */
    @Override
    public void run()
    {
        // The sign of the direction lets one loop test and one step expression handle both rising
        // and falling transitions.
        double lDirection =
            ((getEndValue() < getStartValue())
             ? -1.0D : 1.0D);

        // The bounds are read once, so the loop stops against the values present at start even if
        // the setters are called while it runs.
        double lStartValue = getStartValue();
        double lEndValue = getEndValue();

        if (log4j.isDebugEnabled())
        {
            log4j.debug("transitioning from "+lStartValue+
                        " to "+lEndValue
                        );
        }

        // begin() runs on this thread, before the first value is produced.
        begin();

        // It is set before the loop so that the first getStepSize() measures from the start value,
        // not from a value left by an earlier run.
        iFirstLoop = true;
        { for (double lValue = lStartValue;
               lDirection*lValue
               <=
               lDirection*lEndValue
               &&
               !ThreadUtil.getStopFlag();
               lValue+=lDirection*Math.abs(getStepSize()))
           {
                // The step delay counts from before setValue, so time spent in progress is part of
                // the minimum delay. For example, with 100 ms minimum and a 30 ms progress call,
                // the thread sleeps 70 ms; with a 120 ms call, it does not sleep.
                long lTime = System.currentTimeMillis();
                { setValue(lValue); }
                long lDelayTime =
                    getMinimumStepDelay()
                    - (System.currentTimeMillis() - lTime);

                if (log4j.isDebugEnabled())
                {
                    log4j.debug("transitioning setValue took "+
                                (System.currentTimeMillis() - lTime) +
                                ", delaying "+lDelayTime+
                                " to reach minimal step delay"
                                );
                }
                if (lDelayTime > 0L)
                { ThreadUtil.sleep(lDelayTime); }

                // From here on, getStepSize() measures the remaining distance from the value just
                // set.
                iFirstLoop = false;
            }
        }

        // Steps seldom land exactly on the end value. For example, start 0, end 1 and step 0.3
        // give 0, 0.3, 0.6 and 0.9, and 1.2 leaves the loop. The end value is then set once more.
        // This is skipped when stopped, so an interrupted transition keeps its last value.
        if (!ThreadUtil.getStopFlag()
            &&
            Math.abs(lEndValue-getValue())
            >
            getStepSize()/10000.0D
            )
        { setValue(lEndValue); }

        // done() is called whether the loop ran out or was stopped.
        done();
    }
    /**
     * This is written and read only by the transition thread inside run().
     */
    boolean iFirstLoop = false;



    // ** Miscillaneous **
    /**
     * Helper returning a new transition thread.
     *
     * Calls {@link #newTransition(AnimatedTransition, AnimatedTransition,
     * double, double, double, double, int)} with stepfactor <code>0.0</code>.
     *
     * @param previousAnimatedTransition
     * @param newAnimatedTransition
     * @param startValue
     * @param endValue
     * @param stepSize
     * @param minimumStepDelay
     * @return the new <code>stoppable thread</code> to use in chains
     */
    public static AnimatedTransition
    newTransition(AnimatedTransition previousAnimatedTransition,
                  AnimatedTransition newAnimatedTransition,
                  double startValue,
                  double endValue,
                  double stepSize,
                  int minimumStepDelay
                  )
    {
        // Step factor 0.0 keeps the step size fixed.
        return newTransition(previousAnimatedTransition,
                             newAnimatedTransition,
                             startValue,
                             endValue,
                             stepSize,
                             0.0,
                             minimumStepDelay
                             );
    }
    /**
     * Helper returning a new transition thread.
     *
     * This sets parameters and assigns their values. Two constant values have
     * a special meaning:<ol>
     * <li><code>Double.MIN_VALUE</code> for argument
     * <code>startValue</code> will cause the current
     * <code>previousAnimatedTransition</code> to be used
     * as the <code>startValue</code>.</li>
     *
     * <li>
     * ALWAYS sets the previous transition's stop flag. Can be used to just
     * reset the current transition to prepare for a new one.
     * </li>
     * </ol>
     *
     * @param previousAnimatedTransition
     * @param newAnimatedTransition
     * @param startValue
     * @param endValue
     * @param stepSize
     * @param stepFactor
     * @param minimumStepDelay
     * @return the new <code>stoppable thread</code> to use in chains
     */
    public static AnimatedTransition
    newTransition(AnimatedTransition previousAnimatedTransition,
                  AnimatedTransition newAnimatedTransition,
                  double startValue,
                  double endValue,
                  double stepSize,
                  double stepFactor,
                  int minimumStepDelay
                  )
    {
        // stop any previous transition
        ThreadUtil.setStopFlag(previousAnimatedTransition, true);
        // The previous thread is stopped and then awaited, so two transitions never call progress
        // at the same time.
        newAnimatedTransition.waitForThreadToFinish(previousAnimatedTransition);

        // Double.MIN_VALUE is the smallest positive double, not the most negative one. When it is
        // passed with a previous transition, the new one continues from where that one stood.
        // Without a previous transition, it is used literally as the start value.
        double lStartValue =
            ((startValue == Double.MIN_VALUE
             &&
              previousAnimatedTransition != null
              )
             ?
             previousAnimatedTransition.getValue()
             :
             startValue)
            ;


        // All parameters are set before start(), since run() reads them on the new thread. A
        // Thread can only be started once, so each call needs a fresh instance.
        newAnimatedTransition.setStartValue(lStartValue);
        newAnimatedTransition.setEndValue(endValue);
        newAnimatedTransition.setStepSize(stepSize);
        newAnimatedTransition.setStepFactor(stepFactor);
        newAnimatedTransition.setMinimumStepDelay(minimumStepDelay);

        { newAnimatedTransition.start(); }

        return newAnimatedTransition;
    }
    /**
     * Append a new transition to a running or newly created transition.
     *
     * The behaviour of <code>Double.MIN_VALUE</code> for <code>startValue</code>
     * is not tested.
     *
     * @param previousAnimatedTransition
     * @param newAnimatedTransition
     * @param startValue
     * @param endValue
     * @param stepSize
     * @param minimumStepDelay
     * @return the new <code>stoppable thread</code> to use in chains
     */
    public static AnimatedTransition
    appendTransition(AnimatedTransition previousAnimatedTransition,
                     AnimatedTransition newAnimatedTransition,
                     double startValue,
                     double endValue,
                     double stepSize,
                     int minimumStepDelay
                     )
    {
        // Step factor 0.0 keeps the step size fixed.
        return appendTransition(previousAnimatedTransition,
                                newAnimatedTransition,
                                startValue,
                                endValue,
                                stepSize,
                                0.0,
                                minimumStepDelay
                                );
    }

    /**
     * Append a new transition to a running or newly created transition
     *
     * The behaviour of <code>Double.MIN_VALUE</code> for <code>startValue</code>
     * is not tested.
     *
     * @param previousAnimatedTransition
     * @param newAnimatedTransition
     * @param startValue
     * @param endValue
     * @param stepSize
     * @param stepFactor
     * @param minimumStepDelay
     * @return the new <code>stoppable thread</code> to use in chains
     */
    public static AnimatedTransition
    appendTransition(AnimatedTransition previousAnimatedTransition,
                     AnimatedTransition newAnimatedTransition,
                     double startValue,
                     double endValue,
                     double stepSize,
                     double stepFactor,
                     int minimumStepDelay
                     )
    {
        // wait for the previous transition to finish
        newAnimatedTransition.waitForThreadToFinish(previousAnimatedTransition);

        // As in newTransition, Double.MIN_VALUE with a previous transition continues from where
        // that one stood.
        double lStartValue =
            ((startValue == Double.MIN_VALUE && previousAnimatedTransition != null)
             ? previousAnimatedTransition.getValue() : startValue)
            ;


        newAnimatedTransition.setStartValue(lStartValue);
        newAnimatedTransition.setEndValue(endValue);
        newAnimatedTransition.setStepSize(stepSize);
        newAnimatedTransition.setStepFactor(stepFactor);
        newAnimatedTransition.setMinimumStepDelay(minimumStepDelay);

        { newAnimatedTransition.start(); }

        return newAnimatedTransition;
    }

    /**
     * Delegated to {@link ThreadUtil#waitForThreadToFinish(Thread)}
     *
     * @param t the thread to wait for to finish
     */
    protected void waitForThreadToFinish(Thread t)
    { ThreadUtil.waitForThreadToFinish(t); }
}
