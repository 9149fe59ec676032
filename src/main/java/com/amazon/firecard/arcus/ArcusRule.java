/*
 * Models one rule that pairs a setting key with a comparison operator, an expected value and a
 * type tag. Rules come only from the fluent builder. ofString, ofNumber and ofBoolean each return
 * a fresh ArcusRuleBuilder behind a narrower interface. Each operator method then fills evaluator,
 * value and type and returns a Builder whose build makes the rule. The operators are shared
 * Evaluator constants: all of them implement the Object overload, and IN_LIST and NOT_IN_LIST also
 * implement the Collection overload.
 */
package com.amazon.firecard.arcus;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * An Arcus rule compares the value of a setting key against a value using an {@link Evaluator}.
 */

public class ArcusRule {

    /**
     * Type tags stored on a rule; the number, string and boolean builder methods set them, while
     * in takes its tag from the caller.
     */
    final public static String NUMBER = "Number";
    final public static String STRING = "String";
    final public static String BOOLEAN = "Boolean";

    final private String key;
    final private Evaluator evaluator;
    final private Object value;
    final private String type;

    /**
     * Private, so a rule can only be made through ArcusRuleBuilder.build.
     */
    private ArcusRule(String key, Evaluator evaluator, Object value, String type) {
        this.key = key;
        this.evaluator = evaluator;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Evaluator getEvaluator() {
        return evaluator;
    }

    public Object getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    /**
     * The returned interface limits which operators a chain can reach, e.g. ofBoolean offers only
     * equalTo and notEqualTo, though all three factories create the same builder class.
     */
    public static StringRuleBuilder ofString(String key) {
        return new ArcusRuleBuilder(key);
    }

    public static NumberRuleBuilder ofNumber(String key) {
        return new ArcusRuleBuilder(key);
    }

    public static BooleanRuleBuilder ofBoolean(String key) {
        return new ArcusRuleBuilder(key);
    }

    /**
     * Every evaluate overload here throws UnsupportedOperationException naming the operator, and
     * each constant overrides only the overloads it supports. Java picks the overload from the
     * static argument types, so two String-typed arguments reach evaluate(String, String) and
     * throw even for EQUALS. Arguments should therefore be typed as Object, or as Collection for
     * the list operators.
     */
    public static abstract class Evaluator {

        private String name;

        /**
         * Private constructor, so only the constants nested in ArcusRule can extend Evaluator.
         */
        private Evaluator(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean evaluate(final Number left, final Number right) {
            throw new UnsupportedOperationException(name + " operation not supported on Numbers");
        }

        public boolean evaluate(final Object left, final Object right) {
            throw new UnsupportedOperationException(name + " operation not supported on Object");
        }

        public boolean evaluate(final String left, final String right) {
            throw new UnsupportedOperationException(name + " operation not supported on Strings");
        }

        public boolean evaluate(final Boolean left, final Boolean right) {
            throw new UnsupportedOperationException(name + " operation not supported on Boolean");
        }


        public boolean evaluate(final Object left, final Collection<?> right) {
            throw new UnsupportedOperationException(name + " operation not supported on Collections");
        }
    }

    public static final Evaluator EQUALS = new Evaluator("EQUAL") {

        @Override
        public boolean evaluate(final Object left, final Object right) {
            // Null-safe: two nulls are equal and one null is not. Integer 1 and Long 1 differ
            // because equals also compares the boxed types.
            return Objects.equals(left, right);
        }
    };

    public static final Evaluator NOT_EQUAL_TO = new Evaluator("NOT_EQUAL_TO") {
        @Override
        public boolean evaluate(Object left, Object right) {
            return !Objects.equals(left, right);
        }
    };

    public static final Evaluator GREATER_THAN = new Evaluator("GREATER_THAN") {

        @Override
        public boolean evaluate(Object left, Object right) {
            // Both sides are parsed as doubles from their toString, so mixed types work: Integer
            // 10 against String "9.5" gives 10.0 > 9.5, true. A null side gives false, and text
            // that does not parse throws NumberFormatException.
            return (left != null && right!= null) && Double.valueOf(left.toString()) > Double.valueOf(right.toString());
        }
    };

    public static final Evaluator LESS_THAN = new Evaluator("LESS_THAN") {
        @Override
        public boolean evaluate(Object left, Object right) {
            // Same parsing as GREATER_THAN: null on either side gives false rather than an
            // exception.
            return (left != null && right!= null) && Double.valueOf(left.toString()) < Double.valueOf(right.toString());
        }
    };

    public static final Evaluator GREATER_THAN_OR_EQUAL_TO = new Evaluator("GREATER_THAN_OR_EQUAL_TO") {
        @Override
        public boolean evaluate(Object left, Object right) {
            return (left != null && right!= null) && Double.valueOf(left.toString()) >= Double.valueOf(right.toString());
        }
    };

    public static final Evaluator LESS_THAN_OR_EQUAL_TO = new Evaluator("LESS_THAN_OR_EQUAL_TO") {
        @Override
        public boolean evaluate(Object left, Object right) {
            return (left != null && right!= null) && Double.valueOf(left.toString()) <= Double.valueOf(right.toString());
        }
    };

    public static final Evaluator IN_LIST = new Evaluator("IN_LIST") {
        @Override
        public boolean evaluate(Object left, Object right) {
            // Copies right into a HashSet, so membership uses hashCode and equals. A right value
            // that is not a Collection leaves the set empty and gives false. Example: left "b"
            // with right ["a","b"] gives true.
            Set<Object> collection = new HashSet<>();
            if(right instanceof Collection) {
                for(Object entry: (Collection<?>) right) {
                    collection.add(entry);
                }
            }
            // The argument's static type is Set, so this call resolves to the Collection overload
            // below rather than back into this method.
            return IN_LIST.evaluate(left, collection);
        }

        @Override
        public boolean evaluate(Object left, Collection<?> right) {
            // A null collection yields false rather than throwing.
            return right != null && right.contains(left);
        }
    };

    public static final Evaluator NOT_IN_LIST = new Evaluator("NOT_IN_LIST") {
        @Override
        public boolean evaluate(Object left, Object right) {
            // Plain negation, so a null or non-collection right value yields true.
            return !IN_LIST.evaluate(left, right);
        }

        @Override
        public boolean evaluate(Object left, Collection<?> right) {
            return !IN_LIST.evaluate(left, right);
        }
    };

    public static final Evaluator CONTAINS_SUBSTRING = new Evaluator("CONTAINS_SUBSTRING") {
        @Override
        public boolean evaluate(Object left, Object right) {
            // Substring test on the text forms: left "hello world" with right "lo w" gives true,
            // and null on either side gives false.
            return (left != null && right!= null) && left.toString().contains(right.toString());
        }
    };

    /**
     * Final step of a chain; once an operator has been chosen, only build is reachable.
     */
    public interface Builder {

        ArcusRule build();
    }

    public interface BooleanRuleBuilder {

        Builder equalTo(Boolean value);

        Builder notEqualTo(Boolean value);

    }

    public interface StringRuleBuilder {

        Builder equalTo(String value);

        Builder notEqualTo(String value);

        Builder in(List<?> value, String type);

        Builder notIn(List<String> value);

        Builder containString(String value);
    }

    public interface NumberRuleBuilder {

        Builder equalTo(Number value);

        Builder notEqualTo(Number value);

        Builder greaterThan(Number value);

        Builder greaterThanOrEqualTo(Number value);

        Builder lessThan(Number value);

        Builder lessThanOrEqualTo(Number value);

        Builder in(List<?> value, String type);
    }
    /**
     * One mutable class implements every builder interface. Each operator method overwrites
     * evaluator, value and type and returns only Builder, so a chain picks exactly one operator
     * before build.
     */
    private static class ArcusRuleBuilder implements NumberRuleBuilder, StringRuleBuilder, BooleanRuleBuilder, Builder {

        private final String key;

        private Evaluator evaluator;

        private Object value;

        private String type;

        private ArcusRuleBuilder(String key) {
            this.key = key;
        }

        @Override
        public Builder equalTo(Number value) {
            this.evaluator = EQUALS;
            this.value = value;
            this.type = NUMBER;
            return this;
        }

        @Override
        public Builder notEqualTo(Number value) {
            this.evaluator = NOT_EQUAL_TO;
            this.value = value;
            this.type = NUMBER;
            return this;
        }

        @Override
        public Builder greaterThan(Number value) {
            this.evaluator = GREATER_THAN;
            this.value = value;
            this.type = NUMBER;
            return this;
        }

        @Override
        public Builder greaterThanOrEqualTo(Number value) {
            this.evaluator = GREATER_THAN_OR_EQUAL_TO;
            this.value = value;
            this.type = NUMBER;
            return this;
        }

        @Override
        public Builder lessThan(Number value) {
            this.evaluator = LESS_THAN;
            this.value = value;
            this.type = NUMBER;
            return this;
        }

        @Override
        public Builder lessThanOrEqualTo(Number value) {
            this.evaluator = LESS_THAN_OR_EQUAL_TO;
            this.value = value;
            this.type = NUMBER;
            return this;
        }

        @Override
        public Builder equalTo(String value) {
            this.evaluator = EQUALS;
            this.value = value;
            this.type = STRING;
            return this;
        }

        @Override
        public Builder notEqualTo(String value) {
            this.evaluator = NOT_EQUAL_TO;
            this.value = value;
            this.type = STRING;
            return this;
        }

        /**
         * The list is stored as given, and the type tag comes from the caller, unlike notIn, which
         * always tags STRING.
         */
        public Builder in(List<?> value, String type) {
            this.evaluator = IN_LIST;
            this.value = value;
            this.type = type;
            return this;
        }

        public Builder notIn(List<String> value) {
            this.evaluator = NOT_IN_LIST;
            this.value = value;
            this.type = STRING;
            return this;
        }

        public Builder containString(String value) {
            this.evaluator = CONTAINS_SUBSTRING;
            this.value = value;
            this.type = STRING;
            return this;
        }

        @Override
        public Builder equalTo(Boolean value) {
            this.evaluator = EQUALS;
            this.value = value;
            this.type = BOOLEAN;
            return this;
        }

        @Override
        public Builder notEqualTo(Boolean value) {
            this.evaluator = NOT_EQUAL_TO;
            this.value = value;
            this.type = BOOLEAN;
            return this;
        }

        @Override
        public ArcusRule build() {
            // Builds from the current fields; calling build again yields another rule with the
            // same values.
            return new ArcusRule(key, evaluator, value, type);
        }
    }
}
