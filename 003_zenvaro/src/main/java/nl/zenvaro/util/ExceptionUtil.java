/*
 * Turns exceptions into text for logs and display: a short message, a raw stack trace, or a
 * timestamped report that walks the whole exception graph. The public describe methods set up a
 * fresh reported list and pass it through the private recursive describe, so each throwable is
 * printed once even when causes, target exceptions and SQL next-exception chains overlap or loop.
 * It also offers a search of the cause chain by type and a way to throw any throwable from code
 * that does not declare it.
 */
package nl.zenvaro.util;

import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class ExceptionUtil {

	public static String getStacktrace(Throwable t) {
		StringPrintStream lPrintStreamCatcher = new StringPrintStream();
		t.printStackTrace(lPrintStreamCatcher);
		return lPrintStreamCatcher.getString();
	}

	/**
	 * Tries the localized message, then the plain message, then the class name, so the result is
	 * never blank; an exception whose message is only spaces gives its class name.
	 */
	public static String determineDisplayableMessage(Throwable t) {
		String lMessage = null;

		lMessage = t.getLocalizedMessage();
		if ((lMessage != null) && (lMessage.trim().length() > 0)) {
			return lMessage.trim();
		}

		lMessage = t.getMessage();
		if ((lMessage != null) && (lMessage.trim().length() > 0)) {
			return lMessage.trim();
		}

		return t.getClass().getName();
	}

	public static String describe(Throwable t) {
		StringPrintStream lPrintStreamCatcher = new StringPrintStream();

		lPrintStreamCatcher.println("=========== " + CalendarUtil.quickFormatCalendar(new GregorianCalendar()) + "\n");

		describe(t, lPrintStreamCatcher, new ArrayList<Throwable>());

		lPrintStreamCatcher.println("=========== \n");

		return lPrintStreamCatcher.getString();
	}

	/**
	 * Same report as describe, followed by all system properties.
	 */
	public static String describeExtended(Throwable t) {
		StringPrintStream lPrintStreamCatcher = new StringPrintStream();

		lPrintStreamCatcher.println("=========== " + CalendarUtil.quickFormatCalendar(new GregorianCalendar()) + "\n");

		describe(t, lPrintStreamCatcher, new ArrayList<Throwable>());

		lPrintStreamCatcher.println("-----------\n");

		String lPropertiesInfo = System.getProperties().toString();

		// Each line separator in the property dump is replaced by its hex form prefixed with 0x,
		// so that multi-line values stay on one line before the commas below are turned into line
		// breaks.
		lPropertiesInfo = StringUtil.replace(lPropertiesInfo, System.getProperties().getProperty("line.separator"), "0x" + StringUtil.byteToHex(StringUtil.stringToByteArray(System.getProperties().getProperty("line.separator"))));
		lPropertiesInfo = StringUtil.replace(lPropertiesInfo, ",", ",\n");
		lPrintStreamCatcher.println(lPropertiesInfo);

		lPrintStreamCatcher.println("\n=========== ");

		return lPrintStreamCatcher.getString();
	}
	
	/**
	 * For a chain t1 -> t2 -> tn, t2 is printed under a cause heading and recursion prints tn;
	 * back in t1's loop tn is already in reported and is skipped.
	 */
	private static void describe(Throwable t, StringPrintStream printStreamCatcher, List<Throwable> reported) {
		if (reported.contains(t)) {
			return;
		}
		reported.add(t);
		
		if (t instanceof SQLException) {
			SQLException lSQLException = (SQLException) t;
			printStreamCatcher.println("SQL errorcode: " + lSQLException.getErrorCode());
			printStreamCatcher.println("SQL state: " + lSQLException.getSQLState());
			printStreamCatcher.println("local message: " + lSQLException.getLocalizedMessage());
		}

		ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
		PrintWriter lPrintWriter = new PrintWriter(lByteArrayOutputStream);
		t.printStackTrace(lPrintWriter);
		// Closing flushes the buffered writer into the byte stream; read before this, the trace
		// could be incomplete.
		lPrintWriter.close();
		// the causes are described separately below
		String lStackTrace = lByteArrayOutputStream.toString();
		int lCausedByIdx = lStackTrace.indexOf("Caused by: ");
		// The trace begins with the exception's own class name, so a match at index 0 is not
		// expected.
		if (lCausedByIdx > 0) {
			lStackTrace = lStackTrace.substring(0, lCausedByIdx);
		}
		printStreamCatcher.append(lStackTrace);

		Throwable lThrowable = t.getCause();
		
		while (lThrowable != null) {
			if (!reported.contains(lThrowable)) {
				printStreamCatcher.println("==== cause: ");
				describe(lThrowable, printStreamCatcher, reported);
			}
			lThrowable = lThrowable.getCause();
		}

		// The target is printed separately because the cause loop may already have covered it,
		// which the reported check catches.
		if (t instanceof InvocationTargetException) {
			InvocationTargetException lInvocationTargetException = (InvocationTargetException) t;
			if ((lInvocationTargetException.getTargetException() != null) && (!reported.contains(lInvocationTargetException.getTargetException()))) {
				printStreamCatcher.println("==== TargetException: ");
				describe(lInvocationTargetException.getTargetException(), printStreamCatcher, reported);
			}
		}

		if (t instanceof SQLException) {
			SQLException lSQLException = (SQLException) t;
			lSQLException = lSQLException.getNextException();
			while (lSQLException != null) {
				if (!reported.contains((lSQLException))) {
					printStreamCatcher.println("==== NEXT SQL EXCEPTION: ");
					describe(lSQLException, printStreamCatcher, reported);
				}
				lSQLException = lSQLException.getNextException();
			}
		}
	}

	/**
	 * Matches subclasses too, because isAssignableFrom is used; returns null when t is null or
	 * nothing in the chain fits.
	 */
	public static Throwable findThrowableInChain(Throwable t, Class clazz) {
		Throwable lThrowable = t;
		while (lThrowable != null) {
			if (clazz.isAssignableFrom(lThrowable.getClass())) {
				return lThrowable;
			}

			lThrowable = lThrowable.getCause();
		}
		return null;
	}
	
	public static void throwUnchecked(Throwable t) {
        //Workaround voor laten throwen van checked exceptions
        ThrowCheckedExceptionAsUnchecked.throwUnchecked(t);
	}
	
    private static class ThrowCheckedExceptionAsUnchecked {
        private static Throwable throwable;

        /**
         * Synchronized because the throwable travels through a shared static field to the
         * constructor.
         */
        public static synchronized void throwUnchecked( final Throwable throwable ) {
            ThrowCheckedExceptionAsUnchecked.throwable = throwable;
            try {
                // Class.newInstance passes on whatever the constructor throws, checked exceptions
                // included, without wrapping it.
                ThrowCheckedExceptionAsUnchecked.class.newInstance();
            }
            catch ( final InstantiationException | IllegalAccessException ex ) {
            	//rethrow only when it is the stored throwable
            	if ( ex == throwable ) {
            		ThrowCheckedExceptionAsUnchecked.<RuntimeException>rethrow( ex );
            	}
            }
            finally {
                // Cleared so the throwable is not kept alive after the call.
                ThrowCheckedExceptionAsUnchecked.throwable = null;
            }
        }

        private ThrowCheckedExceptionAsUnchecked() throws Throwable {
            throw throwable;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void rethrow( final Throwable t ) throws T {
            throw (T) t;
        }
    }
    
	public static void main(String[] args) {

		Throwable tn = new IOException("exception1");
		Throwable t2 = new IllegalArgumentException("exception2", tn) {};
		Throwable t1 = new RuntimeException("exception1", t2);
		
		System.out.println(ExceptionUtil.findThrowableInChain(t1, IOException.class));
		
		System.out.println(ExceptionUtil.findThrowableInChain(t1, IllegalArgumentException.class));

		// Throws a checked PropertyVetoException from main, which does not declare it.
		ThrowCheckedExceptionAsUnchecked.throwUnchecked(new PropertyVetoException("bla", null));
		
	}

	
}
