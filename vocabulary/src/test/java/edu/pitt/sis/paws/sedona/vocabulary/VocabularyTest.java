/*
 * Builds a small Jena model by hand from plain URI strings and checks that the LOM_GEN, LOM_EDU
 * and SEDONA constants match its resources and properties. The checks cover namespaces, local
 * names, equality and lookups through the model.
 */
package edu.pitt.sis.paws.sedona.vocabulary;

import static org.junit.Assert.*;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

import org.junit.Test;

/**
 * The vocabulary constants against a Jena model built from the same URIs.
 */
public class VocabularyTest {

	@Test
	public void constantsMatchAModelsResourcesAndProperties() {
		Model model = ModelFactory.createDefaultModel();
		Resource course = model.createResource("http://example.org/course/1");
		course.addProperty(model.createProperty("http://ltsc.ieee.org/2002/09/lom-general#", "structure"),
				model.createResource("http://ltsc.ieee.org/2002/09/lom-general#Linear"));
		course.addProperty(model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
				model.createResource(SEDONA.getURI() + "Course"));

		// The hand-made property equals the constant, so contains finds the statement, while
		// Atomic was never added.
		assertTrue(model.contains(course, LOM_GEN.structure, LOM_GEN.Linear));
		assertFalse(model.contains(course, LOM_GEN.structure, LOM_GEN.Atomic));
		assertEquals("structure", LOM_GEN.structure.getLocalName());
		assertEquals(LOM_GEN.getURI(), LOM_GEN.structure.getNameSpace());
		assertEquals(model.createResource("http://ltsc.ieee.org/2002/09/lom-educational#Exercise"), LOM_EDU.Exercise);
		assertEquals("http://ltsc.ieee.org/2002/09/lom-educational#", LOM_EDU.getURI());
		// The subject typed through the hand-built Course URI is found through the constant.
		assertTrue(model.listSubjectsWithProperty(model.getProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type"),
				SEDONA.Course).hasNext());
		// Different local names give different resources.
		assertNotEquals(SEDONA.Course, SEDONA.Topic);
	}
}
