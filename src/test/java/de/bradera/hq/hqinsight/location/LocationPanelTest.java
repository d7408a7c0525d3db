/*
 * Drives location panels entirely on the event thread, using a clock the test sets by hand. Keys
 * are injected through Piccolo's input manager, and run advances time in 50 ms steps, processing
 * each canvas's activities and checking that the first marker follows the extrapolated own
 * Location. The three tests cover arrow steering, following a second client over a pair of linked
 * local stations, and rescaling the display without moving anything in the world.
 */
package de.bradera.hq.hqinsight.location;

import static org.junit.Assert.*;

import de.bradera.hq.identity.LongIdentity;
import de.bradera.hq.location.Location;
import de.bradera.hq.location.LocationData;
import de.bradera.hq.location.Locations;
import de.bradera.hq.location.LocationsAdapter;
import de.bradera.hq.location.motion.EulerMotion;
import de.bradera.hq.objectbus.LocalStation;
import de.bradera.time.Clock;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PInputManager;
import edu.umd.cs.piccolo.event.PInputEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import org.junit.Test;

/**
 * Runs on the event thread, so Piccolo's own activity timer cannot step the panels in between.
 */
public class LocationPanelTest {
    /**
     * Test time in milliseconds. clk reports only this value, so panels see time move only when
     * run advances it.
     */
    long now;
    final Clock clk = new Clock() { public long getCurrentTime() { return now; } };
    /** The location of the first panel made from locs(), which run() compares with its marker. */
    Location own;

    /**
     * The listener keeps only the first Location created in this collection. Panels built on a
     * fresh Locations, as in the second test, never set own.
     */
    Locations locs() {
        Locations l = new Locations();
        l.addListener( new LocationsAdapter() {
            public void created( Location c, Object i ) { if( own == null ) own = c; }
        } );
        return l;
    }

    /** Sends a key to the keyboard focus, as Piccolo delivers it. */
    static void key( PCanvas p, int code, int type ) {
        PInputManager im = p.getRoot().getDefaultInputManager();
        // A bare key event with time 0, no modifiers and no character, carrying only the key code
        // and the press or release type.
        KeyEvent e = new KeyEvent( p, type, 0, 0, code, KeyEvent.CHAR_UNDEFINED );
        // The key goes to whichever node holds keyboard focus, not to a node chosen by the test.
        im.getKeyboardFocus().processEvent( new PInputEvent( im, e ), type );
    }

    /** Steps the panels every 50 ms; after each step the own Location is where its marker is. */
    void run( long ms, PCanvas... ps ) {
        // Advances in whole 50 ms steps until now reaches the end. run(1000) makes 20 steps, and a
        // length that is not a multiple of 50 overshoots to the next step.
        for( long end = now + ms; now < end; ) {
            now += 50;
            for( PCanvas p : ps ) p.getRoot().getActivityScheduler().processActivities( now );
            Matrix4f m = at( own, now );
            // Screen x and y of node 0 are compared with world translation x (m03) and z (m23) at
            // the same time, within 1.05 units.
            assertEquals( 0, node( ps[0], 0 ).getOffset().distance( m.m03, m.m23 ), 1.05 );
        }
    }

    /** The Location's state extrapolated to t, as receivers see it. */
    static Matrix4f at( Location l, long t ) {
        LocationData d = new LocationData();
        l.getData( d );
        // Extrapolates over the time since the data's own stamp, so the result is where the
        // Location stands at t, not where it was last set.
        new EulerMotion().move( d, t, t - d.getTimeStamp() );
        return d.position();
    }

    static LocationNode node( PCanvas p, int i ) {
        return (LocationNode)p.getLayer().getChild( i );
    }

    static <T> T find( Container c, Class<T> k ) {
        for( Component x : c.getComponents() ) {
            // Depth-first, this returns the first component of the type. Any component that does
            // not match is searched as a container.
            T f = k.isInstance( x ) ? k.cast( x ) : find( (Container)x, k );
            if( f != null ) return f;
        }
        return null;
    }

    static void onEdt( Runnable r ) throws Throwable {
        // invokeAndWait wraps failures. Rethrowing the cause lets JUnit report the assertion error
        // itself.
        try { SwingUtilities.invokeAndWait( r ); } catch( InvocationTargetException e ) { throw e.getCause(); }
    }

