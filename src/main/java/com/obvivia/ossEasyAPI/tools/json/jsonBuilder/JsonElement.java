package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

/**
 * JsonElement interface to determine if a component is a JSON element
 */
public interface JsonElement extends BuilderNode {
}
