/*
 * Tests the loaders that turn session-track topic XML, together with judgment, mapping and
 * task-type files, into SessionSearchTopic objects. Each test writes its inputs to a temporary
 * folder through write and feeds in one session with one past interaction and a current query. The
 * tests check the parsed queries, the results, the clicks and the judgment variants that the
 * loaders derive.
 */
package edu.pitt.sis.iris.squirrel.dataset;

import static org.junit.Assert.*;

import edu.pitt.sis.iris.squirrel.dataset.topic.SessionSearchTopic;
import edu.pitt.sis.iris.squirrel.dataset.topic.SessionSearchTopic.SessionQuery;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SessionSearchTopicTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A format template for one shown result: its five slots take the rank and then four strings
	 * that fill the url host, the id suffix, the title and the snippet.
	 */
	private static final String RESULT = "<result rank=\"%d\">\n<url>http://%s.org/</url>\n<clueweb09id>clueweb09-%s</clueweb09id>\n"
			+ "<title>Title %s</title>\n<snippet>About %s</snippet>\n</result>\n";

	private static final String TOPICS = "<sessiontrack2012>\n<session num=\"1\" starttime=\"0\">\n"
			+ "<topic>\n<title>Genes</title>\n<desc>Find genes.</desc>\n<narr>Any gene.</narr>\n</topic>\n"
			+ "<interaction num=\"1\" starttime=\"1\">\n<query>genetic code</query>\n<results>\n"
			+ String.format(RESULT, 1, "a", "a", "a", "a") + String.format(RESULT, 2, "b", "b", "b", "b")
			+ "</results>\n<clicked>\n<click num=\"1\" starttime=\"2\" endtime=\"3\">\n<rank>2</rank>\n</click>\n</clicked>\n"
			+ "</interaction>\n<currentquery starttime=\"5\">\n<query>human genetic code</query>\n</currentquery>\n"
			+ "</session>\n</sessiontrack2012>\n";

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void loads2012TopicsWithQrelsMappingAndTaskTypes() throws Exception {
		// The mapping line ties session 1 to topic 5, and the types file starts with a header row
		// that must be skipped.
		List<SessionSearchTopic> sessions = SessionSearchTopic.loadSessionTopics2012(write("topics.xml", TOPICS),
				write("qrels", "5 0 clueweb09-A 1\n5 1 clueweb09-b 2\n5 0 clueweb09-c 1\n5 0 clueweb09-d 0\nbad line\n"),
				write("mapping", "1\t5\n"), write("types", "session\ttopic\tproduct\tgoal\ttype\n1\t5\tFactual\tspecific\tknown-item\n"));
		assertEquals(1, sessions.size());
		SessionSearchTopic session = sessions.get(0);
		assertEquals("1", session.sessid);
		assertEquals("Genes", session.title);
		assertEquals("human genetic code", session.curr_query);
		SessionQuery query = session.past_queries.get(0);
		// The first interaction gets "1-0" even though its num attribute is 1, so the suffix
		// counts from zero.
		assertEquals("1-0", query.qid);
		assertEquals("genetic code", query.query);
		assertArrayEquals(new String[] { "clueweb09-a", "clueweb09-b" }, query.results);
		assertArrayEquals(new String[] { "http://b.org/", "Title b", "About b" }, query.results_info[1]);
		assertEquals(new TreeSet<Integer>(Arrays.asList(2)), query.clicks);
		assertEquals(new TreeSet<String>(Arrays.asList("clueweb09-b")), query.clicks_docnos);

		// The judgment is written as "clueweb09-A" but is found as "clueweb09-a", so judged docnos
		// are matched in lower case.
		assertEquals(1, session.qrel_all_subtopics.relevance("clueweb09-a"), 0);
		assertEquals(2, session.qrel_all_subtopics.relevance("clueweb09-b"), 0);
		// A grade of 0 and the unparsable "bad line" both leave a relevance of 0, and loading does
		// not fail on the bad line.
		assertEquals(0, session.qrel_all_subtopics.relevance("clueweb09-d"), 0);
		// shown documents leave remove_all, clicked ones leave remove_clicks
		assertEquals(0, session.qrel_all_subtopics_remove_all.relevance("clueweb09-a"), 0);
		// c was judged but never shown, so it stays in remove_all, while a was shown at rank 1 and
		// is removed from it.
		assertEquals(1, session.qrel_all_subtopics_remove_all.relevance("clueweb09-c"), 0);
		// a was shown but not clicked, so remove_clicks keeps it, while b, the clicked result, is
		// removed.
		assertEquals(1, session.qrel_all_subtopics_remove_clicks.relevance("clueweb09-a"), 0);
		assertEquals(0, session.qrel_all_subtopics_remove_clicks.relevance("clueweb09-b"), 0);

		// Task labels such as "Factual" and "known-item" must map to the lower-case enum
		// constants, with the hyphen becoming an underscore.
		assertEquals(SessionSearchTopic.TaskProduct.factual, session.task_product);
		assertEquals(SessionSearchTopic.TaskGoal.specific, session.task_goal);
		assertEquals(SessionSearchTopic.TaskType.known_item, session.task_type);
	}

	@Test
	public void loads2011TopicsWithSubtopicQrels() throws Exception {
		List<SessionSearchTopic> sessions = SessionSearchTopic.loadSessionTopics2011(write("topics.xml", TOPICS),
				write("qrels", "5 1 clueweb09-a 1\n5 2 clueweb09-a 2\n5 1 clueweb09-b 1\n"), write("mapping", "1\t5\t2\n"));
		SessionSearchTopic session = sessions.get(0);
		assertEquals(new TreeSet<String>(Arrays.asList("2")), session.subtopics);
		// the highest grade over all subtopics, and only the session's own subtopic for curr
		assertEquals(2, session.qrel_all_subtopics.relevance("clueweb09-a"), 0);
		assertEquals(1, session.qrel_all_subtopics.relevance("clueweb09-b"), 0);
		assertEquals(2, session.qrel_curr_subtopics.relevance("clueweb09-a"), 0);
		// b is judged only on subtopic 1, not on session 1's subtopic 2, so it is 0 here.
		assertEquals(0, session.qrel_curr_subtopics.relevance("clueweb09-b"), 0);

		// Without judgment and mapping files, topics are still parsed, but the judgments are left
		// null.
		assertNull(SessionSearchTopic.loadSessionTopics2011(write("t2.xml", TOPICS), null, null).get(0).qrel_all_subtopics);
	}
}
