package com.dorralin.prediction.classloading;

/**
 * A class whose package name starts with "class", put into a test jar.
 */
public class LoadedFromJar {
}
