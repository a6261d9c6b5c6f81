/*
 * Holds only an empty main entry point, which does nothing when run.
 */
package edu.pitt.sis.iris.squirrel.eval;

public class EvalQref 
{
	public static void main(String[] args) {
	}
}
