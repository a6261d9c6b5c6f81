/*
 * Declares an empty public class with no fields or methods.
 */
package edu.pitt.sis.iris.squirrel.feature;

public class EntityFeatureExtractor {
}
