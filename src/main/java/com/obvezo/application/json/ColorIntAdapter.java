/*
 * Gson adapter for colour Integers: write gives "#" plus eight upper-case hex digits, and read
 * accepts null, a JSON number or a colour string.
 */
package com.obvezo.application.json;

import android.graphics.Color;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A colour int in JSON as "#AARRGGBB" (or "#RRGGBB"); a plain number is read as the int itself.
 */
public class ColorIntAdapter extends TypeAdapter<Integer> {

    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // The int is printed as unsigned hex, so opaque red 0xFFFF0000 becomes "#FFFF0000".
            out.value(String.format("#%08X", value));
        }
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            // JSON null reads as 0, a fully transparent colour, not as null.
            return 0;
        }
        if (token == JsonToken.NUMBER) {
            // The value is read as a long and cast to int, which keeps the low 32 bits. So
            // 4294901760 becomes 0xFFFF0000.
            return (int) in.nextLong();
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot read.
        return Color.parseColor(in.nextString());
    }
}
