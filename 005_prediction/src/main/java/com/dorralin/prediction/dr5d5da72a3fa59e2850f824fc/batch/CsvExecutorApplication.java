package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch;

import com.dorralin.prediction.IClassificationPredictor;
import com.dorralin.prediction.IPredictorInfo;
import com.dorralin.prediction.IRegressionPredictor;
import com.dorralin.prediction.Predictors;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.IBatchExecutor;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.io.IReader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scores one CSV input with the model found on the classpath, with the settings of the
 * batch.properties in configResourceFolder, overridden by the options.
 */
public class CsvExecutorApplication {

	private final String configResourceFolder;

	public CsvExecutorApplication(String configResourceFolder) {
		this.configResourceFolder = configResourceFolder;
	}

	/**
	 * Returns whether every row was scored and written; an interrupted run did not finish.
	 */
	public boolean run(Map<CsvOption, Object> options) {
		BatchProcessingConfig config = new BatchProcessingConfig(configResourceFolder);
		if (options.containsKey(CsvOption.CONFIG)) {
			// Overrides are merged before the factory is built, so every component sees the merged
			// settings.
			config = config.overrideFromDirectory((String) options.get(CsvOption.CONFIG));
		}
		BatchProcessingFactory factory = new BatchProcessingFactory(config);

		// With --input=- --output=- the size check is skipped, because "-" is excluded first.
		Object input = options.get(CsvOption.INPUT);
		// Scoring a file into itself reads the whole file into memory first.
		if (!input.equals("-") && input.equals(options.get(CsvOption.OUTPUT))
				&& new File((String) input).length() > config.getMaxFileSize()) {
			throw new IllegalArgumentException("Input=[" + input + "] is larger than " + config.getMaxFileSize()
					+ " bytes, the most that can be scored into the same file.");
		}
		// The reader comes first: opening the output truncates it.
		IReader reader = factory.initializeReader(options);
		ICallback output = factory.initializeCallback(options);

		String modelId = (String) options.getOrDefault(CsvOption.MODEL_ID, config.getModelId());
		// Without an id, the no-argument lookup chooses the model; with an id, that model is
		// requested.
		IPredictorInfo predictor = modelId == null ? Predictors.getPredictor() : Predictors.getPredictor(modelId);
		IBatchExecutor executor;
		if (predictor instanceof IClassificationPredictor) {
			executor = factory.initializeExecutor((IClassificationPredictor) predictor, options);
		} else if (predictor instanceof IRegressionPredictor) {
			executor = factory.initializeExecutor((IRegressionPredictor) predictor, options);
		} else {
			throw new IllegalArgumentException("Model=[" + predictor.getModelId() + "] is neither a classification nor a regression model.");
		}

		// The callback lambda needs an effectively final holder to record failures; an atomic one
		// also holds if the callback runs on other threads.
		AtomicBoolean failed = new AtomicBoolean(false);
		executor.execute(reader, message -> {
			// A chunk with error messages is still written; it only marks the run as failed.
			if (!message.getErrorMessages().isEmpty()) {
				failed.set(true);
			}
			try {
				output.callback(message);
			} catch (RuntimeException writingException) {
				failed.set(true);
				// The failure is recorded first, then the exception is rethrown so the executor
				// sees that writing failed.
				throw writingException;
			}
		});
		// isInterrupted only reads the flag and does not clear it, so the caller can still see the
		// interrupt.
		return !failed.get() && !Thread.currentThread().isInterrupted();
	}
}
