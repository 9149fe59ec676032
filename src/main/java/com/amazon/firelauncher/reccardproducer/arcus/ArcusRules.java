package com.amazon.firelauncher.reccardproducer.arcus;

import android.content.Context;

import com.amazon.firelauncher.reccardproducer.settings.JSONFile;
import com.amazon.firelauncher.reccardproducer.settings.values.Value;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is responsible for loading the rules stored in the JSON file, and evaluating
 * rules by querying the parameters.
 */
public final class ArcusRules implements Rules {

    /**
     * The {@link JSONObject} that holds the rules to be evaluated.
     * The format of the file is:
     * {
     *     "rules" : [
     *         {
     *             "key" : "{key}",
     *             "type" : "{type}",
     *             "operator" : "{operation}",
     *             "value" : "{value}"
     *         },
     *         // more rules...
     *     ]
     * }
     */
    private final Value<JSONObject> rules;

    /**
     * The parameters which will be used to query the rules.
     */
    private final Parameters parameters;

    /**
     * The default constructor for a {@link ArcusRules} class.
     * @param rulesFile - the {@link JSONFile} which holds the rules which are later used
     * @param context - the context to which this class pertains, mainly to get package info.
     */
    public ArcusRules(final JSONFile rulesFile,
                      final Context context) {
        this(rulesFile, new ArcusParameters(context));
    }

    /**
     * The default constructor for a {@link ArcusRules} class.
     * @param rules - the rule file to be evaluated
     * @param parameters - the parameters which will be used to query the rules.
     */
    public ArcusRules(final Value<JSONObject> rules, final Parameters parameters) {
        this.rules = rules;
        this.parameters = parameters;
    }

    /**
     * Evaluate a set of rules against the parameters and return a boolean.
     * @return a boolean of the operations evaluated
     * @throws Exception - when an exception occurs reading the rules or one of the keys does not have a valid parameter.
     */
    @Override
    public boolean evaluate() throws Exception {
            // A missing "rules" array, or a missing key, operator or type field, throws instead of
            // evaluating to false.
            final JSONArray rulesJSONArray = this.rules.value().getJSONArray("rules");

            // An empty rule list is treated as an error rather than as vacuously true.
            if (rulesJSONArray.length() == 0) {
                throw new Exception("There are no rules in the given file");
            }

            // Rules combine with AND and stop at the first false one. Later rules are then never
            // read, so their unknown types or keys raise no exception.
            for (int i = 0; i < rulesJSONArray.length(); i++) {
                final JSONObject jsonRule = rulesJSONArray.getJSONObject(i);
                final String key = jsonRule.getString("key");
                final String operator = jsonRule.getString("operator");
                final String type = jsonRule.getString("type");
                if ("string".equals(type)) {
                    final String lhs = parameters.string(key);
                    final String rhs = jsonRule.getString("value");
                    if (!evaluate(operator, lhs, rhs)) {
                        return false;
                    }
                } else if ("number".equals(type)) {
                    final Integer lhs = parameters.number(key);
                    // getInt also accepts a numeric string and truncates fractions. For example,
                    // "7" and 7.9 both become 7.
                    final Integer rhs = jsonRule.getInt("value");
                    if (!evaluate(operator, lhs, rhs)) {
                        return false;
                    }
                } else {
                    throw new Exception(String.format("Unknown type %s, cannot evaluate rules", type));
                }
            }
            return true;
    }

    /**
     * Evaluate the operator against the two operands.
     * @param operator - the operator to be used
     * @param left - the left hand side operand
     * @param right - the right hand side operand
     * @param <T> the type of the parameters
     * @return a boolean value representing the evaluation
     * @throws Exception when invalid operator is supplied
     */
    private <T> boolean evaluate(final String operator, final T left, final T right) throws Exception {
        if ("equals".equals(operator)) {
            // Only exact, case-sensitive equality is supported. A null parameter value on the left
            // throws NullPointerException.
            return left.equals(right);
        }
        throw new Exception(String.format("Unknown operator %s, cannot evaluate", operator));
    }
}
