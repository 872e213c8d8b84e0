package nl.zenvaro.util.log4j;

import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;

/**
 * This SMTPAppender buffers e-mail messages and sends all messages at once when
 * {@link #getBufferSize()} is reached or when the VM shuts down.
 *
 * You must set the bufferSize parameter.
 * Normally you also must set Threshold to ERROR or more severe.
 *
 */
public class SMTPAppender extends org.apache.log4j.net.SMTPAppender {

    public SMTPAppender() {
        super(new EvaluatorClass());
        ((EvaluatorClass) getEvaluator()).setSMTPAppender(this);
        Runtime.getRuntime().addShutdownHook(new Thread() {

            @Override
            public void run() {
                // On shutdown, events buffered since the last triggered send are mailed so they
                // are not lost.
                if (((EvaluatorClass) getEvaluator()).getCnt() > 0) {
                    sendBuffer();
                }
            }
        });
    }

    @Override
    public void setEvaluatorClass(final String value) {
        // The evaluator is fixed because it counts events against the buffer size; replacing it
        // would break the batching.
        throw new IllegalArgumentException("This implementation has a hardcoded EvaluatorClass");
    }

    public static class EvaluatorClass implements TriggeringEventEvaluator {

        public void setSMTPAppender(final SMTPAppender value) {
            iSMTPAppender = value;
        }

        private SMTPAppender iSMTPAppender = null;

        /**
         * Triggers a send on every bufferSize-th event and resets the count, e.g. with size 10 the
         * 10th, 20th and later events send.
         */
        public boolean isTriggeringEvent(final LoggingEvent event) {
            iCnt++;
            if (iCnt >= iSMTPAppender.getBufferSize()) {
                iCnt = 0;
                return true;
            }
            return false;
        }

        public int getCnt() {
            return iCnt;
        }
        int iCnt = 0;
    }
}
