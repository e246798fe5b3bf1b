/*
 * Persists the live expression list and a list of parameter strings in the plugin's preference
 * store, each as one string joined with ";" and split back on load. loadExpressions appends to the
 * caller's list and ends it with an entry whose text is null. saveExpressions leaves out null and
 * empty texts, so that trailing entry is never stored.
 */
package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The ExpressionStore provide facilities for loading and saving of expression-
 * list data into the Eclipse preference store.
 * 
 */

public class ExpressionStore {

    private static final String EXPRESSIONS_PREF_STORE_KEY = "EXPRESSIONS_STORE_KEY";
    private static final String PARAMS_PREF_STORE_KEY = "PARAMS_STORE_KEY";
    private static final String VALUE_SEPARATOR = ";";

    private ExpressionStore() {
        ;
    }

    public static void loadExpressions(List<Expression> expressions) {
        IPreferenceStore preferenceStore = getPreferenceStore();
        String loadValue = preferenceStore.getString(EXPRESSIONS_PREF_STORE_KEY);
        // An empty stored value splits into a single empty string, which the isEmpty check below
        // skips.
        String[] loadedExpressions = loadValue.split(VALUE_SEPARATOR);
        for (String strExpr : loadedExpressions) {
            if (!strExpr.isEmpty()) {
                expressions.add(new Expression(strExpr, null));
            }
        }
        // The null-text entry is added even when nothing was stored; LiveExpressions.addExpression
        // inserts new entries just before it.
        expressions.add(new Expression(null, null));
    }

    public static void saveExpressions(List<Expression> expressions) {
        String storeValue = String.join(VALUE_SEPARATOR,
            expressions.stream().map(Expression::getExpression)
                .filter(expr -> expr != null && !expr.isEmpty()).collect(Collectors.toList()));
        IPreferenceStore preferenceStore = getPreferenceStore();
        preferenceStore.setValue(EXPRESSIONS_PREF_STORE_KEY, storeValue);
    }

    public static List<String> loadParams() {
        IPreferenceStore preferenceStore = getPreferenceStore();
        String loadValue = preferenceStore.getString(PARAMS_PREF_STORE_KEY);
        String[] split = loadValue.split(VALUE_SEPARATOR);
        // An empty stored value gives a one-element list holding an empty string, and
        // Arrays.asList makes the list fixed-size.
        return Arrays.asList(split);
    }

    public static void saveParams(List<String> params) {
        String storeValue = String.join(VALUE_SEPARATOR, params);
        IPreferenceStore preferenceStore = getPreferenceStore();
        preferenceStore.setValue(PARAMS_PREF_STORE_KEY, storeValue);
    }

    private static IPreferenceStore getPreferenceStore() {
        // The store is looked up from the plugin instance on every call.
        return LiveExpressionsPlugin.getDefault().getPreferenceStore();
    }

}
