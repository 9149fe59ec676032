/*
 * Decides whether a segment applies by checking every rule against device attributes and requiring
 * all to pass. Each rule's type string selects which ArcusAttributes getter supplies the
 * attribute, and the rule's evaluator compares it with the rule's value; any malformed rule counts
 * as a failed match.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;

final class SegmentArcusRules implements ArcusRules {
    private static final String TAG = FireLog.getTag(SegmentArcusRules.class);

    private final List<ArcusRule> rules;
    private final ArcusAttributes arcusAttributes;


    SegmentArcusRules(List<ArcusRule> rules, ArcusAttributes arcusAttributes) {
        this.rules = rules;
        this.arcusAttributes = arcusAttributes;
    }

    @Override
    public boolean evaluate(Context context) {
        // An empty rule list counts as no match, so a segment cannot apply unconditionally.
        if (rules.size() == 0) {
            RuntimeUtils.warnOrDie(TAG, "There are no provided rules");
            return false;
        }

        // the rules are anded, bias for false
        for (ArcusRule rule : rules) {
            final String key = rule.getKey();
            ArcusRule.Evaluator evaluator = rule.getEvaluator();
            final String operatorName = evaluator != null ? evaluator.getName() : null;
            final Object value = rule.getValue();
            final String type = rule.getType();

            // A missing evaluator fails the whole segment, and operatorName is null in the message
            // in that case.
            if (evaluator == null) {
                RuntimeUtils.warnOrDie(TAG,
                        String.format("%s specifies an unrecognized operation %s on type %s",
                                key, operatorName, type));
                return false;
            }

            try {
                // Type names are matched exactly, so "string" or "Integer" fall through to the
                // invalid-type branch; the attribute passed on may be null when the device lacks
                // it.
                if ("String".equals(type)) {
                    if (!evaluator.evaluate(
                            arcusAttributes.getStringAttribute(context, key), value)) {
                        return false;
                    }
                } else if ("Number".equals(type)) {
                    if (!evaluator.evaluate(
                            arcusAttributes.getNumberAttribute(context, key), value)) {
                        return false;
                    }
                } else if ("Boolean".equals(type)) {
                    if (!evaluator.evaluate(
                            arcusAttributes.getBooleanAttribute(context, key), value)) {
                        return false;
                    }
                } else {
                    RuntimeUtils.warnOrDie(TAG, String.format("%s is not a valid type", type));
                    return false;
                }
            } catch (UnsupportedOperationException e) {
                RuntimeUtils.warnOrDie(TAG,
                        String.format("%s specifies an unsupported operation %s on type %s",
                                key, operatorName, type), e);
                return false;
            }
        }

        // Reached only when every rule passed, e.g. two rules whose evaluators both return true.
        return true;
    }
}
