package com.amazon.firecard.utility;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.PolymorphicTypeValidator;
import com.fasterxml.jackson.databind.jsontype.impl.ClassNameIdResolver;
import com.fasterxml.jackson.databind.type.SimpleType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The shared object mapper configured to serialize complete class names, with lists, sets and maps
 * written as ArrayList, HashSet and HashMap. A class name is read back only for the project's own
 * classes, java.lang and java.util classes, and arrays of these or of primitives.
 */
public final class SharedObjectMapper {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    private static final PolymorphicTypeValidator TYPE_VALIDATOR = BasicPolymorphicTypeValidator.builder()
            .allowIfSubType("com.amazon.")
            .allowIfSubType("java.lang.")
            .allowIfSubType("java.util.")
            .allowIfSubType(Pattern.compile("\\[+([ZBCSIJFD]|L(com\\.amazon|java\\.lang|java\\.util)\\..+;)"))
            .build();

    static {
        // Serialize the complete classname instead of just the simple name
        ClassNameIdResolver idResolver = new ClassNameIdResolver(SimpleType.constructUnsafe(Object.class), TypeFactory.defaultInstance(), TYPE_VALIDATOR) {
            @Override
            public String idFromValue(Object value) {
                if (List.class.isAssignableFrom(value.getClass())) {
                    return ArrayList.class.getName();
                } else if (Set.class.isAssignableFrom(value.getClass())) {
                    return HashSet.class.getName();
                } else if (Map.class.isAssignableFrom(value.getClass())) {
                    return HashMap.class.getName();
                }
                return super.idFromValue(value);
            }
        };
        MAPPER.setDefaultTyping(new ObjectMapper.DefaultTypeResolverBuilder(ObjectMapper.DefaultTyping.JAVA_LANG_OBJECT, TYPE_VALIDATOR)
                .inclusion(JsonTypeInfo.As.WRAPPER_ARRAY)
                .init(JsonTypeInfo.Id.CLASS, idResolver));
    }

    private SharedObjectMapper() {}

    /**
     * Returns a singleton instance of ObjectMapper.
     *
     * @return the object mapper.
     */
    public static ObjectMapper instance() {
        return MAPPER;
    }
}
