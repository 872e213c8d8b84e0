/*
 * Checks two helpers. findThrowableInChain walks the cause chain from the top throwable and
 * returns the one that is an instance of the given class, or null when there is none.
 * throwUnchecked rethrows a checked exception as the same object, without wrapping it.
 */
package nl.zenvaro.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.beans.PropertyVetoException;
import java.io.IOException;

import org.junit.Test;

public class ExceptionUtilTest {

    @Test
    public void findsInTheChainAndThrowsCheckedUnchecked() {
        Throwable lRoot = new IOException("exception1");
        // This is an anonymous subclass, so the search must match by instanceof and not by exact
        // class.
        Throwable lMiddle = new IllegalArgumentException("exception2", lRoot) {};
        // The top and the root share one message, so a match cannot rest on the message text.
        Throwable lTop = new RuntimeException("exception1", lMiddle);
        assertSame(lRoot, ExceptionUtil.findThrowableInChain(lTop, IOException.class));
        assertSame(lMiddle, ExceptionUtil.findThrowableInChain(lTop, IllegalArgumentException.class));
        assertNull(ExceptionUtil.findThrowableInChain(lTop, ClassCastException.class));
        PropertyVetoException lVeto = new PropertyVetoException("bla", null);
        try {
            ExceptionUtil.throwUnchecked(lVeto);
            fail("nothing thrown");
        } catch (Throwable t) {
            // assertSame proves that no wrapper was put around the checked exception.
            assertSame(lVeto, t);
        }
        InstantiationException lInstantiation = new InstantiationException("bla");
        try {
            ExceptionUtil.throwUnchecked(lInstantiation);
            fail("nothing thrown");
        } catch (Throwable t) {
            assertSame(lInstantiation, t);
        }
    }
}
