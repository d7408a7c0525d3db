package de.bradera.hq.server;

import de.bradera.hq.hqinsight.HQInsight;
import de.bradera.hq.hqinsight.ID;
import de.bradera.hq.identity.Identity;
import de.bradera.hq.identity.NamedIdentity;
import de.bradera.hq.location.Locations;
import de.bradera.hq.location.client.LocationsClient;
import de.bradera.hq.location.server.LocationsServer;
import de.bradera.hq.objectbus.BusStation;
import de.bradera.hq.objectbus.BusStationAdapter;
import de.bradera.hq.objectbus.NetStation;
import de.bradera.hq.property.Properties;
import de.bradera.hq.property.PropertySet;
import de.bradera.hq.property.client.PropertyClient;
import de.bradera.hq.registry.IdentitySet;
import de.bradera.hq.registry.Registry;
import de.bradera.hq.registry.client.RegistryClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.BufferOverflowException;

/**
 * Stand-in for the HQ server, the game's server, which this project does not hold. It listens on
 * the port given on its command line, hosts the project's LocationsServer and a kept-tickets
 * service each for the property and the registry protocols, and reads commands from standard
 * input through which the game's side changes properties and the registry.
 */
public class HQServer {

	static final String COMMANDS =
		"Commands:\n"
		+ "  set <set> <value> <text>    set a property value\n"
		+ "  drop <set>                  eliminate a property set\n"
		+ "  add <set> <member>          add a member to an identity set\n"
		+ "  remove <set> <member>       remove a member\n"
		+ "  add-subset <set> <subset>   add a subset\n"
		+ "  remove-subset <set> <subset> remove a subset\n"
		+ "  eliminate <set>             eliminate an identity set";

	private final NetStation mConsoleStation = new NetStation();
	private final Properties mProperties = new Properties();
	private final Registry mRegistry = new Registry();

	/**
	 * Connects the console's own station to the server at that port.
	 */
	HQServer(int port) throws IOException {
		mConsoleStation.connect("localhost", port);
		new PropertyClient(mConsoleStation, ID.PROPERTY, ID.PROPERTY_SERVICE, mProperties);
		new RegistryClient(mConsoleStation, ID.REGISTRY, ID.REGISTRY_SERVICE, mRegistry);
		new LocationsClient(mConsoleStation, ID.LOCATIONS, ID.LOCATIONS_SERVICE, new Locations());
	}

	/**
	 * Serves the locations, property and registry protocols on the station, flushing after each
	 * incoming bus.
	 */
	public static void serve(final BusStation station) {
		station.add(new BusStationAdapter() {
			public void finishedHandleIncoming() {
				station.flush();
			}
		});
		new LocationsServer(station, ID.LOCATIONS);
		new KeptTicketsService(station, ID.PROPERTY, ID.PROPERTY_SERVICE);
		new KeptTicketsService(station, ID.REGISTRY, ID.REGISTRY_SERVICE);
	}

	/**
	 * Carries out one console command and flushes; a command it cannot read is answered with the
	 * list of commands.
	 */
	String execute(String line) {
		String[] w = line.trim().split("\\s+", 4);
		String cmd = w[0];
		if (cmd.equals("set") && w.length == 4) {
			PropertySet set = mProperties.createPropertySet(new NamedIdentity(w[1]), null);
			synchronized (set) {
				set.startUpdate(null);
				set.setValue(new NamedIdentity(w[2]), w[3]);
				set.finishUpdate();
			}
		}
		else if (cmd.equals("drop") && w.length == 2) {
			PropertySet set = mProperties.getPropertySet(new NamedIdentity(w[1]));
			if (null == set) {
				return "No property set " + w[1];
			}
			mProperties.eliminate(set, null);
		}
		else if (w.length == 3 && (cmd.equals("add") || cmd.equals("remove")
				|| cmd.equals("add-subset") || cmd.equals("remove-subset"))) {
			IdentitySet set = mRegistry.createSet(new NamedIdentity(w[1]));
			Identity what = new NamedIdentity(w[2]);
			if (cmd.equals("add")) {
				set.add(what, null);
			}
			else if (cmd.equals("remove")) {
				set.remove(what, null);
			}
			else if (cmd.equals("add-subset")) {
				set.addSubset(mRegistry.createSet(what), null);
			}
			else {
				set.removeSubset(mRegistry.createSet(what), null);
			}
		}
		else if (cmd.equals("eliminate") && w.length == 2) {
			IdentitySet set = mRegistry.resolve(new NamedIdentity(w[1]));
			if (null == set) {
				return "No identity set " + w[1];
			}
			mRegistry.eliminate(set, null);
		}
		else {
			return COMMANDS;
		}
		mConsoleStation.flush();
		return "ok";
	}

	/**
	 * Usage: HQServer [port]
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : HQInsight.DEFAULT_PORT;
		NetStation server = new NetStation();
		serve(server);
		server.listen(port);
		System.out.println("HQ server stand-in listening on port " + port);
		System.out.println(COMMANDS);
		HQServer console = new HQServer(port);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (null != (line = in.readLine())) {
			if (line.trim().length() > 0) {
				try {
					System.out.println(console.execute(line));
				} catch (BufferOverflowException bof) {
					System.out.println("Not sent: too long for a line of the bus");
				}
			}
		}
		// Without a console the server goes on serving.
		Thread.currentThread().join();
	}
}
