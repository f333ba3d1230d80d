/*
 * Lists the csv command's options, each with a value hint and a description, and builds the usage
 * text from them. help walks the constants in declaration order, so the order here is the order
 * printed. wrap breaks each description into lines at spaces, and spaces pads the name column.
 * OptionsParsingUtil matches arguments against getName, so renaming a constant renames its option.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of the csv command, each given as --name=value; the name is the constant's name in lower
 * case.
 */
public enum CsvOption {
	HELP("", "Prints this help and exits."),
	INPUT("<file|->", "Required. The CSV file to score, or - for standard input."),
	OUTPUT("<file|-|off>", "Required. The CSV file to write (created or truncated), - for standard output (logging is then off), or off to discard the results."),
	ENCODING("<charset>", "Encoding of the input and output, e.g. UTF-8."),
	DELIMITER("<char>", "Field delimiter of the input and output, one character."),
	PASSTHROUGH_COLUMNS("<col1,col2,...>", "Input columns copied to the output before the scores; All alone copies every column."),
	CHUNK_SIZE("<n>", "Rows scored together by one worker."),
	WORKERS_NUMBER("<n>", "Number of scoring threads."),
	LOG_LEVEL("<level>", "One of INFO, DEBUG, TRACE, ERROR, OFF."),
	LOG_FILE("<file>", "Writes the log to this file, rolled daily or at 20 MiB, instead of standard error."),
	FAIL_FAST("[=true|false]", "Stops at the first row that cannot be scored."),
	PRED_NAME("<name>", "Name of the prediction column of a regression model."),
	TIMEOUT("<ms>", "Milliseconds the reader waits for room in the scoring queue before it checks for errors again."),
	BUFFER_SIZE("<n>", "Chunks held between the reading, scoring and writing stages."),
	CONFIG("<directory>", "Directory with a batch.properties whose values override the defaults."),
	MODEL_ID("<id>", "Id of the model to use when several are on the classpath.");

	/**
	 * Shown after the option name; it is empty for an option that takes no value, and it starts
	 * with [ when the value is optional.
	 */
	private final String valueHint;
	private final String description;

	CsvOption(String valueHint, String description) {
		this.valueHint = valueHint;
		this.description = description;
	}

	public String getName() {
		return name().toLowerCase();
	}

	/**
	 * The usage text: each option in a column nameWidth characters wide, its description wrapped
	 * so that no line is longer than lineWidth.
	 */
	public static String help(String jarName, int nameWidth, int lineWidth) {
		StringBuilder sb = new StringBuilder("Usage: java -jar ").append(jarName).append(" csv --input=<file|-> --output=<file|-|off> [options]\nOptions:\n");
		for (CsvOption option : values()) {
			String name = "  --" + option.getName() + (option.valueHint.isEmpty() || option.valueHint.startsWith("[") ? option.valueHint : "=" + option.valueHint);
			// The width is kept at least 1, so the description still gets a positive width when
			// lineWidth is not above nameWidth.
			List<String> lines = wrap(option.description, Math.max(lineWidth - nameWidth, 1));
			// A name shorter than the column is padded to nameWidth. A longer name takes a line of
			// its own, and its description starts on the next line after nameWidth spaces.
			sb.append(name.length() < nameWidth ? String.format("%-" + nameWidth + "s", name) : name + "\n" + spaces(nameWidth));
			sb.append(String.join("\n" + spaces(nameWidth), lines)).append('\n');
		}
		return sb.toString();
	}

	private static List<String> wrap(String text, int width) {
		List<String> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.split(" ")) {
			// Only a non-empty line is broken here, so a word wider than width gets a line of its
			// own even though that line is over width.
			if (line.length() > 0 && line.length() + 1 + word.length() > width) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(line.length() > 0 ? " " : "").append(word);
		}
		// The last line is always added, so an empty description still yields one empty line.
		lines.add(line.toString());
		return lines;
	}

	private static String spaces(int count) {
		return String.format("%" + count + "s", "");
	}
}
