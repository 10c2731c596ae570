package com.obvivia.ossEasyAPI.tools.json.jsonBuilder;

/**
 * BuilderNode interface for JSON components.
 */
public interface BuilderNode
{
  /**
   * Generate json response to parent component
   */
  void generateJson();
}
