/*
 * Room type converters that store maps, template lists and filter category lists as JSON strings
 * and read them back. The map converters use a reader and writer for `Map<String, Any>`, built
 * once from the shared object mapper and used by every instance. The list converters hand the work
 * to `ExceptionHandlingSerializationHelper`. A null input always gives a null output.
 */
package com.amazon.firelauncher.target.data.database

import androidx.room.TypeConverter
import com.amazon.firecard.consumerapi.model.v2.FilterCategory
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryRule
import com.amazon.firecard.template.Template
import com.amazon.firecard.utility.SharedObjectMapper
import com.amazon.firelauncher.utils.ExceptionHandlingSerializationHelper

class Converters {

    companion object {
        private val SERIALIZATION_HELPER = ExceptionHandlingSerializationHelper();

        private val objectMapper = SharedObjectMapper.instance()
        /**
         * The string-valued map converters also use this reader and the matching writer, so both
         * kinds of map share one JSON shape.
         */
        private val extraReader = objectMapper.readerFor(
            objectMapper.typeFactory.constructMapType(
                Map::class.java,
                String::class.java,
                Any::class.java
            )
        )
        private val extraWriter = objectMapper.writerFor(
            objectMapper.typeFactory.constructMapType(
                Map::class.java,
                String::class.java,
                Any::class.java
            )
        )
    }

    @TypeConverter
    fun fromMap(map: Map<String, Any?>?): String? {
        val json = map?.let { extraWriter.writeValueAsString(it) }
        return json
    }

    @TypeConverter
    fun toMap(string: String?): Map<String, Any?>? {
        val map = string?.let { extraReader.readValue<Map<String, Any?>>(it) }
        return map
    }

    @TypeConverter
    fun fromStringMap(map: Map<String, String?>?): String? {
        val json = map?.let { extraWriter.writeValueAsString(it) }
        return json
    }

    @TypeConverter
    fun toStringMap(string: String?): Map<String, String?>? {
        val map = string?.let { extraReader.readValue<Map<String, String?>>(it) }
        return map
    }

    @TypeConverter
    fun fromTemplateToString(list: List<Template?>?): String? {
        // An empty list is stored as null, so it reads back as null rather than as an empty list.
        if (list == null || (list.isEmpty())) {
            return null
        }

        // When the first element is a `SerializedTemplateWrapper`, its JSON is stored as it is,
        // without serializing again. Only the first element is checked, and the rest of the list
        // is not written in that case.
        if (list.get(0) is SerializedTemplateWrapper) {
            return (list.get(0) as SerializedTemplateWrapper).jsonString;
        } else {
            return SERIALIZATION_HELPER.writeObjectAsString(list);
        }
    }

    @TypeConverter
    fun fromStringToTemplate(value: String?): List<Template?>? {
        // The helper reads the stored JSON back into templates, including JSON that came from a
        // wrapper.
        return value?.let { SERIALIZATION_HELPER.readTemplates(it) }
    }

    @TypeConverter
    fun fromFilterCategoryListToString(list: List<FilterCategory>?): String? {
        return list?.let { SERIALIZATION_HELPER.writeObjectAsString(it) }
    }

    @TypeConverter
    fun fromStringToCategoryList(value: String?): List<FilterCategory>? {
        return value?.let { SERIALIZATION_HELPER.readObjectList(it) }
    }

    @TypeConverter
    fun fromFilterCategoryRulesToString(list: List<FilterCategoryRule>?): String? {
        return list?.let { SERIALIZATION_HELPER.writeObjectAsString(it) }
    }

    @TypeConverter
    fun fromStringToCategoryRules(value: String?): List<FilterCategoryRule>? {
        return value?.let { SERIALIZATION_HELPER.readObjectList(it) }
    }
}
