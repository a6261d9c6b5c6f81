package edu.pitt.sis.iris.squirrel.index;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.TestIndex;
import edu.pitt.sis.iris.squirrel.lm.model.UnigramModel;
import edu.pitt.sis.iris.squirrel.utils.ModelUtils;

import java.io.File;

import org.junit.Test;

/**
 * The term repeatedness model.
 */
public class TermRepeatednessModelTest extends TestIndex {

	@Test
	public void buildReadAndEstimate() throws Exception {
		File dir = new File(tmp.getRoot(), "rep");
		TermRepeatednessModel.buildIndexSmoothPerDoc(index, "stem", dir, 2, 1);

		TermRepeatednessModel model = new TermRepeatednessModel(dir);
		// crime: D0 (tf 2, length 3) and D2 (tf 1, length 2), base 1, mu 2, P(crime|C) 3/12
		double d0 = (1 + 2 * 0.25) / (2 + 2), d2 = (0 + 2 * 0.25) / (1 + 2);
		assertEquals((d0 + d2) / 2, model.prob("crime"), 1e-12);
		assertEquals(0, model.prob("absent"), 0);
		assertEquals(8, model.numWords());

		UnigramModel estimate = TermRepeatednessModel.estimate(ModelUtils.parseToSample(new String[] { "crime", "crime",
				"storm" }), model, 0.5, 0, 100);
		assertEquals(1.0, estimate.prob("crime") + estimate.prob("storm"), 1e-9);
		// storm is less repeated in the collection than crime, so it gains mass
		assertTrue(estimate.prob("storm") > 1.0 / 3);
		model.close();

		// building again into the same folder replaces the index
		TermRepeatednessModel.buildIndexSmoothPerDoc(index, "stem", dir, 100, 1);
		model = new TermRepeatednessModel(dir);
		d0 = (1 + 100 * 0.25) / (2 + 100);
		d2 = (0 + 100 * 0.25) / (1 + 100);
		assertEquals((d0 + d2) / 2, model.prob("crime"), 1e-12);
		model.close();
	}
}
