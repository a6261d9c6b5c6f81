/*
 * Parses session-search topic files into SessionSearchTopic objects, each holding a session's past
 * queries (with their results and clicks) and its current query, and can attach relevance
 * judgments and task labels. The two loaders work the same way. Each reads the whole topic file as
 * UTF-8 and pulls sessions, interactions, results and clicks out with regular expressions. If both
 * a mapping file and a qrels file are given, it then reads the mapping file, which sets each
 * session's topic, before folding the qrels into per-session Qrel objects. The mapping must be
 * read first because the fold looks judgments up by session.topic; the 2012 loader can also read a
 * task-type table. The String overloads only wrap non-null paths in File objects.
 */
package edu.pitt.sis.iris.squirrel.dataset.topic;

import edu.pitt.sis.iris.squirrel.eval.Qrel;
import edu.pitt.sis.iris.utils.IOUtils;
import edu.pitt.sis.iris.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class SessionSearchTopic {
	/**
	 * Key of the session, taken trimmed from the session num attribute; the mapping and task-type
	 * readers look it up after lowercasing, so ids must already be lowercase to match.
	 */
	public String sessid;

	/**
	 * Set only by loadSessionTopics2012 when a task-type file is given, and stays null for labels
	 * it does not recognize.
	 */
	public TaskType task_type;
	public TaskProduct task_product;
	public TaskGoal task_goal;
	/**
	 * Text of the first query inside the currentquery element.
	 */
	public String curr_query;
	/**
	 * Past interactions in document order, so the list index equals each query's qix.
	 */
	public List<SessionQuery> past_queries;
	/**
	 * Per docno, the highest positive grade found under any subtopic of this session's topic.
	 */
	public Qrel qrel_all_subtopics;
	/**
	 * Filled only by the 2012 loader: judged documents that never appeared in any past result list
	 * of the session.
	 */
	public Qrel qrel_all_subtopics_remove_all;
	/**
	 * Filled only by the 2012 loader: judged documents that were never clicked in the session.
	 */
	public Qrel qrel_all_subtopics_remove_clicks;

	/**
	 * Filled only by the 2011 loader, with grades drawn only from the subtopics mapped to this
	 * session.
	 */
	public Qrel qrel_curr_subtopics;

	// -- for ClueWeb'11 data --
	public String topic;
	/**
	 * Lowercased subtopic ids collected from every mapping line of this session (2011 loader
	 * only).
	 */
	public Set<String> subtopics;
	public String title;
	public String description;
	public String narrative;

	/**
	 * The 2012 task-type file spells these with hyphens, e.g. "known-item" becomes known_item.
	 */
	public static enum TaskType {
		known_item,
		known_subject,
		interpretive,
		exploratory
	}

	public static enum TaskProduct {
		factual,
		intellectual
	}

	public static enum TaskGoal {
		amorphous,
		specific
	}

	/**
	 * One past interaction of a session; the loaders fill session, query and results after
	 * construction.
	 */
	public static class SessionQuery {
		public SessionSearchTopic session;
		/**
		 * Zero-based position of the interaction in the session, not the num attribute of the
		 * interaction element.
		 */
		public int qix;
		public String qid; // session + qix

		public String query;

		/**
		 * Docnos of the results in the order they are listed; the rank attribute is not kept, so
		 * index i is taken to be rank i+1.
		 */
		public String[] results;
		/**
		 * For each result, {url, title, snippet}, in the same order as results.
		 */
		public String[][] results_info;
		/**
		 * One-based ranks read from the click elements; the set merges repeated clicks on the same
		 * rank.
		 */
		public Set<Integer> clicks;
		public Set<String> clicks_docnos;

		@Override
		public String toString() {
			// Expects results and results_info to be set and every results_info row to hold three
			// entries.
			StringBuilder sb = new StringBuilder();
			sb.append(" >> query[" + qix + "] (no." + qid + "): " + query + "\n");
			for (int ix = 0; ix < results.length; ix++) {
				// clicks holds 1-based ranks, results are 0-based
				sb.append("    --> result[" + ix + "]: " + results[ix] + ", "
						+ (clicks.contains(ix + 1) ? "clicked" : "not clicked") + "\n");
				sb.append("        " + results_info[ix][0] + "\n");
				sb.append("        " + results_info[ix][1] + "\n");
				sb.append("        " + results_info[ix][2] + "\n");
			}
			return sb.toString();
		}

		public SessionQuery(String sessid, int qix) {
			this.qix = qix;
			// For example, session "5" with qix 2 gives qid "5-2".
			this.qid = sessid + "-" + qix;

			this.clicks = new TreeSet<Integer>();
			this.clicks_docnos = new TreeSet<String>();
		}
	}

	/**
	 * Row ix is the results array of past query ix itself, so changing a row changes that query;
	 * rows can differ in length.
	 */
	public String[][] past_results() {
		String[][] results = new String[this.past_queries.size()][];
		for (int ix = 0; ix < this.past_queries.size(); ix++) {
			results[ix] = this.past_queries.get(ix).results;
		}
		return results;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("session#" + sessid + "\t" + curr_query + "\n");
		for (SessionQuery query: this.past_queries) {
			sb.append(query);
		}
		return sb.toString();
	}

	/**
	 * A null qrels or mapping path makes the loader skip the judgment step and return sessions
	 * without topics or qrels.
	 */
	public static List<SessionSearchTopic> loadSessionTopics2011(String path_topics, String path_qrels,
																 String f_mapping) throws IOException {
		return SessionSearchTopic.loadSessionTopics2011(path_topics == null ? null : new File(path_topics),
				path_qrels == null ? null : new File(path_qrels),
				f_mapping == null ? null : new File(f_mapping));
	}

	public static List<SessionSearchTopic> loadSessionTopics2012(String path_topics, String path_qrels,
																 String f_mapping, String f_tasktype) throws IOException {
		return SessionSearchTopic.loadSessionTopics2012(path_topics == null ? null : new File(path_topics),
				path_qrels == null ? null : new File(path_qrels),
				f_mapping == null ? null : new File(f_mapping),
				f_tasktype == null ? null : new File(f_tasktype));
	}

	public static List<SessionSearchTopic> loadSessionTopics2011(File f_topics, File f_qrels, File f_mapping) throws IOException {
		// -- load topics --
		List<SessionSearchTopic> sessions = new ArrayList<SessionSearchTopic>();
		Map<String, SessionSearchTopic> sessions_map = new TreeMap<String, SessionSearchTopic>();

		InputStream instream = new FileInputStream(f_topics);
		byte[] bytes = IOUtils.readBytes(instream);
		instream.close();
		String content = new String(bytes, "UTF-8");

		// Group 1 is the session id and group 2 its body; the [^>]+ needs at least one more
		// character, such as a further attribute, before the closing >.
		List<String[]> contentSessions = StringUtils.extract(content, "<session num=\"(.+?)\"[^>]+>(.+?)</session>", new int[] {1, 2});
		for (String[] sessioninfo : contentSessions) {
			SessionSearchTopic topic = new SessionSearchTopic();
			String sessid = sessioninfo[0].trim();
			// Sessions are kept both in file order for the result and in a map by id for the
			// mapping lookups below.
			sessions.add(topic);
			sessions_map.put(sessid, topic);

			topic.sessid = sessid;
			topic.past_queries = new ArrayList<SessionQuery>();

			topic.title = StringUtils.extractFirst(sessioninfo[1], "<topic>.*?<title>(.*?)</title>.*?</topic>", 1);
			topic.description = StringUtils.extractFirst(sessioninfo[1], "<topic>.*?<desc>(.*?)</desc>.*?</topic>", 1);
			topic.narrative = StringUtils.extractFirst(sessioninfo[1], "<topic>.*?<narr>(.*?)</narr>.*?</topic>", 1);

			// Group 1 (the num attribute) is captured but unused; group 3 is the rest of the
			// interaction, which holds its results and clicks.
			List<String[]> contentInteractions = StringUtils.extract(sessioninfo[1], "<interaction num=\"(\\d+)\"[^>]+>.+?<query>(.+?)</query>(.+?)</interaction>", new int[] {1, 2, 3});
			for (int qix = 0; qix < contentInteractions.size(); qix++) {
				String[] interaction = contentInteractions.get(qix);

				// Groups 2 to 5 give each result as {url, docno, title, snippet}.
				List<String[]> results = StringUtils.extract(interaction[2], "<result rank=\"(\\d+)\">.+?<url>(.+?)</url>.+?<clueweb09id>(.+?)</clueweb09id>.+?<title>(.+?)</title>.+?<snippet>(.+?)</snippet>.+?</result>", new int[] {2, 3, 4, 5});
				List<String[]> clicks = StringUtils.extract(interaction[2], "<click num=\"(\\d+)\"[^>]+>.+?<rank>(.+?)</rank>.+?</click>", new int[] {1, 2});

				SessionQuery query = new SessionQuery(sessid, qix);
				query.query = interaction[1];
				query.results = new String[results.size()];
				query.results_info = new String[results.size()][];
				for (int i = 0; i < results.size(); i++) {
					query.results[i] = results.get(i)[1];
					query.results_info[i] = new String[] {results.get(i)[0], results.get(i)[2], results.get(i)[3]};
				}
				for (String[] click: clicks) {
					// Ranks are one-based: a click with rank 3 records results[2]. A rank larger
					// than the number of parsed results throws ArrayIndexOutOfBoundsException.
					int rank_click = Integer.parseInt(click[1]);
					query.clicks.add(rank_click);
					query.clicks_docnos.add(query.results[rank_click - 1]);
				}

				query.session = topic;

				topic.past_queries.add(query);
			}

			// Only the first current query is kept.
			List<String> currentQuery = StringUtils.extract(sessioninfo[1], "<currentquery[^>]+>.+?<query>(.+?)</query>.+?</currentquery>", 1);
			topic.curr_query = currentQuery.get(0);
		}

		// -- load mapping information --
		if (f_qrels == null || f_mapping == null) return sessions;
		BufferedReader reader = IOUtils.getBufferedReader(f_mapping);
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] splits = line.split("\t");
				// A blank line splits into one empty column and is passed over.
				if (line.trim().isEmpty()) continue;

				// Each line needs at least three tab-separated columns: session id, topic and
				// subtopic. A session id not found in the topic file leaves session null, and the
				// next line throws.
				String sessid = splits[0].trim().toLowerCase();
				String topic = splits[1].trim().toLowerCase();
				String subtopic = splits[2].trim().toLowerCase();

				SessionSearchTopic session = sessions_map.get(sessid);
				// With several lines per session the last line's topic wins, while the subtopics
				// accumulate.
				session.topic = topic;
				if (session.subtopics == null) session.subtopics = new TreeSet<String>();
				session.subtopics.add(subtopic);
			}
		} finally {
			reader.close();
		}

		// -- load qrels --
		Map<String, Map<String, Map<String, Double>>> topic_rel = new TreeMap<String, Map<String, Map<String, Double>>>();
		reader = IOUtils.getBufferedReader(f_qrels);
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Accepted lines have exactly four whitespace-separated columns: topic, subtopic,
				// docno and grade. Docnos are lowercased, topics and subtopics are not, and a
				// later line for the same docno and subtopic overwrites the earlier one.
				String[] splits = line.split("\\s+");
				if (splits.length != 4) {
					System.out.println(" >> warning, cannot recognize line: " + line);
					continue;
				}

				String topic = splits[0].trim();
				String subtopic = splits[1].trim();
				String docno = splits[2].toLowerCase().trim();
				double docrel = Double.parseDouble(splits[3]);
				if (docrel <= 0.) continue;

				if (!topic_rel.containsKey(topic)) topic_rel.put(topic, new TreeMap<String, Map<String, Double>>());
				if (!topic_rel.get(topic).containsKey(subtopic)) topic_rel.get(topic).put(subtopic, new TreeMap<String, Double>());
				topic_rel.get(topic).get(subtopic).put(docno, docrel);
			}
		} finally {
			reader.close();
		}

		// For example, if docno d is graded 1 under subtopic 1 and 2 under subtopic 3, and the
		// session maps only to subtopic 1, qrel_all_subtopics ends with 2 and qrel_curr_subtopics
		// with 1.
		for (SessionSearchTopic session: sessions) {
			session.qrel_all_subtopics = new Qrel();
			session.qrel_curr_subtopics = new Qrel();

			// Every session needs a mapped topic that also appears in the qrels; otherwise the
			// lookup or the keySet call fails.
			Map<String, Map<String, Double>> subtopic_qrel = topic_rel.get(session.topic);
			for (String subtopic : subtopic_qrel.keySet()) {
				for (String docno : subtopic_qrel.get(subtopic).keySet()) {
					double rel = subtopic_qrel.get(subtopic).get(docno);
					if (rel <= 0.) continue;

					if (session.qrel_all_subtopics.relevance(docno) < rel) {
						session.qrel_all_subtopics.setRelevance(docno, rel);
					}

					if (session.subtopics.contains(subtopic)) {
						if (session.qrel_curr_subtopics.relevance(docno) < rel) {
							session.qrel_curr_subtopics.setRelevance(docno, rel);
						}
					}
				}
			}
		}

		return sessions;
	}

	/**
	 * Parses topics like the 2011 loader but ignores subtopics: the mapping gives only the topic,
	 * and the qrels are merged per topic into one grade per docno. It also builds two Qrels that
	 * leave out documents already shown or clicked, and reads an optional task-type table on its
	 * own, even when judgments are skipped.
	 */
	public static List<SessionSearchTopic> loadSessionTopics2012(File f_topics, File f_qrels, File f_mapping, File f_tasktype) throws IOException {
		// -- load topics --
		List<SessionSearchTopic> sessions = new ArrayList<SessionSearchTopic>();
		Map<String, SessionSearchTopic> sessions_map = new TreeMap<String, SessionSearchTopic>();

		InputStream instream = new FileInputStream(f_topics);
		byte[] bytes = IOUtils.readBytes(instream);
		instream.close();
		String content = new String(bytes, "UTF-8");

		List<String[]> contentSessions = StringUtils.extract(content, "<session num=\"(.+?)\"[^>]+>(.+?)</session>", new int[] {1, 2});
		for (String[] sessioninfo : contentSessions) {
			SessionSearchTopic topic = new SessionSearchTopic();
			String sessid = sessioninfo[0].trim();
			sessions.add(topic);
			sessions_map.put(sessid, topic);

			topic.sessid = sessid;
			topic.past_queries = new ArrayList<SessionQuery>();

			topic.title = StringUtils.extractFirst(sessioninfo[1], "<topic>.*?<title>(.*?)</title>.*?</topic>", 1);
			topic.description = StringUtils.extractFirst(sessioninfo[1], "<topic>.*?<desc>(.*?)</desc>.*?</topic>", 1);
			topic.narrative = StringUtils.extractFirst(sessioninfo[1], "<topic>.*?<narr>(.*?)</narr>.*?</topic>", 1);

			List<String[]> contentInteractions = StringUtils.extract(sessioninfo[1], "<interaction num=\"(\\d+)\"[^>]+>.+?<query>(.+?)</query>(.+?)</interaction>", new int[] {1, 2, 3});
			for (int qix = 0; qix < contentInteractions.size(); qix++) {
				String[] interaction = contentInteractions.get(qix);

				List<String[]> results = StringUtils.extract(interaction[2], "<result rank=\"(\\d+)\">.+?<url>(.+?)</url>.+?<clueweb09id>(.+?)</clueweb09id>.+?<title>(.+?)</title>.+?<snippet>(.+?)</snippet>.+?</result>", new int[] {2, 3, 4, 5});
				List<String[]> clicks = StringUtils.extract(interaction[2], "<click num=\"(\\d+)\"[^>]+>.+?<rank>(.+?)</rank>.+?</click>", new int[] {1, 2});

				SessionQuery query = new SessionQuery(sessid, qix);
				query.query = interaction[1];
				query.results = new String[results.size()];
				query.results_info = new String[results.size()][];
				for (int i = 0; i < results.size(); i++) {
					query.results[i] = results.get(i)[1];
					query.results_info[i] = new String[] {results.get(i)[0], results.get(i)[2], results.get(i)[3]};
				}
				for (String[] click: clicks) {
					int rank_click = Integer.parseInt(click[1]);
					query.clicks.add(rank_click);
					query.clicks_docnos.add(query.results[rank_click - 1]);
				}

				query.session = topic;

				topic.past_queries.add(query);
			}

			List<String> currentQuery = StringUtils.extract(sessioninfo[1], "<currentquery[^>]+>.+?<query>(.+?)</query>.+?</currentquery>", 1);
			topic.curr_query = currentQuery.get(0);
		}

		// -- load mapping topic information --
		if (f_qrels != null && f_mapping != null) { // load qrels
			BufferedReader reader = IOUtils.getBufferedReader(f_mapping);
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] splits = line.split("\t");
					if (line.trim().isEmpty()) continue;

					String sessid = splits[0].trim().toLowerCase();
					// Only the first two columns are read, so a two-column mapping file is enough.
					String topic = splits[1].trim().toLowerCase();

					SessionSearchTopic session = sessions_map.get(sessid);
					session.topic = topic;
				}
			} finally {
				reader.close();
			}

			// -- load qrels --
			Map<String, Map<String, Double>> topic_rel = new TreeMap<String, Map<String, Double>>();
			reader = IOUtils.getBufferedReader(f_qrels);
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					String[] splits = line.split("\\s+");
					if (splits.length != 4) {
						System.out.println(" >> warning, cannot recognize line: " + line);
						continue;
					}

					// Column 1 (the subtopic) is ignored here. A docno listed under several
					// subtopics keeps its highest grade.
					String topic = splits[0].trim();
					String docno = splits[2].toLowerCase().trim();
					double docrel = Double.parseDouble(splits[3]);
					if (docrel <= 0.) continue;

					if (!topic_rel.containsKey(topic)) topic_rel.put(topic, new TreeMap<String, Double>());
					if (!topic_rel.get(topic).containsKey(docno) || topic_rel.get(topic).get(docno) < docrel)
						topic_rel.get(topic).put(docno, docrel);
				}
			} finally {
				reader.close();
			}

			for (SessionSearchTopic session: sessions) {
				session.qrel_all_subtopics = new Qrel();
				session.qrel_all_subtopics_remove_all = new Qrel();
				session.qrel_all_subtopics_remove_clicks = new Qrel();

				// Docnos are compared as stored, while qrel docnos were lowercased, so result
				// docnos must be lowercase to be excluded.
				Set<String> all_results = new TreeSet<String>();
				Set<String> all_clicked = new TreeSet<String>();
				String[][] past_results = session.past_results();
				for (int i = 0; i < past_results.length; i++) {
					for (int j = 0; j < past_results[i].length; j++) {
						all_results.add(past_results[i][j]);
					}
				}
				for (int i = 0; i < session.past_queries.size(); i++) {
					for (String url: session.past_queries.get(i).clicks_docnos) {
						all_clicked.add(url);
					}
				}

				// For example, a judged document shown at query 0 but never clicked is left out of
				// the remove_all Qrel and kept in the remove_clicks one.
				Map<String, Double> topic_qrel = topic_rel.get(session.topic);
				for (String docno: topic_qrel.keySet()) {
					double rel = topic_qrel.get(docno);
					if (rel <= 0.) continue;

					// topic_qrel already holds one grade per docno, so this test passes the first
					// time each docno is reached, and all three Qrels get the same grade.
					if (session.qrel_all_subtopics.relevance(docno) < rel) {
						session.qrel_all_subtopics.setRelevance(docno, rel);

						if (!all_results.contains(docno))
							session.qrel_all_subtopics_remove_all.setRelevance(docno, rel);
						if (!all_clicked.contains(docno))
							session.qrel_all_subtopics_remove_clicks.setRelevance(docno, rel);
					}
				}
			}
		}

		// --- load topic task type ---
		if (f_tasktype != null) {
			BufferedReader reader = IOUtils.getBufferedReader(f_tasktype);
			// The first line is treated as a header and skipped.
			reader.readLine(); // for title
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Lines are trimmed and lowercased before splitting, so the labels compare in
				// lowercase and only rows with exactly five tab columns are used; column 1 is
				// ignored.
				line = line.trim().toLowerCase();
				String[] splits = line.split("\t");
				if (splits.length != 5) continue;

				String sessid = splits[0];
				String task_product = splits[2];
				String task_goal = splits[3];
				String task_type = splits[4];

				// A session id missing from the topic file leaves session null, and setting a
				// label then throws; unmatched labels leave the field unchanged.
				SessionSearchTopic session = sessions_map.get(sessid);
				if (task_product.equals("intellectual")) {
					session.task_product = TaskProduct.intellectual;
				} else if (task_product.equals("factual")) {
					session.task_product = TaskProduct.factual;
				}

				if (task_goal.equals("amorphous")) {
					session.task_goal = TaskGoal.amorphous;
				} else if (task_goal.equals("specific")) {
					session.task_goal = TaskGoal.specific;
				}

				if (task_type.equals("exploratory")) {
					session.task_type = TaskType.exploratory;
				} else if (task_type.equals("known-item")) {
					session.task_type = TaskType.known_item;
				} else if (task_type.equals("known-subject")) {
					session.task_type = TaskType.known_subject;
				} else if (task_type.equals("interpretive")) {
					session.task_type = TaskType.interpretive;
				}
			}
			reader.close();
		}

		return sessions;
	}
}
