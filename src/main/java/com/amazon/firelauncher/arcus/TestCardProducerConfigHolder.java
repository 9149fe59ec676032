package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.arcus.ArcusRule;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Testing class, shouldn't be called in production code.
 */
public class TestCardProducerConfigHolder extends ArcusConfigHolder {

    /**
     * FireLog tag string for this class.
     */
    private static final String TAG = FireLog.getTag(TestCardProducerConfigHolder.class);

    /**
     * Registers under this class's own FireLog tag, which the base holder receives as its only
     * argument.
     */
    public TestCardProducerConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        List<Segment> segmentList = new ArrayList<>();
        // The only segment, carrying three rules over the test attributes. Whether they combine as
        // all-of or any-of is decided by the base holder, not here.
        Segment testSegment2 = new Segment() {
            /**
             * Constructs overridden logic arcus object. Override this function to get non empty
             * object.
             *
             * @return an object which will override baseline object.
             */
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject config = new JSONObject();
                // Differs from the baseline only in isBaseline and isSegment, so a reader can tell
                // which object took effect. isDefault is true in both.
                config.put("isBaseline", false).put("isSegment", true).put("isDefault", true);
                return config;
            }

            /**
             * Constructs arcus rule list. The rule list is used in Global Context to determine if
             * the current segment is applicable to the current customer. When there is no rule, it
             * is assumed that this segment is applicable to all customers.
             *
             * @return list of arcus rules used to determine applicability of this segment to the customer.
             */
            @Override
            protected List<ArcusRule> constructRules() {
                final List<ArcusRule> rules = new ArrayList<>();
                // Expected values are the number 2, the string "test" and the boolean true. Each
                // rule is built with the typed factory that matches its attribute.
                rules.add(ArcusRule.ofNumber("test_integer_attribute").equalTo(2).build());
                rules.add(ArcusRule.ofString("test_string_attribute").equalTo("test").build());
                rules.add(ArcusRule.ofBoolean("test_boolean_attribute").equalTo(true).build());
                return rules;
            }
        };
        segmentList.add(testSegment2);
        return segmentList;
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        final JSONObject config = new JSONObject();
        // Mirror image of the segment override. Only the two flags flip, and isDefault stays true.
        config.put("isBaseline", true).put("isSegment", false).put("isDefault", true);
        return config;
    }
}