    @Test
    public void arrowsDriveTheMarkerAndItsLocation() throws Throwable { onEdt( () -> {
        // With no station, the panel runs with no bus.
        LocationPanel p = new LocationPanel( null, locs(), clk );
        LocationNode n = node( p, 0 );
        run( 50, p );
        key( p, KeyEvent.VK_UP, KeyEvent.KEY_PRESSED );
        run( 1000, p );
        double y1 = n.getYOffset();
        // Up for a second moves the marker up the screen, to negative y, by more than 3 units,
        // without any sideways drift.
        assertTrue( y1 < -3 && n.getXOffset() == 0 );
        key( p, KeyEvent.VK_UP, KeyEvent.KEY_RELEASED );
        key( p, KeyEvent.VK_DOWN, KeyEvent.KEY_PRESSED );
        run( 1000, p );
        double y2 = n.getYOffset();
        // After a second of down the marker has still risen further, and only in the second that
        // follows does it come back. Reversal therefore works on speed, not directly on place.
        assertTrue( y2 < y1 );
        run( 1000, p );
        assertTrue( n.getYOffset() > y2 );
        key( p, KeyEvent.VK_DOWN, KeyEvent.KEY_RELEASED );
        key( p, KeyEvent.VK_LEFT, KeyEvent.KEY_PRESSED );
        run( 100, p );
        // Turning the screen marker by -0.5 rad matches a world heading with m02 equal to sin 0.5,
        // so the screen rotation has the opposite sign.
        assertEquals( -Math.sin( 0.5 ), Math.sin( n.getRotation() ), 1e-3 );
        assertEquals( Math.sin( 0.5 ), at( own, now ).m02, 0.02 );
        key( p, KeyEvent.VK_LEFT, KeyEvent.KEY_RELEASED );
        key( p, KeyEvent.VK_RIGHT, KeyEvent.KEY_PRESSED );
        run( 100, p );
        // 100 ms of right undoes 100 ms of left, both on screen and in the world.
        assertEquals( 0, Math.sin( n.getRotation() ), 1e-3 );
        assertEquals( 0, at( own, now ).m02, 0.02 );
    } ); }

    @Test
    public void anotherClientAppearsAndIsFollowed() throws Throwable { onEdt( () -> {
        LocalStation sa = new LocalStation(), sb = new LocalStation();
        sa.createLine( sb );
        // Only b uses locs(), so own is b's Location and run's marker check applies to b, the
        // first canvas passed.
        LocationPanel b = new LocationPanel( sb, locs(), clk ), a = new LocationPanel( sa, new Locations(), clk );
        run( 100, b, a );
        // a shows its own marker and one for b, which arrived over the line.
        assertEquals( 2, a.getLayer().getChildrenCount() );
        key( b, KeyEvent.VK_UP, KeyEvent.KEY_PRESSED );
        run( 500, b, a );
        key( b, KeyEvent.VK_UP, KeyEvent.KEY_RELEASED );
        key( b, KeyEvent.VK_LEFT, KeyEvent.KEY_PRESSED );
        run( 300, b, a );
        LocationNode mine = node( b, 0 ), seen = node( a, 1 );
        assertTrue( mine.getOffset().distance( 0, 0 ) > 5 );
        // The marker b shows for itself and the one a shows for b agree within 1.05 units in
        // place. The sine of their rotation difference is also near zero.
        assertEquals( 0, mine.getOffset().distance( seen.getOffset() ), 1.05 );
        assertEquals( 0, Math.sin( mine.getRotation() - seen.getRotation() ), 0.02 );
    } ); }

    @Test
    public void scaleSelectorRescalesTheScreenOnly() throws Throwable { onEdt( () -> {
        Locations locs = locs();
        LocationMgrPanel mgr = new LocationMgrPanel( null, locs, clk );
        LocationPanel p = find( mgr, LocationPanel.class );
        // A second Location placed 500 units along world x and stamped at time 0, so node 1 is its
        // marker.
        Location far = locs.createLocation( new LongIdentity( 1 ), this );
        LocationData d = new LocationData();
        d.position().setTranslation( new Vector3f( 500, 0, 0 ) );
        far.startUpdate( this );
        far.setData( d, LocationData.ALL );
        far.finishUpdate( 0 );
        run( 50, p );
        key( p, KeyEvent.VK_UP, KeyEvent.KEY_PRESSED );
        run( 1000, p );
        key( p, KeyEvent.VK_UP, KeyEvent.KEY_RELEASED );
        // Own moves only along world z, so the world gap in x stays 500. It shows as 50 units at
        // the starting scale.
        assertEquals( 50, node( p, 1 ).getXOffset() - node( p, 0 ).getXOffset(), 1e-3 );
        // z is taken at the time the next step will reach, so the check after rescaling compares
        // the same moment.
        float z = at( own, now + 50 ).m23;
        find( mgr, JComboBox.class ).setSelectedItem( "1.0" );
        run( 50, p );
        // With "1.0" selected the same 500 world units show as 500, and the Location's z stays
        // put: only the screen scale changed.
        assertEquals( 500, node( p, 1 ).getXOffset() - node( p, 0 ).getXOffset(), 1e-3 );
        assertEquals( z, at( own, now ).m23, 1.05 );
    } ); }
}
