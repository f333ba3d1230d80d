package com.dorralin.common;

import java.util.Map;

/**
 * Finds model resource files and exposes the double and string predictor lists read from them.
 */
public interface ResourcePath {

	/**
	 * An interface for getting access to the predictors list data structure
	 */
	interface Container{
		/**
		 * Method allowing to set a strategy to provide string and double lists and map
		 * @param strategy
		 */
		void setStrategy(ResourcePath.Strategy strategy);

		/**
		 * Method to obtain map of predictors list
		 * @return map containing all predictors
		 */
		Map<String, Integer> getDoublePredictorsMap();

		/**
		 * Maps each string predictor name to its position.
		 */
		Map<String, Integer> getStringPredictorsMap();

    /**
     * Method to obtain list of predictors
     * @return String array containing all predictor names
     */
		String [] getDoublePredictors();

		/**
		 * String predictor names in their column order.
		 */
		String [] getStringPredictors();
	}

	/**
	 * Strategy for resolving resource paths
     */
	interface Strategy{
    /**
     * Method to obtain a full path of json file with lists of predictors
     * @param folderName model folder
     * @param encodingFileName file name to obtain data from
     * @return String path of resource
     */
		public String getPath(String folderName, String encodingFileName);
	}
}
