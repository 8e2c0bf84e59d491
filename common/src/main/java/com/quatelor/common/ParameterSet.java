package com.quatelor.common;

import java.util.HashMap;

/**
 * Named string values, such as the attributes of an XML node.
 */
public class ParameterSet extends HashMap<String, String>
{
  private static final long serialVersionUID = 1L;
}
