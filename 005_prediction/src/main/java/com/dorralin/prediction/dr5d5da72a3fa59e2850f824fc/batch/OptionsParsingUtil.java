/*
 * Reads each --name=value argument, finds the CsvOption whose lower-case name matches, converts
 * the value for that option and stores it in an EnumMap. It then checks that --input and --output
 * are present, unless --help was given. Numbers come back as Integer or Long, the delimiter as a
 * Character, fail_fast and help as Boolean, and passthrough columns as an ordered set. Every other
 * value stays the String it was given.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Turns the csv command's arguments into options with the value types the batch factory casts to.
 */
public class OptionsParsingUtil {

	/**
	 * Each argument is --name=value (--help and --fail_fast may stand alone); a later value of the
	 * same option wins. An unknown option, a value of the wrong type, or a missing --input or
	 * --output without --help throws IllegalArgumentException.
	 */
	public static Map<CsvOption, Object> parseOptions(String[] args) {
		Map<CsvOption, Object> options = new EnumMap<>(CsvOption.class);
		for (String arg : args) {
			if (!arg.startsWith("--")) {
				throw new IllegalArgumentException("Option=[" + arg + "] should start with --.");
			}
			// The split is at the first =, so "--input=a=b.csv" gives the name input and the value
			// a=b.csv.
			int equalsIndex = arg.indexOf('=');
			String name = equalsIndex < 0 ? arg.substring(2) : arg.substring(2, equalsIndex);
			String value = equalsIndex < 0 ? null : arg.substring(equalsIndex + 1);
			// The match is exact and case-sensitive, so "--INPUT" is an unknown option.
			CsvOption option = Arrays.stream(CsvOption.values()).filter(o -> o.getName().equals(name)).findFirst()
					.orElseThrow(() -> new IllegalArgumentException("Unknown option=[--" + name + "]."));
			// A repeated option replaces its earlier value.
			options.put(option, parseValue(option, value));
		}
		// With --help present, a missing --input or --output is allowed.
		if (!options.containsKey(CsvOption.HELP)) {
			for (CsvOption required : new CsvOption[]{CsvOption.INPUT, CsvOption.OUTPUT}) {
				if (!options.containsKey(required)) {
					throw new IllegalArgumentException("Option --" + required.getName() + " is required.");
				}
			}
		}
		return options;
	}

	private static Object parseValue(CsvOption option, String value) {
		// Any value after --help, even an empty one, is ignored.
		if (option == CsvOption.HELP) {
			return Boolean.TRUE;
		}
		// A bare --fail_fast means true. "--fail_fast=" with nothing after it falls through to the
		// check below and throws.
		if (option == CsvOption.FAIL_FAST && value == null) {
			return Boolean.TRUE;
		}
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Option --" + option.getName() + " needs a value.");
		}
		switch (option) {
			case DELIMITER:
				if (value.length() != 1) {
					throw new IllegalArgumentException("Option --delimiter should be one character, not [" + value + "].");
				}
				return value.charAt(0);
			case CHUNK_SIZE:
			case WORKERS_NUMBER:
			case BUFFER_SIZE:
				int number = parseNumber(option, value);
				if (number < 1) {
					throw new IllegalArgumentException("Option --" + option.getName() + " should be at least 1, not [" + value + "].");
				}
				return number;
			case TIMEOUT:
				// The timeout is parsed as an int and widened, so the longest one accepted is
				// Integer.MAX_VALUE ms; 0 is allowed.
				long timeout = parseNumber(option, value);
				if (timeout < 0) {
					throw new IllegalArgumentException("Option --timeout should not be negative, not [" + value + "].");
				}
				return timeout;
			case FAIL_FAST:
				if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
					throw new IllegalArgumentException("Option --fail_fast should be true or false, not [" + value + "].");
				}
				// Case is ignored, so TRUE is accepted as true.
				return Boolean.parseBoolean(value);
			case PASSTHROUGH_COLUMNS:
				// String.split drops trailing empty strings, so "a,b,a," gives [a, b], with the
				// duplicate a kept only at its first position. An empty name in the middle, as in
				// "a,,b", is kept.
				return new LinkedHashSet<>(Arrays.asList(value.split(",")));
			default:
				return value;
		}
	}

	private static int parseNumber(CsvOption option, String value) {
		try {
			// parseInt accepts a leading sign such as "+5". A value past int range also fails here
			// and gets the same message.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Option --" + option.getName() + " should be a whole number, not [" + value + "].");
		}
	}
}
