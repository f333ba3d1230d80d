/*
 * Named HashMap type from String to Double that adds no behaviour.
 */
package com.dorralin.common;

import java.util.HashMap;

public class StrDblHashMap extends HashMap<String, Double> {}
