/*
 * Checks that registry panels on their own stations show what a game client published through a
 * local server and follow later changes. It also checks that the panel's test buttons, clicked on
 * one panel, reach a second panel through the server. The tree is printed with each set's contents
 * in braces.
 */
package de.bradera.hq.hqinsight.registry;

import static org.junit.Assert.assertEquals;

import de.bradera.hq.hqinsight.ID;
import de.bradera.hq.identity.NamedIdentity;
import de.bradera.hq.objectbus.LocalStation;
import de.bradera.hq.registry.IdentitySet;
import de.bradera.hq.registry.Registry;
import de.bradera.hq.registry.client.RegistryClient;
import de.bradera.hq.server.HQServer;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class RegistryPanelTest {

	static Component find(Container c, Class type, String text) {
		for (int i=0; i<c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			// The text check applies only when text is given. In that case any match is cast to
			// AbstractButton to read its label.
			if (type.isInstance(child) && (null == text || text.equals(((AbstractButton) child).getText()))) {
				return child;
			}
			// A subtree that holds a match is searched a second time to return it.
			if (child instanceof Container && null != find((Container) child, type, text)) {
				return find((Container) child, type, text);
			}
		}
		return null;
	}

	/** The tree below the node, each set's contents in braces. */
	static String show(TreeModel m, Object node) {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<m.getChildCount(node); i++) {
			Object child = m.getChild(node, i);
			// A node with children prints as name{children}, so "wing{squad{pilot}}" means squad
			// holds pilot inside wing.
			sb.append(i > 0 ? " " : "").append(child);
			if (m.getChildCount(child) > 0) {
				sb.append("{").append(show(m, child)).append("}");
			}
		}
		return sb.toString();
	}

	static String show(RegistryPanel panel) {
		TreeModel m = ((JTree) find(panel, JTree.class, null)).getModel();
		return show(m, m.getRoot());
	}

	static RegistryPanel panel(LocalStation server) {
		LocalStation station = new LocalStation();
		station.createLine(server);
		// Each panel gets its own station and an empty Registry, so all it shows must come from
		// the server.
		RegistryPanel panel = new RegistryPanel(station, new Registry());
		panel.setupTests();
		return panel;
	}

	static void click(RegistryPanel panel, String text) {
		((AbstractButton) find(panel, AbstractButton.class, text)).doClick();
	}

	@Test
	public void showsDownloadedSetsFollowsChangesAndTestButtons() {
		LocalStation server = new LocalStation();
		HQServer.serve(server);
		LocalStation game = new LocalStation();
		game.createLine(server);
		Registry reg = new Registry();
		new RegistryClient(game, ID.REGISTRY, ID.REGISTRY_SERVICE, reg);
		IdentitySet fleet = reg.createSet(new NamedIdentity("fleet"));
		IdentitySet wing = reg.createSet(new NamedIdentity("wing"));
		IdentitySet squad = reg.createSet(new NamedIdentity("squad"));
		squad.add(new NamedIdentity("pilot"), null);
		wing.addSubset(squad, null);
		fleet.addSubset(wing, null);
		fleet.add(new NamedIdentity("ship"), null);
		game.flush();

		RegistryPanel first = panel(server);
		// Every set is listed at top level and again, in full, wherever it is a subset, so squad
		// appears three times.
		assertEquals("squad{pilot} wing{squad{pilot}} fleet{wing{squad{pilot}} ship}", show(first));

		squad.add(new NamedIdentity("cadet"), null);
		fleet.remove(new NamedIdentity("ship"), null);
		fleet.removeSubset(wing, null);
		reg.eliminate(squad, null);
		game.flush();
		// cadet never shows because squad was eliminated in the same flush. Detaching wing and
		// removing ship leave both remaining sets empty.
		assertEquals("wing fleet", show(first));

		RegistryPanel second = panel(server);
		click(first, "Test");
		click(first, "Test");
		click(first, "Test2");
		// The buttons are clicked on first but checked on second, so the change travels through
		// the server. The second Test click adds nothing that the first did not.
		assertEquals("wing fleet TestIDSet{TestMember TestSubset} TestSubset", show(second));
		click(first, "Remove");
		assertEquals("wing fleet TestIDSet{TestSubset} TestSubset", show(second));
		// The panel that clicked ends with the same tree it sent.
		assertEquals(show(second), show(first));
	}
}
