/*
 * Gives the LOM general namespace as Jena constants: three structure-related resources and the
 * structure property. All are built from one namespace string, using the same helpers as the
 * educational vocabulary.
 */
package edu.pitt.sis.paws.sedona.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

public class LOM_GEN {
    
    protected static final String uri = "http://ltsc.ieee.org/2002/09/lom-general#";
    
    public static String getURI() {
        return uri;
    }
    
    protected static final Resource resource( String local ) {
        return ResourceFactory.createResource( uri + local );
    }
    
    /**
     * Passes the namespace and the local name separately, and Jena joins them into a URI with the
     * same form as the one resource() builds.
     */
    protected static final Property property( String local ) {
        return ResourceFactory.createProperty( uri, local );
    }
    
    public static final Resource StructureType = resource( "StructureType" );
    public static final Resource Linear = resource( "Linear" );
    public static final Resource Atomic = resource( "Atomic" );
    
    /**
     * Property constant, kept apart from the resource constants, that links a subject to its
     * structure term.
     */
    public static final Property structure = property( "structure" );
    
}
