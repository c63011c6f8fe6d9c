package com.obbetia.framework.skysdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

/**
 * Stand-in for the TV system SDK's JSON helper: hands on to Gson. Numbers read into a map keep
 * their written form ({"a":1} gives 1, not 1.0), and text that does not parse gives null.
 */
public class SkyJSONUtil {

	private static final SkyJSONUtil instance = new SkyJSONUtil();

	private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	public static SkyJSONUtil getInstance() {
		return instance;
	}

	public String compile(Object object) {
		return gson.toJson(object);
	}

	public <T> T parseObject(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public <T> T parse(String json, Class<T> clazz) {
		return parseObject(json, clazz);
	}
}
