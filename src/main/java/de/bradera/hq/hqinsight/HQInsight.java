package de.bradera.hq.hqinsight;

import de.bradera.hq.hqinsight.location.LocationMgrPanel;
import de.bradera.hq.hqinsight.property.PropertyPanel;
import de.bradera.hq.hqinsight.registry.RegistryPanel;
import de.bradera.hq.location.Locations;
import de.bradera.hq.objectbus.NetStation;
import de.bradera.hq.property.Properties;
import de.bradera.hq.registry.Registry;
import de.bradera.time.Clock;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * HQ Insight: connected to the HQ server, it shows the location, property and registry views.
 */
public class HQInsight extends JPanel {

	/**
	 * The port the HQ server listens on when none is given.
	 */
	public static final int DEFAULT_PORT = 4711;

	private final NetStation mStation = new NetStation();
	private final PropertyPanel mPropertyPanel;
	private final RegistryPanel mRegistryPanel;

	public HQInsight(String host, int port) throws IOException {
		super(new BorderLayout());
		// The location view listens before the connection brings the first location tickets.
		add(new LocationMgrPanel(mStation, new Locations(), new Clock()), BorderLayout.CENTER);
		mStation.connect(host, port);
		mPropertyPanel = new PropertyPanel(mStation, new Properties());
		mRegistryPanel = new RegistryPanel(mStation, new Registry());
		mRegistryPanel.setupTests();

		JPanel trees = new JPanel(new GridLayout(2, 1));
		trees.add(mPropertyPanel);
		trees.add(mRegistryPanel);
		add(trees, BorderLayout.EAST);
	}

	/**
	 * Closes the clients and the connection.
	 */
	public void close() {
		mPropertyPanel.close();
		mRegistryPanel.close();
		mStation.close();
	}

	/**
	 * Usage: HQInsight [host [port]]
	 */
	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : "localhost";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;

		final HQInsight insight;
		try {
			insight = new HQInsight(host, port);
		} catch (IOException e) {
			// The location view's timer would keep the program alive without a window.
			System.err.println("Cannot connect to the HQ server at " + host + ":" + port + ": " + e);
			System.exit(1);
			return;
		}
		JFrame frame = new JFrame("HQ Insight - " + host + ":" + port);
		frame.add(insight);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				insight.close();
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
	}
}
