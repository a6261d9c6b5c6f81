/*
 * Lists two smoothing choices, Dirichlet and JelinekMercer, with no attached behavior.
 */
package edu.pitt.sis.iris.squirrel.lm;

public enum Smoothing {
	Dirichlet,
	JelinekMercer
}
