/*
 * Starts a network station serving the HQ services, opens an HQInsight on it and watches the
 * server's line events. The test checks that connecting opens exactly one line, that the window
 * holds the three views in a fixed order, and that closing drops the line.
 */
package de.bradera.hq.hqinsight;

import static org.junit.Assert.assertEquals;

import de.bradera.hq.hqinsight.location.LocationMgrPanel;
import de.bradera.hq.hqinsight.property.PropertyPanel;
import de.bradera.hq.hqinsight.registry.RegistryPanel;
import de.bradera.hq.objectbus.BusLine;
import de.bradera.hq.objectbus.BusStationAdapter;
import de.bradera.hq.objectbus.NetStation;
import de.bradera.hq.server.HQServer;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class HQInsightTest {

	/**
	 * Depth-first over the component tree, this appends the simple class name and a space for each
	 * view found. It does not descend into a view, so only outermost views count, in component
	 * order.
	 */
	static String views(Container c) {
		String found = "";
		for (int i=0; i<c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof LocationMgrPanel || child instanceof PropertyPanel
					|| child instanceof RegistryPanel) {
				found += child.getClass().getSimpleName() + " ";
			}
			else if (child instanceof Container) {
				found += views((Container) child);
			}
		}
		return found;
	}

	@Test(timeout = 20000)
	public void connectsShowsTheThreeViewsAndClosesItsConnection() throws Exception {
		final BlockingQueue events = new LinkedBlockingQueue();
		NetStation server = new NetStation();
		HQServer.serve(server);
		server.add(new BusStationAdapter() {
			public void establishedLine(BusLine line) {
				events.add("established");
			}
			public void droppedLine(BusLine line) {
				events.add("dropped");
			}
		});
		try {
			HQInsight insight = new HQInsight("localhost", server.listen(0));
			// poll returns null after five seconds, so a missing event fails the assertion instead
			// of hanging until the test timeout.
			assertEquals("established", events.poll(5, TimeUnit.SECONDS));
			assertEquals("LocationMgrPanel PropertyPanel RegistryPanel ", views(insight));
			insight.close();
			assertEquals("dropped", events.poll(5, TimeUnit.SECONDS));
		} finally {
			// Runs even when an assertion fails, so the listening station never outlives the test.
			server.close();
		}
	}
}
