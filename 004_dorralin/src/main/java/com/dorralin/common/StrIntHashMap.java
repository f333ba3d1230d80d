/*
 * Named HashMap type from String to Integer that adds no behaviour.
 */
package com.dorralin.common;

import java.util.HashMap;

public class StrIntHashMap extends HashMap<String, Integer> {}
