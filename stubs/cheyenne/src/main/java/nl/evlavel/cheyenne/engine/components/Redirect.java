package nl.evlavel.cheyenne.engine.components;

import java.util.function.Consumer;

/**
 * Stand-in for the Cheyenne engine's Redirect component: collects "cddid=next;name=value" and hands it to the dialog.
 */
public class Redirect {

    private final Consumer<String> iTarget;
    private final StringBuilder iText = new StringBuilder();

    public Redirect(Consumer<String> pTarget) {
        iTarget = pTarget;
    }

    public void start() {
        iText.setLength(0);
    }

    public void append(String pText) {
        iText.append(pText);
    }

    public void finish() {
        iTarget.accept(iText.toString());
    }
}
