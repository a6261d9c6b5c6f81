/*
 * Declares the project's own namespace and two class resources, Course and Topic, as static Jena
 * constants. They are built at class load by joining each local name to the namespace string.
 */
package edu.pitt.sis.paws.sedona.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class SEDONA {

    /**
     * Local names are added directly after the trailing '#'.
     */
    protected static final String uri = "http://vocab.example/ont/sedona.rdf#";
    
    public static String getURI() {
        return uri;
    }
    
    protected static final Resource resource( String local ) {
        return ResourceFactory.createResource( uri + local );
    }
    
    protected static final Property property( String local ) {
        return ResourceFactory.createProperty( uri, local );
    }
    
    public static final Resource Course = resource( "Course" );
    public static final Resource Topic = resource( "Topic" );
    
    
}
