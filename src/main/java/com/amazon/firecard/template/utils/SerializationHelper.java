/*
 * Converts card model objects to and from JSON through a Jackson ObjectMapper. The mapper is
 * looked up on every call from a process-wide, swappable MapperProvider that defaults to
 * SharedObjectMapper.instance(). Each read and write wraps any IOException or RuntimeException in
 * a ProcessingException. List and map reads go through readObject with the raw List or Map class
 * and are then cast unchecked; readTemplates also checks that each element is a Template.
 */
package com.amazon.firecard.template.utils;

import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts card model objects to and from JSON. The JSON carries the class names of the objects,
 * so lists and maps read back with the types they were written with. Every failure is reported as
 * a {@link ProcessingException}.
 */
public class SerializationHelper {

    /**
     * Hands out the {@link ObjectMapper} all helpers use.
     */
    public interface MapperProvider {
        ObjectMapper getMapper();
    }

    private static final MapperProvider DEFAULT_PROVIDER = new MapperProvider() {
        @Override
        public ObjectMapper getMapper() {
            return SharedObjectMapper.instance();
        }
    };

    /**
     * volatile, so a provider set on one thread is seen on other threads; the field is shared by
     * every SerializationHelper instance.
     */
    private static volatile MapperProvider mapperProvider = DEFAULT_PROVIDER;

    /**
     * Set the provider of the mapper used by all helpers. <code>null</code> restores the default.
     *
     * @param provider Mapper provider
     */
    public static void setMapperProvider(MapperProvider provider) {
        mapperProvider = provider != null ? provider : DEFAULT_PROVIDER;
    }

    private static ObjectMapper mapper() {
        // Looked up per call, so a provider change also affects helpers created before it.
        return mapperProvider.getMapper();
    }

    public String writeObjectAsString(Object object) throws ProcessingException {
        try {
            return mapper().writeValueAsString(object);
        } catch (IOException | RuntimeException e) {
            throw new ProcessingException(e);
        }
    }

    public <T> T readObject(String serialized, Class<T> clazz) throws ProcessingException {
        try {
            return mapper().readValue(serialized, clazz);
        } catch (IOException | RuntimeException e) {
            throw new ProcessingException(e);
        }
    }

    public <T> T readObject(InputStream stream, Class<T> clazz) throws ProcessingException {
        try {
            return mapper().readValue(stream, clazz);
        } catch (IOException | RuntimeException e) {
            throw new ProcessingException(e);
        }
    }

    public <T> List<T> readObjectList(String serialized) throws ProcessingException {
        // Elements have whatever types the JSON names, and castList does not check them, so a
        // wrong T shows up as a ClassCastException only when an element is used.
        return castList(readObject(serialized, List.class));
    }

    public <T> List<T> readObjectList(InputStream stream) throws ProcessingException {
        return castList(readObject(stream, List.class));
    }

    public <T> Map<String, T> readObjectMap(String serialized) throws ProcessingException {
        // Neither the string keys nor the values of type T are checked here.
        @SuppressWarnings("unchecked")
        final Map<String, T> map = readObject(serialized, Map.class);
        return map;
    }

    public List<Template> readTemplates(String serialized) throws ProcessingException {
        // Reads a list of Object so that checkTemplates can test each element before it is treated
        // as a Template.
        return checkTemplates(this.<Object>readObjectList(serialized));
    }

    public List<Template> readTemplates(InputStream stream) throws ProcessingException {
        return checkTemplates(this.<Object>readObjectList(stream));
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> castList(List list) {
        return (List<T>) list;
    }

    private static List<Template> checkTemplates(List<Object> objects) throws ProcessingException {
        // A JSON null list gives null, and null elements are kept as null entries, while any
        // non-null element that is not a Template fails the whole read.
        if (objects == null) {
            return null;
        }
        final List<Template> templates = new ArrayList<>(objects.size());
        for (Object object : objects) {
            if (object != null && !(object instanceof Template)) {
                throw new ProcessingException(new ClassCastException(
                        object.getClass().getName() + " is not a Template"));
            }
            templates.add((Template) object);
        }
        return templates;
    }
}
