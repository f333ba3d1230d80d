/*
 * Declares an empty, deprecated, package-private class with no members.
 */
package com.dorralin.prediction;

@Deprecated
class ClassificationPredictor {}
