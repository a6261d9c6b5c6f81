/*
 * Holds the terms of the LOM educational namespace as static Jena resource constants. Each is
 * built once, when the class loads, by joining a local name to the namespace string, so callers
 * reuse one shared object instead of rebuilding the URI.
 */
package edu.pitt.sis.paws.sedona.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class LOM_EDU {
    
    /**
     * The string ends in '#', so a term's URI is this string followed directly by its local name,
     * such as Exercise.
     */
    protected static final String uri = "http://ltsc.ieee.org/2002/09/lom-educational#";
    
    public static String getURI() {
        return uri;
    }
    
    /**
     * Joins the strings as they are, so a local name must not begin with '#' or any other
     * separator.
     */
    protected static final Resource resource( String local ) {
        return ResourceFactory.createResource( uri + local );
    }
    
    protected static final Property property( String local ) {
        return ResourceFactory.createProperty( uri, local );
    }
    
    /**
     * These initializers run in the order written and read uri, which works because uri is a
     * compile-time constant set before any of them run.
     */
    public static final Resource Exercise = resource( "Exercise" );
    public static final Resource Simulation = resource( "Simulation" );
    public static final Resource Questionnaire = resource( "Questionnaire" );
    public static final Resource Diagram = resource( "Diagram" );
    public static final Resource Figure = resource( "Figure" );
    public static final Resource Graph = resource( "Graph" );
    public static final Resource Index = resource( "Index" );
    public static final Resource Slide = resource( "Slide" );
    public static final Resource Table = resource( "Table" );
    public static final Resource NarrativeText = resource( "NarrativeText" );
    public static final Resource Exam = resource( "Exam" );
    public static final Resource Experiment = resource( "Experiment" );
    public static final Resource ProblemStatement = resource( "ProblemStatement" );
    public static final Resource SelfAssessment = resource( "SelfAssessment" );
    public static final Resource Lecture = resource( "Lecture" );
}
