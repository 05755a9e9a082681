/*
 * Converts values of a sealed class to and from a JSON wrapper object that holds a "subtype"
 * string and a "body" with the value's own fields. Serializing takes the tag from the value's
 * subtype property and hands the body to Gson's context. Deserializing looks the tag up in
 * subtypeMap to choose the concrete class for the body. A value only round-trips when the tag it
 * reports is a key in that map.
 */
package com.elnezo.cuebiqsdk.sdk2.models.serializer

import com.elnezo.cuebiqsdk.sdk2.models.Category
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Serializes / Deserializes sealed classes.
 *
 * In order to do so, the sealed class needs to implement [JsonSerializable].
 * Also, you need to register the gson adapter on that sealed class.
 *
 * example:
 * <code>
 *  Gson()
 *      .newBuilder()
 *      .registerTypeAdapter(Category::class.java, SealedSerializer.forCategory())
 * </code>
 */
class SealedSerializer<T : JsonSerializable> private constructor(
    private val subtypeMap: Map<String, KClass<out T>>
) : JsonDeserializer<T>, JsonSerializer<T> {

    companion object {
        private const val subtypeProperty = "subtype"
        private const val bodyProperty = "body"

        /**
         * Keys must equal the subtype strings these Category classes report. For example,
         * {"subtype":"event","body":{...}} is read back as Category.Event.
         */
        fun forCategory() = SealedSerializer<Category>(mapOf(
            "location" to Category.Location::class,
            "event" to Category.Event::class,
            "both" to Category.Both::class
        ))
    }

    private fun <T> deserialize(
        element: JsonElement?,
        context: JsonDeserializationContext?,
        subtypeMap: Map<String, KClass<*>>
    ): T {
        // A null or non-object element fails this cast with a cast error, not a
        // JsonParseException.
        val objectElement = element as JsonObject

        // gets the name of the proper subtype
        val subtype = objectElement[subtypeProperty]?.asString
            ?: throw JsonParseException("No subtype key found")

        // retrieve the proper subtype
        val subtypeClass = subtypeMap[subtype]
            ?: throw JsonParseException("No type found for key: $subtype")

        // deserializes the body with the proper subtype
        val body = objectElement[bodyProperty]
        val deserializeContext = context
            ?: throw JsonParseException("No context found")

        // The concrete subclass is passed instead of the sealed type, so Gson uses the subclass's
        // own mapping rather than calling back into this adapter, which is registered for the
        // sealed type.
        return deserializeContext.deserialize<T>(
            body,
            subtypeClass.java
        )
    }

    private fun <T> serialize(
        serializable: T?,
        context: JsonSerializationContext?,
        subtype: String?
    ): JsonElement {
        val jsonObject = JsonObject()
        // When src is null the subtype is null too, and Gson stores a JSON null under this key.
        jsonObject.addProperty(subtypeProperty, subtype)

        val serializeContext = context
            ?: throw JsonParseException("No context found")

        jsonObject.add(bodyProperty, serializeContext.serialize(serializable))

        return jsonObject
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): T? = deserialize(json, context, subtypeMap)

    /**
     * The tag is read from the value itself, so subtypeMap is only used when deserializing.
     */
    override fun serialize(
        src: T?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement = serialize(src, context, src?.subtype)

}
