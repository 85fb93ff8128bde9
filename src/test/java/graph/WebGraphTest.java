package graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WebGraphTest {

	private static double distance(WebGraph.Node a, WebGraph.Node b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	/** an edge pulls its ends to the rest length, where the layout comes to rest */
	@Test
	public void edgeSettlesAtRestLength() {
		WebGraph g = new WebGraph();
		// With zero charge there is no repulsion, so only the spring of the edge acts.
		g.setNodeCharge(0);
		WebGraph.Node a = g.addNode("a/", WebGraph.VISITED, null), b = g.addNode("b/", WebGraph.LINK, null);
		a.x = 0; a.y = 0; b.x = 300; b.y = 0;
		g.addEdge(a, b);
		for (int i = 0; i < 200; i++) g.relax();
		// 50 is the rest length; 200 steps bring the gap down from 300.
		assertEquals(50.0, distance(a, b), 0.5);
		// Once the layout is at rest, relax returns less than 0.01.
		assertTrue(g.relax() * 100 < 1);
	}

	/** unlinked nodes only repel each other */
	@Test
	public void chargesRepel() {
		WebGraph g = new WebGraph();
		WebGraph.Node a = g.addNode("a/", WebGraph.VISITED, null), b = g.addNode("b/", WebGraph.VISITED, null);
		a.x = 0; a.y = 0; b.x = 20; b.y = 0;
		// One step at the default charge already pushes the nodes apart.
		g.relax();
		assertTrue(distance(a, b) > 20);
	}
}
