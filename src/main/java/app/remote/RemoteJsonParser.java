/*
 * Turns JSON text from a remote API into Track values and reads loosely typed fields. parseList
 * accepts either one object or an array of objects and returns both as a list, and parseTracks
 * maps each object to a Track through the field readers. Lookups go through findValue, which
 * ignores key case and treats JSON null like an absent key, so getString, getInt and getBoolean
 * fall back to their defaults in both cases. Bad input surfaces as an exception rather than a
 * partial result.
 */
package app.remote;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import com.google.gson.JsonParser;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

/** @noinspection AlibabaLowerCamelCaseVariableNaming, AlibabaAbstractMethodOrInterfaceMethodMustUseJavadoc */
public final class RemoteJsonParser {
    public static JsonElement findValue(JsonObject jsonObject, String name) {
        // Keys are matched ignoring case
        Map.Entry<String, JsonElement> entry = null;
        // The scan stops at the first matching key in the object's iteration order, so if both
        // "Midia" and "MIDIA" are present, only the first one seen is used.
        Iterator<Map.Entry<String, JsonElement>> it = jsonObject.entrySet().iterator();
        while (true) {
            if (it.hasNext()) {
                Map.Entry<String, JsonElement> next = it.next();
                if (StringsKt.equals(next.getKey(), name, true)) {
                    entry = next;
                    break;
                }
            } else
                break;
        }
        Map.Entry<String, JsonElement> match = entry;
        if (match != null) {
            JsonElement value = match.getValue();
            // A JSON null counts as a missing value
            if (value instanceof JsonNull) {
                return null;
            }
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * A present value is converted with getAsString, so a JSON number 5 comes back as "5" and a
     * JSON boolean as "true". defaultValue is used only when the key is absent or null.
     */
    public static String getString(JsonObject jsonObject, String name, String defaultValue) {
        JsonElement value = findValue(jsonObject, name);
        if (value != null) {
            String asString = value.getAsString();
            if (asString != null) {
                return asString;
            }
        }
        return defaultValue;
    }

    /**
     * An absent or null key yields 0. A present value that Gson cannot read as an int makes
     * getAsInt throw instead of defaulting.
     */
    public static int getInt(JsonObject jsonObject, String name) {
        JsonElement value = findValue(jsonObject, name);
        if (value != null) {
            return value.getAsInt();
        }
        return 0;
    }

    public static boolean getBoolean(JsonObject jsonObject, String name) {
        // Accepts exactly "", "0", "1", "true" and "false" after lowering with Locale.ROOT. A
        // missing key gives false, "TRUE" gives true, and a JSON number 1 reads as "1" and gives
        // true. Anything else, such as "yes", falls through to the exception.
        String lowered = getString(jsonObject, name, "").toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
        switch (lowered.hashCode()) {
            case 0:
                if (lowered.equals("")) {
                    return false;
                }
                break;
            case 48:
                if (lowered.equals("0")) {
                    return false;
                }
                break;
            case 49:
                if (lowered.equals("1")) {
                    return true;
                }
                break;
            case 3569038:
                if (lowered.equals("true")) {
                    return true;
                }
                break;
            case 97196323:
                if (lowered.equals("false")) {
                    return false;
                }
                break;
        }
        throw new IllegalStateException("Booleano inválido: ".concat(name).toString());
    }

    public static List<Track> parseTracks(String rawJson, boolean ignoreProgramacaoId) {
        Iterable<JsonObject> items = parseList(rawJson);
        // One bad item aborts the whole parse: a blank name or an unreadable number throws, and no
        // partial list is returned.
        ArrayList tracks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (JsonObject jsonObject : items) {
            int order = 0;
            // When ignoreProgramacaoId is set, every track gets program id 0 even if ProgramacaoID
            // is present.
            int programId = ignoreProgramacaoId ? 0 : getInt(jsonObject, "ProgramacaoID");
            int mediaId = getInt(jsonObject, "MidiaID");
            String mediaName = getString(jsonObject, "Midia", "");
            if (StringsKt.isBlank(mediaName)) {
                throw new IllegalArgumentException("Nome da mídia ausente.");
            }
            JsonElement orderValue = findValue(jsonObject, "Ordem");
            if (orderValue != null) {
                order = orderValue.getAsInt();
            }
            JsonElement sizeValue = findValue(jsonObject, "tamanho");
            // Ordem and tamanho are optional and default to 0. The arguments follow the Track
            // constructor's order, with the name last.
            tracks.add(new Track(programId, mediaId, order, sizeValue != null ? sizeValue.getAsLong() : 0L, mediaName));
        }
        return tracks;
    }

    public static List<JsonObject> parseList(String rawJson) {
        JsonElement element;
        StringReader stringReader = new StringReader(rawJson);
        try {
            JsonReader jsonReader = new JsonReader(stringReader);
            element = JsonParser.parseReader(jsonReader);
            // Rejects trailing content after the first value, so input such as "[] []" fails. A
            // top-level null skips this check and is rejected below.
            if (!(element instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonParseException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException | NumberFormatException e) {
            // Syntax, number and reader errors all become JsonParseException, so callers deal with
            // one exception type for bad text.
            throw new JsonParseException(e);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
        if (element instanceof JsonNull) {
            throw new IllegalArgumentException("A API retornou null.");
        }
        if (element instanceof JsonArray) {
            if (element instanceof JsonArray) {
                JsonArray jsonArray = (JsonArray) element;
                // Every array element must be an object: getAsJsonObject throws on a primitive or
                // a nested array. An empty array yields an empty list.
                ArrayList objects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(jsonArray, 10));
                Iterator<JsonElement> it = jsonArray.iterator();
                while (it.hasNext()) {
                    objects.add(it.next().getAsJsonObject());
                }
                return objects;
            }
            throw new IllegalStateException("Not a JSON Array: " + element);
        }
        if (element instanceof JsonObject) {
            // A single object is wrapped in a list, so callers iterate a list on every successful
            // path.
            return CollectionsKt.listOf(element.getAsJsonObject());
        }
        // Reached only for a top-level primitive, such as a bare string or number.
        throw new IllegalStateException("A API deve retornar objeto ou lista JSON.");
    }
}
