/*
 * Collects the error and warning items of a series of operations, plus key/value info for the
 * batch as a whole. Each added item goes into the all list and into either errors or warnings, and
 * its type is set to match. merge appends another result's three lists to this one. Each item
 * builds its text from its message and its info entries.
 */
package nl.zenvaro.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collect results of a set of operations of which any
 * may result in errors or warnings.<br>
 * Note: not thread safe!
 */
public class BatchResult
{
    private Map<String, Object> info = new LinearMap<String, Object>();

    public BatchResult addInfo(String key, Object value)
    {
        info.put(key, value);
        return this;
    }

    /**
     * Item is an inner, non-static class, so it is created through an existing result, as in
     * result.new Item("msg").
     */
    public class Item
    {
        /**
         * Set when the item is constructed; a nanoTime value only means something when compared
         * with other readings in the same JVM.
         */
        private long iTimestamp = System.nanoTime();

        public Item(String message)
        {
            this.iMessage = message;
        }

        private Type iType;

        private String iMessage = null;

        public BatchResult.Item withMessage(String value)
        {
            iMessage = value;
            return this;
        }

        private Map<String, Object> info = new LinearMap<String, Object>();

        public Item addInfo(String key, Object value)
        {
            info.put(key, value);
            return this;
        }

        public String createDescription()
        {
            StringBuilder lStringBuilder = new StringBuilder();
            
            // A null message appears as the text "null", because StringBuilder appends null that
            // way.
            lStringBuilder.append(iMessage);
            
            for (String lKey : info.keySet()) {
                lStringBuilder.append(", ");
                lStringBuilder.append(lKey);
                // For example, key "row" with value 5 gives ", row=5".
                lStringBuilder.append("=");
                lStringBuilder.append(info.get(lKey));
            }
            return lStringBuilder.toString();
        }
    }

    List<BatchResult.Item> all = new ArrayList<BatchResult.Item>();

    enum Type {
        ERROR, WARNING
    }

    /**
     * The same Item objects are shared, not copied, so later changes to an item show in both
     * results.
     */
    public BatchResult merge(BatchResult value)
    {
        all.addAll(value.all);
        errors.addAll(value.errors);
        warnings.addAll(value.warnings);

        return this;
    }

    List<BatchResult.Item> errors = new ArrayList<BatchResult.Item>();

    public BatchResult addError(BatchResult.Item value)
    {
        value.iType = Type.ERROR;
        all.add(value);
        errors.add(value);

        return this;
    }

    public int getErrorCount()
    {
        return errors.size();
    }

    public List<String> getErrorsAsListOfString()
    {
        List<String> lMessages = new ArrayList<String>();

        for (Item lBatchResultItem : errors)
            lMessages.add(lBatchResultItem.createDescription());

        return lMessages;
    }

    List<BatchResult.Item> warnings = new ArrayList<BatchResult.Item>();

    public BatchResult addWarning(BatchResult.Item value)
    {
        value.iType = Type.WARNING;
        all.add(value);
        warnings.add(value);
        return this;
    }

    public int getWarningCount()
    {
        return warnings.size();
    }

    public void moveWarningsToErrors()
    {
        // Moved items become ERROR items; the all list is left unchanged.
        for (Item lItem : warnings)
            lItem.iType = Type.ERROR;
        // Former warnings are appended after the existing errors, so getErrorsAsListOfString lists
        // them last.
        errors.addAll(warnings);
        warnings.clear();
    }

}
