/*
 * Entity base class with a transient dirty flag. markAsDirty(true) reports the entity to
 * EntityManagerChangeCount and calls touch and markedAsDirtyHook, while false reports it as
 * unchanged. Two counting gates, one per instance and one shared by all entities, make markAsDirty
 * do nothing while either is non-zero.
 */
package nl.zenvaro.util.jpa;

import java.util.concurrent.atomic.AtomicInteger;

import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;

@MappedSuperclass
public class AbstractBean<T>
extends nl.zenvaro.util.AbstractBean<T>
{
	private static Logger log4jDirty=Logger.getLogger(AbstractBean.class.getName()+".dirty");

	public boolean isDirty()
	{ return iDirty;
	}
	public void markAsDirty(boolean value)
	{
	   // Gates are counters, so nested ignoreChanges calls need the same number of registerChanges
	   // calls. An unbalanced pair leaves the gate non-zero, even negative, and the flag then
	   // stops changing.
	   if (iIgnoreChangesGate.get()!=0)
	   { return;
	   }
	   if (iIgnoreAllChangesGate.get()!=0)
	   { return;
	   }
		if (value && log4jDirty.isDebugEnabled())
		{ log4jDirty.debug(getClass().getName()+" dirty="+iDirty+"  ->  "+value);
		}
		if (value && log4jDirty.isDebugEnabled())
		{ log4jDirty.debug(ExceptionUtil.getStacktrace(new Throwable("This is not a real exception, but just to mark where dirty was set to true")));
		}
		iDirty=value;
		if (value)
		{ EntityManagerChangeCount.markAsChanged(this);
		  touch();
		  markedAsDirtyHook();
		}
		else
		{
			EntityManagerChangeCount.markAsUnchanged(this);
		}
	}

	protected void markedAsDirtyHook()
	{ // Does nothing by default.
	}

	@Transient
	private transient volatile boolean iDirty=false;


	public boolean isReadonly()
	{ return iReadonly;
	}
	public void setReadonly(boolean value)
	{ iReadonly=value;
	}


	@Transient
	private transient volatile boolean iReadonly=false;

	public void ignoreChanges()
	{ iIgnoreChangesGate.incrementAndGet();
	}
	public void registerChanges()
	{ iIgnoreChangesGate.decrementAndGet();
	}
	@Transient
	private transient volatile AtomicInteger iIgnoreChangesGate=new AtomicInteger();

	/**
	 * Static, so one call silences dirty marking for every instance of every subclass until
	 * registerAllChanges balances it.
	 */
	public static void ignoreAllChanges()
	{ iIgnoreAllChangesGate.incrementAndGet();
	}
	public static void registerAllChanges()
	{ iIgnoreAllChangesGate.decrementAndGet();
	}
	@Transient
	private static transient volatile AtomicInteger iIgnoreAllChangesGate=new AtomicInteger();

	
	
	public void touch()
	{
	}
}
