package unnamed;

import com.ezylang.evalex.config.FunctionDictionaryIfc;

/**
 * Helpers for querying an EvalEx function dictionary.
 */
public final class FunctionLookup {

    /**
     * Returns true if the dictionary holds a function with the given name
     *
     * @param functionName the function to check
     * @return true if contained
     */
    public static boolean hasFunction(FunctionDictionaryIfc functionDictionary, String functionName) {
        // A null from getFunction means the name is absent. How names are matched is left to the
        // dictionary.
        return functionDictionary.getFunction(functionName) != null;
    }
}
