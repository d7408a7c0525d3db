/*
 * Checks that a property panel on its own station shows the sets and values a game client
 * published through a local server, follows later updates and eliminations, and stops after close.
 * A second test feeds a PropertyTableModel by hand to show that it builds an unknown set and
 * appends values that are new.
 */
package de.bradera.hq.hqinsight.property;

import static org.junit.Assert.assertEquals;

import de.bradera.hq.hqinsight.ID;
import de.bradera.hq.identity.NamedIdentity;
import de.bradera.hq.objectbus.LocalStation;
import de.bradera.hq.property.Properties;
import de.bradera.hq.property.PropertySet;
import de.bradera.hq.property.client.PropertyClient;
import de.bradera.hq.server.HQServer;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class PropertyPanelTest {

	/**
	 * Each call makes its own update with one value, so the client sends one CHANGED ticket per
	 * call.
	 */
	static void set(PropertySet set, String value, String text) {
		set.startUpdate(null);
		set.setValue(new NamedIdentity(value), text);
		set.finishUpdate();
	}

	/** The sets in the tree, each with its values in brackets. */
	static String show(TreeModel m) {
		// The model is read as two levels: sets under the root, values under each set. Output for
		// one set looks like "ship [speed = 12]".
		StringBuffer sb = new StringBuffer();
		Object root = m.getRoot();
		for (int i=0; i<m.getChildCount(root); i++) {
			Object set = m.getChild(root, i);
			sb.append(set).append(" [");
			for (int j=0; j<m.getChildCount(set); j++) {
				sb.append(j > 0 ? ", " : "").append(m.getChild(set, j));
			}
			sb.append("] ");
		}
		return sb.toString().trim();
	}

	@Test
	public void showsDownloadedSetsAndFollowsChanges() {
		LocalStation server = new LocalStation();
		HQServer.serve(server);
		LocalStation game = new LocalStation();
		game.createLine(server);
		Properties gameProps = new Properties();
		new PropertyClient(game, ID.PROPERTY, ID.PROPERTY_SERVICE, gameProps);
		PropertySet ship = gameProps.createPropertySet(new NamedIdentity("ship"), null);
		set(ship, "speed", "12");
		set(ship, "name", "Swift");
		PropertySet gone = gameProps.createPropertySet(new NamedIdentity("gone"), null);
		// Queued tickets leave the game station only on flush, so the server holds nothing until
		// this line.
		game.flush();

		LocalStation viewer = new LocalStation();
		viewer.createLine(server);
		PropertyPanel panel = new PropertyPanel(viewer, new Properties());
		JTree tree = (JTree) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		TreeModel m = tree.getModel();
		// gone shows with empty brackets because it was created but never given a value.
		assertEquals("ship [speed = 12, name = Swift] gone []", show(m));

		// Kept to show that a value set again keeps its tree node.
		Object speed = m.getChild(m.getChild(m.getRoot(), 0), 0);
		set(ship, "speed", "30");
		// A value longer than a default ticket holds.
		String name = new String(new char[600]).replace('\0', 'S');
		set(ship, "name", name);
		gameProps.createPropertySet(new NamedIdentity("dock"), null);
		gameProps.eliminate(gone, null);
		game.flush();
		// speed and name keep their places, gone disappears and dock is appended after ship.
		assertEquals("ship [speed = 30, name = " + name + "] dock []", show(m));
		assertEquals(speed, m.getChild(m.getChild(m.getRoot(), 0), 0));

		panel.close();
		set(ship, "speed", "1");
		game.flush();
		// After close the tree no longer changes, although the game still sends speed = 1.
		assertEquals("ship [speed = 30, name = " + name + "] dock []", show(m));
	}

	@Test
	public void modelBuildsUnknownSetsAndAppendsNewValues() {
		Properties props = new Properties();
		PropertyTableModel model = new PropertyTableModel(props);
		PropertySet ship = props.createPropertySet(new NamedIdentity("ship"), null);
		set(ship, "speed", "12");
		// The model is told by hand, with no bus. The set is unknown to it and gets built here.
		model.changed(ship, null);
		assertEquals("ship [speed = 12]", show(model));

		ship.startUpdate(null);
		ship.setValue(new NamedIdentity("speed"), "13");
		ship.setValue(new NamedIdentity("name"), "Swift");
		model.changed(ship, null);
		// speed is updated in place and name, new, is appended after it.
		assertEquals("ship [speed = 13, name = Swift]", show(model));
	}
}
