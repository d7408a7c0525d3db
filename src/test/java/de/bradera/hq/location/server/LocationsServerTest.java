/*
 * Connects three location clients to one local server running LocationsServer and checks that a
 * location set by the first reaches the other two with every field and the stamp unchanged. The
 * first station must not hear its own location back.
 */
package de.bradera.hq.location.server;

import static org.junit.Assert.*;

import de.bradera.hq.hqinsight.ID;
import de.bradera.hq.identity.LongIdentity;
import de.bradera.hq.location.Location;
import de.bradera.hq.location.LocationData;
import de.bradera.hq.location.Locations;
import de.bradera.hq.location.client.LocationsClient;
import de.bradera.hq.objectbus.BusStationAdapter;
import de.bradera.hq.objectbus.LocalStation;

import javax.vecmath.Vector3f;

import org.junit.Test;

public class LocationsServerTest {

	@Test
	public void passesALocationToTheOtherClientsOnly() {
		final LocalStation server = new LocalStation();
		new LocationsServer(server, ID.LOCATIONS);
		// Flushing after each incoming batch sends relayed tickets onward as soon as the server
		// has handled them, with no flush of its own from the test.
		server.add(new BusStationAdapter() {
			public void finishedHandleIncoming() {
				server.flush();
			}
		});
		LocalStation[] st = new LocalStation[3];
		Locations[] locs = new Locations[3];
		for (int i=0; i<3; i++) {
			st[i] = new LocalStation();
			st[i].createLine(server);
			locs[i] = new Locations();
			new LocationsClient(st[i], ID.LOCATIONS, ID.LOCATIONS_SERVICE, locs[i]);
		}
		// A second listener on the sender's protocol, which fails the test if any location ticket
		// comes back.
		st[0].add(ID.LOCATIONS, (line, ticket) -> fail("sent back"));

		LocationData d = new LocationData();
		d.position().rotY(0.5f);
		d.position().setTranslation(new Vector3f(1, 2, 3));
		d.velocity().set(4, 5, 6);
		d.acceleration().set(7, 8, 9);
		d.spin().set(0, 0.01f, 0);
		Location l = locs[0].createLocation(new LongIdentity(7), this);
		l.startUpdate(this);
		l.setData(d, LocationData.ALL);
		// The stamp 42 is what the receivers must report as the data's time.
		l.finishUpdate(42);
		st[0].flush();

		for (int i=1; i<3; i++) {
			// Each receiver applies what it was sent only when its station flushes.
			st[i].flush();
			LocationData r = new LocationData();
			locs[i].getLocation(new LongIdentity(7)).getData(r);
			assertEquals(d.position(), r.position());
			assertEquals(d.velocity(), r.velocity());
			assertEquals(d.acceleration(), r.acceleration());
			assertEquals(d.spin(), r.spin());
			assertEquals(42, r.getTimeStamp());
		}
	}
}
